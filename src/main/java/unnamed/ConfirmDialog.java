/*
 * Modal message box. show wraps the text to the screen width less 30 px and stores the choices;
 * update reads the keys once per frame, and paint draws the box centred vertically with the labels
 * on the softkey bar. GameState updates the active dialog before the popup menu and the current
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Message box with up to three choices: the left softkey, fire and the right softkey. Each choice
 * closes the box before its action runs. A closable box also closes on a key without a choice.
 */
public final class ConfirmDialog extends Screen {

    public boolean closable = true;
    private String[] lines = new String[0];
    private MenuItem[] choices = new MenuItem[3];

    public final void show(String text, MenuItem left, MenuItem centre, MenuItem right) {
        lines = TextRenderer.normalFont.wrap(text, GameState.screenWidth - 30);
        choices[0] = left;
        choices[1] = centre;
        choices[2] = right;
    }

    public final void update() {
        // Key indices 12, 5 and 13 map to choices 0, 1 and 2; the first pressed key in that order
        // wins.
        int[] keys = {12, 5, 13};
        for (int i = 0; i < keys.length; i++) {
            if (!GameState.keyPressed[keys[i]]) {
                continue;
            }
            // Cleared before the action runs, so a box that the action opens does not see the same
            // press.
            GameState.clearKeyPressed();
            MenuItem choice = choices[i];
            if (choice != null && choice.action != null) {
                close();
                choice.action.perform();
            } else if (closable) {
                // A choice without an action, such as the Đóng of a waiting box, closes only a
                // closable box; otherwise the key is swallowed.
                close();
            }
            return;
        }
    }

    public final void paint(Graphics g) {
        // 15 px per line plus 14 px of padding: three lines give 59 px, drawn from centerY - 29.
        int height = lines.length * 15 + 14;
        int top = GameState.centerY - height / 2;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16777215);
        g.fillRect(10, top, GameState.screenWidth - 20, height);
        g.setColor(2181450);
        g.fillRect(12, top + 2, GameState.screenWidth - 24, height - 4);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.normalFont.drawString(g, lines[i], GameState.centerX, top + 7 + i * 15, 2);
        }
        // Labels sit on the softkey bar: left-aligned at 5, centred, and right-aligned at
        // screenWidth - 5.
        int y = GameState.screenHeight - Screen.softKeyBarHeight;
        if (choices[0] != null) {
            TextRenderer.softkeyFont.drawString(g, choices[0].label, 5, y, 0);
        }
        if (choices[1] != null) {
            TextRenderer.softkeyFont.drawString(g, choices[1].label, GameState.centerX, y, 2);
        }
        if (choices[2] != null) {
            TextRenderer.softkeyFont.drawString(g, choices[2].label, GameState.screenWidth - 5, y, 1);
        }
    }
}
