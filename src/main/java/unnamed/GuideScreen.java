/*
 * Loads the guide text once, word-wraps it to the screen width and keeps the wrapped lines for
 * later opens. Each frame, update moves the index of the top visible line, and paint draws as many
 * lines from there as fit above the softkey bar.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/** The guide: the text of /guide.txt, scrolled with up and down; the right softkey closes it. */
public final class GuideScreen extends Screen {

    private String[] lines;
    private int first;

    public final void open() {
        if (lines == null) {
            // Wrapping happens only on the first open, so later opens reuse the cached lines. The
            // width leaves 10 pixels on each side, which matches the x of 10 used in paint.
            lines = TextRenderer.textFont.wrap(read("/guide.txt"), GameState.screenWidth - 20);
        }
        // Every open starts again at the top, wherever the last visit left off.
        first = 0;
        super.open();
    }

    private static String read(String name) {
        try {
            // If the resource is absent the stream is null, the read throws, and the catch returns
            // an empty string.
            InputStream in = GuideScreen.class.getResourceAsStream(name);
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            // Decoding all the bytes at once keeps multi-byte UTF-8 characters from being split.
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public final void update() {
        // The index stops at the last line, so at least one line stays visible.
        if (GameState.keyPressed[8] && first < lines.length - 1) {
            first++;
        }
        if (GameState.keyPressed[2] && first > 0) {
            first--;
        }
        if (GameState.keyPressed[13] || GameState.keyPressed[12]) {
            close();
        }
    }

    public final void paint(Graphics g) {
        g.setColor(2181450);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
        TextRenderer.titleFont.drawString(g, "Hướng dẫn", GameState.centerX, 2, 2);
        // Rows are 15 pixels apart from y 20. For example, with a screen height of 320 and a bar
        // height of 20, the limit is 286, so rows at y 20 through 275 show 18 lines.
        for (int i = first, y = 20; i < lines.length && y < GameState.screenHeight - Screen.softKeyBarHeight - 14; i++, y += 15) {
            TextRenderer.textFont.drawString(g, lines[i], 10, y, 0);
        }
        TextRenderer.softkeyFont.drawString(g, "Đóng", GameState.screenWidth - 5, GameState.screenHeight - Screen.softKeyBarHeight, 1);
    }
}
