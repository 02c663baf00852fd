/*
 * Keeps the typed text in a StringBuffer that handleKey changes one character at a time, up to
 * maxLength. getText reads the text, and paint draws it in a white box whose border colour shows
 * whether the field is active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** Text input; mode 1 takes digits only. Key 8 or the clear key (-8) deletes the last character. */
public final class TextField extends Widget {

    private StringBuffer text;
    private int maxLength;
    private int mode;

    public TextField(String text, int maxLength, int mode) {
        this.text = new StringBuffer(text);
        this.maxLength = maxLength;
        this.mode = mode;
    }

    public final void handleKey(int keyCode) {
        if (keyCode == 8 || keyCode == -8) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            return;
        }
        // Codes below 32, which include negative key codes other than -8, are ignored, and a full
        // field takes nothing more; a maxLength of 0 accepts nothing.
        if (keyCode < 32 || text.length() >= maxLength) {
            return;
        }
        if (mode == 1 && (keyCode < '0' || keyCode > '9')) {
            return;
        }
        // The key code is taken as the character itself, so '5' (code 53) appends 5.
        text.append((char) keyCode);
    }

    public final void clear() {
        text.setLength(0);
    }

    public final String getText() {
        return text.toString();
    }

    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(active ? 16094086 : 7961465);
        // The border is drawn one pixel in from the right and bottom so it stays inside width by
        // height.
        g.drawRect(x, y, width - 1, height - 1);
        String shown = getText();
        // The caret blinks with the frame counter.
        if (active && GameState.frameCount % 10 > 4) {
            shown = shown + "|";
        }
        TextRenderer.inputFont.drawString(g, shown, x + 3, y + 1, 0);
    }
}
