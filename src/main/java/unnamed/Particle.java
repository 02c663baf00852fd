/*
 * Holds a position and a countdown of frames. Each update moves it one pixel up and sets done once
 * life reaches zero, and paint draws its text in bold, centred above its point.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A short-lived thing drawn over the map: here a number or word that rises and is gone. */
public class Particle {

    public int x;
    public int y;
    public int life;
    public boolean done;
    private String text;
    private int color;

    public Particle(int x, int y, int life) {
        this.x = x;
        this.y = y;
        this.life = life;
    }

    public Particle(int x, int y, String text, int color) {
        // Text particles get 15 updates, so they rise 15 pixels before done is set.
        this(x, y, 15);
        this.text = text;
        this.color = color;
    }

    public void update() {
        y--;
        life--;
        if (life <= 0) {
            done = true;
        }
    }

    public void paint(Graphics g) {
        g.setColor(color);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(text, x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
