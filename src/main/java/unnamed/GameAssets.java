/*
 * Loads every image in the static initializer and cuts sprite frames from them. A missing resource
 * is logged and leaves its field null, so any user must cope with null. Besides the images it
 * holds world-data tables that start empty, builds potion names and amounts from the slot index,
 * and derives tiered item templates. It also loads monster sheets on demand and draws the shared
 * menu frames. All state is static and shared by the whole program.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images, the template tables of the world data and drawing helpers. Icon sheets hold one 16 px
 * icon per row; character layers are frames 24 px wide by facing rows.
 */
public final class GameAssets {

    public static Image itemIcons;
    public static Image potionIcons;
    public static Image materialIcons;
    public static Image skillIcons;
    public static Image slotImage;
    public static Image titleIcon;
    public static Image deadImage;
    public static Image deadMarkImage;
    public static Image shadow;
    public static Image[] panelImages;
    public static Image[] statIcons;
    /** Monster sheets by asset id, loaded when message 58 names them. */
    public static Sprite[] sprites = new Sprite[64];
    /**
     * Only rows 3 to 7 get sprites, one row per weapon kind with ten levels each; rows 0 to 2 stay
     * null.
     */
    public static Sprite[][] weaponIcons = new Sprite[8][10];
    public static SpriteFrame[][] weaponFrames = new SpriteFrame[5][3];
    public static SpriteFrame[] bodyParts = new SpriteFrame[10];
    public static SpriteFrame[] hairParts = new SpriteFrame[10];
    public static SpriteFrame[] legParts = new SpriteFrame[10];
    public static SpriteFrame[] mountParts = new SpriteFrame[10];

    public static Sprite[] monsterTemplates = new Sprite[64];
    public static MonsterGroup[] monsterGroups = new MonsterGroup[0];
    public static Vector templateTables = new Vector();
    public static Vector itemGroups = new Vector();
    public static Vector shopConsumables = new Vector();
    /**
     * Sized from Config.slotCount, four fewer than the potion tables.
     */
    public static Point[] points = new Point[Config.slotCount - 4];
    /**
     * A percent bonus for each tier 0..4; all entries are zero until assigned, so deriveTemplate
     * adds nothing by default.
     */
    public static byte[] tierValues = new byte[5];

    public static String[] genderNames = {"mọi người", "nam", "nữ"};
    public static String questPotionName = "Vật phẩm nhiệm vụ";
    public static String[] potionNames;
    public static String[] potionEffectNames;
    public static PotionInfo[] potionInfo;

    static {
        Static.regClass(20);
        // initStatics is public, so calling it again rebuilds every table and reloads all images.
        initStatics();
    }

    public static void initStatics() {
        // Filled with empty Sprites so that a lookup by template id never returns null.
        for (int i = 0; i < monsterTemplates.length; i++) {
            monsterTemplates[i] = new Sprite();
        }
        potionNames = new String[Config.slotCount];
        potionEffectNames = new String[Config.slotCount];
        potionInfo = new PotionInfo[Config.slotCount];
        String[] kinds = {"HP", "MP"};
        // Index 0 is skipped and stays null in all three tables.
        for (int i = 1; i < Config.slotCount; i++) {
            // Above 20 every entry gets the kinh nghiệm label; below that, HP and MP alternate in
            // runs of three: 1-3 HP, 4-6 MP, 7-9 HP.
            potionEffectNames[i] = i > 20 ? "kinh nghiệm" : kinds[(i - 1) / 3 % 2];
            // Indices 1-9 become bottles, 14-18 become Khăn 1-5 and every other index becomes Bùa
            // plus the index. Example i = 5: (4 / 3) % 2 = 1 picks MP and 4 % 3 + 1 = 2, giving
            // Bình MP 2.
            potionNames[i] = i < 10 ? "Bình " + kinds[(i - 1) / 3 % 2] + " " + ((i - 1) % 3 + 1) : (i >= 14 && i <= 18 ? "Khăn " + (i - 13) : "Bùa " + i);
            // Both values scale with the step within a run of three: step 1 gives 10 and 100, step
            // 3 gives 30 and 300.
            potionInfo[i] = new PotionInfo(((i - 1) % 3 + 1) * 10, ((i - 1) % 3 + 1) * 100);
        }
        itemIcons = load("/items.png");
        potionIcons = load("/potions.png");
        materialIcons = load("/materials.png");
        skillIcons = load("/skills.png");
        slotImage = load("/slot.png");
        titleIcon = load("/title.png");
        deadImage = load("/dead.png");
        deadMarkImage = load("/deadmark.png");
        shadow = load("/shadow.png");
        panelImages = new Image[]{load("/panel0.png"), load("/panel1.png")};
        Image stats = load("/stats.png");
        statIcons = new Image[3];
        Image character = load("/char.png");
        Image weapons = load("/weapon.png");
        for (int i = 0; i < 3; i++) {
            // Cuts three 10 px squares side by side at x 0, 10 and 20; a missing sheet leaves all
            // three null.
            statIcons[i] = stats == null ? null : Image.createImage(stats, i * 10, 0, 10, 10, 0);
        }
        if (character != null) {
            // Each of the ten slots of each part gets a frame from a fixed row of char.png: legs
            // at y 0, body at 48, hair at 104 and mount at 144.
            for (int i = 0; i < bodyParts.length; i++) {
                legParts[i] = new SpriteFrame(character, 0, 0, 24, 12, -12, -12, 7);
                bodyParts[i] = new SpriteFrame(character, 0, 48, 24, 14, -12, -26, 7);
                hairParts[i] = new SpriteFrame(character, 0, 104, 16, 10, -8, -36, 7);
                mountParts[i] = new SpriteFrame(character, 0, 144, 32, 12, -16, -8, 7);
            }
        }
        if (weapons != null) {
            for (int kind = 0; kind < 5; kind++) {
                for (int set = 0; set < 3; set++) {
                    weaponFrames[kind][set] = new SpriteFrame(weapons, 0, 0, 8, 20, 6, -30, 7);
                }
                for (int level = 0; level < 10; level++) {
                    weaponIcons[kind + 3][level] = new Sprite(weapons, 2, -24, 20);
                }
            }
        }
    }

    private static Image load(String name) {
        // A failed load is printed and returned as null instead of thrown, so one missing file
        // cannot stop class initialisation.
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            System.out.println("LOI LOAD HINH " + name);
            return null;
        }
    }

    /** A template of tier 0..4: the grade is the tier, its stat grows by the tier's percent. */
    public static ItemTemplate deriveTemplate(ItemTemplate base, int tier) {
        ItemTemplate derived = new ItemTemplate();
        base.copyTo(derived);
        derived.grade = (byte) tier;
        // Integer maths: options[0] = 50 with a tier value of 20 gives 50 * 120 / 100 = 60. A tier
        // outside 0..4 throws on tierValues.
        derived.stat = base.options[0] * (100 + tierValues[tier]) / 100;
        return derived;
    }

    /** Loads the monster sheets of the given asset ids: three 32 px frames in a column. */
    public static void loadIds(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            // Out-of-range ids are skipped and a loaded sheet is never loaded twice; a failed load
            // leaves null, so a later call tries again.
            if (ids[i] >= 0 && ids[i] < sprites.length && sprites[ids[i]] == null) {
                Image image = load("/m/m" + ids[i] + ".png");
                if (image != null) {
                    sprites[ids[i]] = new Sprite(image, image.getWidth() / 2, 32, 32);
                }
            }
        }
    }

    /** The frame of a centred box 132 px wide whose header starts at y. */
    public static void drawFrame(Graphics g, int y) {
        // x = centerX - 66 centres the 132 px width; the height is fixed at 110.
        drawFrame(g, GameState.centerX - 66, y, 132, 110);
    }

    /** The frame of the menu panel, from (x, y). */
    public static void drawFrame(Graphics g, int x, int y) {
        drawFrame(g, x, y, 148, 165);
    }

    private static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(16777215);
        // drawRect covers width + 1 pixels, so width - 1 keeps the border exactly width wide; the
        // fill sits one pixel inside it.
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(2181450);
        g.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    public static void drawHeader(Graphics g, int y) {
        g.setColor(7961465);
        // The bar fills the 16 px above y at the same x and width as the centred frame, so it sits
        // directly on top of a frame drawn at y.
        g.fillRect(GameState.centerX - 66, y - 16, 132, 16);
        TextRenderer.titleFont.drawString(g, "Menu", GameState.centerX, y - 15, 2);
    }

    /** The arrows either side of a tab title centred at x. */
    public static void drawTabArrows(Graphics g, int x, int y) {
        int top = y + 24;
        g.setColor(16777215);
        // Each triangle is 10 px tall with its tip 52 px from x at height y + 24; the left one
        // points left and the right one points right.
        g.fillTriangle(x - 52, top, x - 46, top - 5, x - 46, top + 5);
        g.fillTriangle(x + 52, top, x + 46, top - 5, x + 46, top + 5);
    }
}
