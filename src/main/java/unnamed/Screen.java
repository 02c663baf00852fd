package unnamed;

import javax.microedition.lcdui.Graphics;

/** Base of every modal and screen: one frame of update and paint, raw keys through handleKey. */
public class Screen {

    public static int softKeyBarHeight = 16;
    public static int lineHeight = 14;

    public void update() {
    }

    public void paint(Graphics g) {
    }

    /** Raw MIDP key code; true when the key was consumed. */
    public boolean handleKey(int keyCode) {
        return false;
    }

    /** Makes this the one active modal. */
    public void open() {
        GameState.activeDialog = this;
    }

    public final void close() {
        if (GameState.activeDialog == this) {
            GameState.activeDialog = null;
        }
    }
}
