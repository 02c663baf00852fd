package unnamed;

import javax.microedition.lcdui.Graphics;

/** A timed effect on a character (a buff of one stat id), drawn as a small mark that follows it. */
public final class Effect {

    public int id;
    public boolean finished;
    private int x;
    private int y;
    private long endTime;

    public Effect(int x, int y, int id) {
        this.x = x;
        this.y = y;
        this.id = id;
    }

    /** seconds; 0 or less lasts until removed. */
    public final void setDuration(short seconds) {
        endTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
    }

    public final void update() {
        if (endTime > 0L && System.currentTimeMillis() >= endTime) {
            finished = true;
        }
    }

    /** Effects of the stat ids 24 and up sit above the head. */
    public final boolean isRaised() {
        return id >= 24;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paint(Graphics g) {
        g.setColor(isRaised() ? 16763904 : 10092441);
        g.drawArc(x - 10, y - 4 - (isRaised() ? 40 : 0), 20, 8, 0, 360);
    }
}
