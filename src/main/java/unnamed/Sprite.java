package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image with its draw offset and frame size (the monster sheets and weapon icons), and the
 * animated monster base. Monster states: 0 still, 2 alive, 3 attacking, 4 no hp left, 5 dying.
 * currentValue is the hp shown, targetValue the hp it falls to once timer runs out.
 */
public class Sprite extends Entity {

    /** [animRow][0][frame] maps an animation frame to a row of the sheet. */
    public static int[][][] FRAME_TABLE = {{{0, 1, 2}}, {{0, 0, 1}}};

    public Image image;
    public int offsetX;
    public int offsetY;
    public int width;
    public int frameHeight;
    public int animRow;

    public String name;
    public int assetIndex;
    public int active = 1;
    public boolean finished;
    public int jumpOffset;
    public int frameIndex;
    public int offsetVelX;
    public int offsetVelY;
    public int velX;
    public int velY;
    public int targetValue;
    public int currentValue;
    public int state;
    public int tick;
    public int power;
    public Entity target;
    public SkillHit onComplete;

    public Sprite() {
        entityType = 1;
    }

    public Sprite(Image image, int offsetX, int offsetY, int frameHeight) {
        this();
        this.image = image;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = image.getWidth();
        this.frameHeight = frameHeight;
    }

    /** Hit by attacker: pushed away from it; the hp shown falls to message 30's after a short delay. */
    public void handleEvent(Config attacker) {
        offsetVelX = posX > attacker.posX ? 4 : (posX < attacker.posX ? -4 : 0);
        offsetVelY = posY > attacker.posY ? 2 : (posY < attacker.posY ? -2 : 0);
        timer = 3;
    }
}
