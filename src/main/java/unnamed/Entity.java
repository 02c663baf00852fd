package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Base of everything on the map. entityType 0 is a character, 1 a monster. */
public class Entity {

    private static Random random = new Random();

    public short id;
    public int entityType;
    public short posX;
    public short posY;
    public int yOffset;
    public byte facing;
    public int radius;
    public int hp;
    public int maxHp;
    public int level;
    public short attack;
    public short defense;
    public int speed;
    public byte element;
    public int badge;
    public int badgeCount;
    public boolean idle;
    public boolean shielded;
    public long shieldUntil;
    /** Damage over time: decay hp every duration seconds from timestamp, timeLeft seconds in all. */
    public long timestamp;
    public int duration;
    public int timeLeft = 36;
    public int decay;
    public int timer;
    public Vector effectSprites = new Vector();

    /** 0 .. n - 1. */
    public static int randomInt(int n) {
        return n <= 0 ? 0 : (random.nextInt() & 0x7fffffff) % n;
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public int getDamageReduction(int damage) {
        return 0;
    }
}
