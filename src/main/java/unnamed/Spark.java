package unnamed;

import javax.microedition.lcdui.Graphics;

/** A spark of a monster's death (type 0) or of a hit (type 1): a dot that flies off and fades. */
public final class Spark extends Particle {

    private int dx;
    private int dy;
    private int type;

    public Spark(int x, int y, int type) {
        super(x, y, 8 + Entity.randomInt(8));
        this.type = type;
        this.dx = Entity.randomInt(7) - 3;
        this.dy = -1 - Entity.randomInt(3);
    }

    public final void update() {
        x += dx;
        y += dy;
        life--;
        if (life <= 0) {
            done = true;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(type == 0 ? 16763904 : 16777215);
        g.fillRect(x, y, 2, 2);
    }
}
