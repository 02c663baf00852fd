/*
 * Scrolling main game menu. update reads the shared GameState key flags to move a wrapping
 * selection, runs the chosen entry and eases the list toward the selection, while paint draws the
 * visible window of entries and the soft-key labels. Most entries hide this menu and open the
 * world's menu panel with a panel number; the others open maps or the guide, show a friends popup,
 * send a network packet, cycle the view mode or end the MIDlet. One shared instance is made in the
 * static block and dropped by clearStatics.
 */
package unnamed;

import game.GameMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MainMenu {

    /**
     * Shared menu, set by initStatics and cleared by clearStatics.
     */
    public static MainMenu instance;
    public boolean visible;
    /**
     * Entry positions matter: update picks the action by the index in this array, so reordering
     * entries changes what they do.
     */
    private String[] menuItems = new String[]{"Cửa hàng", "Hành trang", "Kỹ năng", "Tiềm năng", "Trang bị", "Thông tin", "Nhiệm vụ", "Đồ sát", "Nhóm", "Bạn bè", "Bản đồ", "Bản đồ lớn", "Hướng dẫn", "Bật/tắt giao diện", "Thoát"};
    private int selected = 0;

    private String okLabel = "Chọn";
    private String cancelLabel = "Đóng";

    /**
     * Scroll state in pixels: scrollY is the current offset, targetScroll where the selection
     * wants it, and velocity keeps a fractional carry between frames.
     */
    private int scrollY;
    private int scrollVelocity;
    private int scrollAccel;
    private int maxScroll;
    private int targetScroll;

    static {
        Static.regClass(31);
        initStatics();
    }

    public static void initStatics() {
        instance = new MainMenu();
    }

    private MainMenu() {
        scrollY = 0;
        // Largest scroll offset; with 15 entries it is (15 - 6) * 18 + 5 = 167.
        maxScroll = ((this.menuItems.length - 6) * 18) + 5;
    }

    public final void show() {
        visible = true;
    }

    public final void update() {
        if (!visible) {
            return;
        }
        if (GameState.keyPressed[8]) {
            this.selected++;
            if (this.selected >= this.menuItems.length) {
                this.selected = 0;
            }
            // Keeps the selection near the middle of the window, e.g. selected 5 gives 45; low
            // selections give negative targets, which the clamp below holds at 0.
            this.targetScroll = (this.selected * 18) - 45;
        }
        if (GameState.keyPressed[2]) {
            this.selected--;
            if (this.selected < 0) {
                this.selected = this.menuItems.length - 1;
            }
            this.targetScroll = (this.selected * 18) - 45;
        }
        // Keys 12 and 5 both confirm the current entry.
        if (GameState.keyPressed[12] || GameState.keyPressed[5]) {
            if (this.selected == 0) {
                visible = false;
                // Panel 11 is opened with focus on its second area and the action label set for
                // buying.
                GameState.world.menuPanel.open(11, false);
                GameState.world.menuPanel.focused = 1;
                GameState.world.menuPanel.actionLabel = "Mua";
            }
            if (this.selected == 1) {
                visible = false;
                GameState.world.menuPanel.open(1, false);
            }
            if (this.selected == 2) {
                visible = false;
                GameState.world.menuPanel.open(4, false);
            }
            if (this.selected == 3) {
                visible = false;
                GameState.world.menuPanel.open(3, false);
            }
            if (this.selected == 4) {
                visible = false;
                GameState.world.menuPanel.open(2, false);
            }
            if (this.selected == 5) {
                visible = false;
                GameState.world.menuPanel.open(5, false);
            }
            if (this.selected == 6) {
                visible = false;
                GameState.world.menuPanel.open(7, false);
            }
            if (this.selected == 7) {
                visible = false;
                NetworkManager network = GameState.world.network;
                // Packet type 67 with a single byte 1; any send failure is ignored and the menu is
                // already hidden.
                Packet packet = new Packet((byte) 67);
                try {
                    packet.writer().writeByte(1);
                    network.connection.send(packet);
                    packet.cleanup();
                } catch (Exception ex) {
                }
            }
            if (this.selected == 8) {
                visible = false;
                GameState.world.menuPanel.open(6, false);
            }
            if (this.selected == 9) {
                visible = false;
                // friendIds and friendNames are read as parallel vectors with the same index; ids
                // are stored as strings and parsed here, so a non-numeric id throws
                // NumberFormatException.
                if (GameState.world.player.friendIds.size() != 0) {
                    Vector items = new Vector();
                    for (int i = 0; i < GameState.world.player.friendIds.size(); i++) {
                        int friendId = Integer.parseInt((String) GameState.world.player.friendIds.elementAt(i));
                        items.addElement(new MenuItem((String) GameState.world.player.friendNames.elementAt(i), new FriendAction(this, friendId)));
                    }
                    GameState.popupMenu.show(items, 3);
                } else {
                    GameState.showMessage("Chưa có bạn", false);
                }
            }
            if (this.selected == 10) {
                visible = false;
                WorldMap.instance.open();
            }
            if (this.selected == 11) {
                visible = false;
                GameState.bigMap.open();
            }
            if (this.selected == 12) {
                visible = false;
                GameState.guide.open();
            }
            if (this.selected == 13) {
                visible = false;
                // View mode cycles 0, 1, 2, 0.
                GameState.world.viewMode++;
                if (GameState.world.viewMode > 2) {
                    GameState.world.viewMode = 0;
                }
            }
            if (this.selected == 14) { // EXIT GAME.
                GameMidlet.instance.notifyDestroyed();
            }
        }
        if (GameState.keyPressed[13]) { //Closes the menu once the closing key is pressed
            visible = false;
            GameState.world.menuPanel.close();
        }
        // Spring step: e.g. scrollY 0, target 45, velocity 0 gives accel 180, velocity 180,
        // scrollY += 180 >> 4 = 11, then velocity keeps only 180 & 15 = 4 as carry; next frame
        // accel 136, velocity 140, scrollY 19, carry 12.
        if (this.scrollY != this.targetScroll) { // Spring scroll physics
            this.scrollAccel = (this.targetScroll - this.scrollY) << 2;
            this.scrollVelocity += this.scrollAccel;
            this.scrollY += this.scrollVelocity >> 4;
            this.scrollVelocity &= 15;
            if (this.scrollY > this.maxScroll) {
                this.scrollY = this.maxScroll;
            }
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }
        }
        // Clearing the key flags at the end makes one press act in only one update.
        GameState.clearKeyPressed();
        GameState.clearKeyHeld();
    }

    public final void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // The header, frame and list all hang from centerY - 63, so the menu stays centred
        // vertically.
        GameAssets.drawHeader(g, GameState.centerY - 63);
        GameAssets.drawFrame(g, GameState.centerY - 63);
        int top = (GameState.centerY - 63) + 20;
        // The clip is a 128 x 83 window, so rows scrolled outside it are cut off; rows are laid
        // out 16 pixels apart from top.
        g.setClip(GameState.centerX - 64, top, 128, 83);
        for (int i = 0; i < this.menuItems.length; i++) {
            if (i == this.selected) {
                g.setColor(11899466);
                g.fillRect(GameState.centerX - 60, ((-this.scrollY) + top) + 2, 120, 16);
                TextRenderer.activeFont.drawString(g, this.menuItems[i], GameState.centerX, ((-this.scrollY) + top) + 3, 2);
            } else {
                TextRenderer.idleFont.drawString(g, this.menuItems[i], GameState.centerX, ((-this.scrollY) + top) + 3, 2);
            }
            top += 16;
        }
        // Clip is reset to the full screen before drawing the soft-key labels, which lie outside
        // the list window.
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        TextRenderer.normalFont.drawString(g, this.okLabel, 5, GameState.screenHeight - Screen.softKeyBarHeight, 0);
        TextRenderer.normalFont.drawString(g, this.cancelLabel, GameState.screenWidth - 5, GameState.screenHeight - Screen.softKeyBarHeight, 1);
    }

    public static void clearStatics() {
        instance = null;
    }
}
