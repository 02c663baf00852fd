/*
 * Base of positioned elements with bounds, an active flag and an action; update and paint here do
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean active;
    public InputListener action;

    public void update() {
    }

    public void paint(Graphics g) {
    }
}
