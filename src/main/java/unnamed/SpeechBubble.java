/*
 * Single shared popup text box with two layouts. showAt wraps text to about half the screen and
 * places a shrink-wrapped box next to an anchor point, trying other corners when it would run off
 * the screen; show uses a fixed box near the centre with room below the lines for a stat row. Both
 * refuse while a dialog or popup menu is open or the world menu panel is closed, split lines into
 * two font styles by an x0 or x1 prefix, and set a lifetime of 1000 updates. setStats supplies
 * item stats that paint compares with the player's own, and update or hide end the display.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/* Popup text box; the second mode can also show a stat comparison. */
public final class SpeechBubble {

    public static SpeechBubble instance;
    public boolean visible;
    public short itemId;
    private int width;
    private int height;
    private int left;
    private int top;
    private String[] lines;
    private int[] lineStyles;            // 0 or 1, picks the font for each line
    /**
     * Vertical gap in pixels between the anchor point and a box placed below it.
     */
    private int anchorGap;
    private int lifetime;
    /**
     * 0 for the anchored box; any other value draws the stat row when hasStats is set.
     */
    private int mode;
    /**
     * Row 0 holds the item's three stats, row 1 the player's strength, agility and intellect.
     */
    private short[][] stats;
    private boolean hasStats;

    static {
        Static.regClass(29);
        initStatics();
    }

    public static void initStatics() {
        instance = new SpeechBubble();
    }

    public SpeechBubble() {
        mode = 0;
        // setMode may come before any text: it then shows no lines rather than failing.
        lines = new String[0];
        lineStyles = new int[0];
        stats = new short[][]{new short[3], new short[3]};
        anchorGap = 20;
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // Undoing any current translation makes left and top screen coordinates.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        if (mode == 0) {
            g.setClip(left, top, width, height);
            g.setColor(25516);
            g.fillRect(left, top, width, height);
            g.setColor(11184810);
            g.drawRect(left, top, width - 1, height - 1);
        } else {
            g.setClip(left, top, width, height);
            g.setColor(25516);
            g.fillRect(left, top, width, height);
            g.setColor(11184810);
            g.drawRect(left, top, width - 1, height - 1);
            if (hasStats) {
                for (int i = 0; i < 3; i++) {
                    g.drawImage(GameAssets.statIcons[i], (GameState.centerX - 40) + (i * 30), (top + height) - 35, 20);
                    TextRenderer valueFont;
                    // A value higher than the player's own is drawn with the second stat font, an
                    // equal or lower one with the first.
                    if (stats[0][i] > stats[1][i]) {
                        valueFont = TextRenderer.statFonts[1];
                    } else {
                        valueFont = TextRenderer.statFonts[0];
                    }
                    valueFont.drawString(g, String.valueOf(stats[0][i]), (GameState.centerX - 30) + (i * 30), (top + height) - 12, 2);
                }
            }
        }
        for (int i = 0; i < lines.length; i++) {
            TextRenderer currentFont = null;
            if (lineStyles[i] == 0) {
                currentFont = TextRenderer.normalFont;
            } else if (lineStyles[i] == 1) {
                currentFont = TextRenderer.altFont;
            }
            // Lines are spaced 14 pixels apart, starting 5 pixels inside the box.
            currentFont.drawString(g, lines[i], left + 5, (top + 5) + (i * 14), 0);
        }
    }

    public final void update() {
        if (!visible) {
            return;
        }
        // Hides when lifetime reaches 0. hide() sets it to 0 directly.
        lifetime--;
        if (lifetime <= 0) {
            visible = false;
            hasStats = false;
        }
    }

    public final void showAt(int x, int y, String text) {
        if (GameState.activeDialog != null) {
            return;
        }
        if (GameState.popupMenu.menuOpen) {
            return;
        }
        if (!GameState.world.menuPanel.isOpen()) {
            return;
        }
        // The wrap width is half the screen width but at least 100; the box is later shrunk to the
        // longest line.
        this.width = GameState.centerX;
        if (this.width < 100) {
            this.width = 100;
        }
        this.lines = TextRenderer.activeFont.wrap(text, this.width);
        this.lineStyles = new int[this.lines.length];
        int style = 0;
        for (int i = 0; i < this.lineStyles.length; i++) {
            // A style prefix is stripped and stays in force for the following lines until another
            // prefix appears.
            if (this.lines[i].startsWith("x0")) {
                this.lines[i] = this.lines[i].substring(2);
                style = 0;
            }
            if (this.lines[i].startsWith("x1")) {
                this.lines[i] = this.lines[i].substring(2);
                style = 1;
            }
            this.lineStyles[i] = style;
        }
        int maxWidth = 0;
        for (int i = 0; i < this.lines.length; i++) {
            int lineWidth = TextRenderer.activeFont.stringWidth(this.lines[i]);
            if (lineWidth > maxWidth) {
                maxWidth = lineWidth;
            }
        }
        this.width = maxWidth + 10;
        this.height = (this.lines.length * 15) + 10;
        // Placement example: on a 176 x 208 screen, anchor (150, 20), box 60 x 40: 150 + 60
        // reaches the right edge, but there is room to the left and below, so left = 90 and top =
        // 40.
        if (x + this.width >= GameState.screenWidth || y + this.anchorGap + this.height >= GameState.screenHeight) {
            if ((x - this.width <= 0 || y + this.anchorGap + this.height >= GameState.screenHeight) && ((x + this.width >= GameState.screenWidth || y - this.height - 32 <= 0) && (x - this.width <= 0 || y - this.height <= 0))) {
                this.left = x;
                this.top = y + this.anchorGap;
            } else if (x - this.width <= 0 || y + this.anchorGap + this.height >= GameState.screenHeight) {
                if (x + this.width >= GameState.screenWidth || y - this.height - 32 <= 0) {
                    this.left = x - this.width;
                    this.top = y - this.height;
                } else {
                    this.left = x;
                    this.top = (y - this.height) - 32;
                }
            } else {
                this.left = x - this.width;
                this.top = y + this.anchorGap;
            }
        } else {
            this.left = x;
            this.top = y + this.anchorGap;
        }
        this.mode = 0;
        this.visible = true;
        this.lifetime = 1000;
    }

    public final void show(String text) {
        if (GameState.activeDialog != null) {
            // A refusal prints a marker to standard output and leaves the current bubble
            // unchanged.
            System.out.println("DUNG");
            return;
        } else if (GameState.popupMenu.menuOpen) {
            System.out.println("DONG");
            return;
        } else if (!GameState.world.menuPanel.isOpen()) {
            System.out.println("RETURN");
            return;
        }
        this.width = 112;
        this.height = 131;
        // Text is wrapped 10 pixels narrower than the box to leave 5-pixel margins on each side.
        this.lines = TextRenderer.activeFont.wrap(text, this.width - 10);
        this.lineStyles = new int[this.lines.length];
        int style = 0;
        for (int i = 0; i < this.lineStyles.length; i++) {
            if (this.lines[i].startsWith("x0")) {
                this.lines[i] = this.lines[i].substring(2);
                style = 0;
            }
            if (this.lines[i].startsWith("x1")) {
                this.lines[i] = this.lines[i].substring(2);
                style = 1;
            }
            this.lineStyles[i] = style;
        }
        this.left = GameState.centerX - 55;
        this.top = GameState.centerY - 75;
        // 35 extra pixels below the lines leave room for the stat icons and values drawn near the
        // bottom.
        this.height = (this.lines.length * 15) + 35;
        this.mode = 1;
        this.visible = true;
        this.lifetime = 1000;
    }

    /**
     * Switching to mode 0 turns the current box into the plain layout: it moves down 5, drops the
     * stat-row space and widens, shifting left 5, if a line is wider than the box.
     */
    public final void setMode(int mode) {
        this.mode = mode;
        this.visible = true;
        if (mode == 0) {
            this.top += 5;
            this.height = (this.lines.length * 15) + 10;
            int maxWidth = 0;
            for (int i = 0; i < this.lines.length; i++) {
                int lineWidth = TextRenderer.activeFont.stringWidth(this.lines[i]);
                if (lineWidth > maxWidth) {
                    maxWidth = lineWidth;
                }
            }
            if (maxWidth > this.width) {
                this.width = maxWidth + 10;
                this.left -= 5;
            }
        }
    }

    public final void setStats(short[] stats) {
        this.hasStats = true;
        // The caller's array itself is kept, so later changes to it show in the comparison.
        this.stats[0] = stats;
        this.stats[1][0] = GameState.world.player.strength;
        this.stats[1][1] = GameState.world.player.agility;
        this.stats[1][2] = GameState.world.player.intellect;
    }

    /**
     * Also clears hasStats so the stat row does not reappear with the next text.
     */
    public final void hide() {
        this.lifetime = 0;
        this.visible = false;
        this.hasStats = false;
    }

    public static void clearStatics() {
        instance = null;
    }
}
