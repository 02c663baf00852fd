/*
 * Pairs one Font with one colour. The shared instances are built in initStatics when the class
 * loads, after registering number 40 with Static. drawString sets both font and colour on the
 * Graphics before every call, so callers need not set them, and later drawing keeps them. wrap
 * measures with the same font, so its lines fit what drawString draws.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text drawn with a MIDP Font in one colour; anchor 0 left, 1 right, 2 centre. */
public final class TextRenderer {

    public static TextRenderer activeFont;
    public static TextRenderer altFont;
    public static TextRenderer defaultFont;
    public static TextRenderer idleFont;
    public static TextRenderer normalFont;
    public static TextRenderer softkeyFont;
    public static TextRenderer statFont;
    public static TextRenderer textFont;
    public static TextRenderer titleFont;
    public static TextRenderer inputFont;
    public static TextRenderer[] numberFonts;
    public static TextRenderer[] statFonts;

    private Font font;
    private int color;

    static {
        Static.regClass(40);
        initStatics();
    }

    public static void initStatics() {
        Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        activeFont = new TextRenderer(bold, 16777215);
        altFont = new TextRenderer(plain, 16763904);
        defaultFont = new TextRenderer(plain, 16777215);
        idleFont = new TextRenderer(plain, 11184810);
        normalFont = new TextRenderer(plain, 16777215);
        softkeyFont = new TextRenderer(bold, 16777215);
        statFont = new TextRenderer(bold, 16763904);
        textFont = new TextRenderer(plain, 16777215);
        titleFont = new TextRenderer(bold, 16777215);
        inputFont = new TextRenderer(plain, 0);
        numberFonts = new TextRenderer[]{new TextRenderer(plain, 16763904), new TextRenderer(plain, 10092441), new TextRenderer(plain, 16737894), new TextRenderer(plain, 16777215)};
        statFonts = new TextRenderer[]{new TextRenderer(plain, 16777215), new TextRenderer(plain, 16711680)};
    }

    public TextRenderer(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        // Any anchor other than 1 or 2 draws left-aligned, and y is always the top of the text.
        int horizontal = anchor == 1 ? Graphics.RIGHT : (anchor == 2 ? Graphics.HCENTER : Graphics.LEFT);
        g.drawString(text, x, y, Graphics.TOP | horizontal);
    }

    public final int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /** Splits at new lines, then at spaces so each line fits width; a longer word stands alone. */
    public final String[] wrap(String text, int width) {
        Vector lines = new Vector();
        // Null text wraps like empty text and gives one empty line.
        if (text == null) {
            text = "";
        }
        int start = 0;
        while (true) {
            int end = text.indexOf('\n', start);
            String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
            StringBuffer line = new StringBuffer();
            int from = 0;
            // A trailing space leaves from equal to the length, so '<=' runs one more pass with an
            // empty word; "ab " keeps its space if it fits.
            while (from <= paragraph.length()) {
                int space = paragraph.indexOf(' ', from);
                String word = space < 0 ? paragraph.substring(from) : paragraph.substring(from, space);
                String tried = line.length() == 0 ? word : line.toString() + " " + word;
                // A word moves down only when the line already has text, so a word wider than
                // width is placed alone. With "one two three" where only "one two" fits, the
                // result is "one two" and "three".
                if (line.length() > 0 && font.stringWidth(tried) > width) {
                    lines.addElement(line.toString());
                    line.setLength(0);
                    line.append(word);
                } else {
                    line.setLength(0);
                    line.append(tried);
                }
                if (space < 0) {
                    break;
                }
                from = space + 1;
            }
            // Each paragraph adds its last line even when empty, so "a\n\nb" gives three lines
            // with an empty middle one.
            lines.addElement(line.toString());
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
