/*
 * Holds a list of MenuItem entries and a selection that update moves each frame from the GameState
 * key flags. paint draws a scrolling window of rows above the softkey bar. show must run first,
 * since it sets the list and rows and resets the selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The popup menu: up and down pick, fire or the left softkey chooses, the right softkey closes. */
public final class PopupMenu {

    public boolean menuOpen;
    private Vector items = new Vector();
    private int selected;
    private int rows;

    /** rows is how many entries show at once. */
    public final void show(Vector items, int rows) {
        this.items = items;
        this.rows = rows;
        this.selected = 0;
        // An empty list leaves the menu closed.
        this.menuOpen = items.size() > 0;
    }

    public final void update() {
        if (GameState.keyPressed[2]) {
            // Adding size before subtracting wraps 0 to the last entry rather than going negative;
            // down wraps the last entry back to 0.
            selected = (selected + items.size() - 1) % items.size();
        }
        if (GameState.keyPressed[8]) {
            selected = (selected + 1) % items.size();
        }
        if (GameState.keyPressed[5] || GameState.keyPressed[12]) {
            // The menu closes and the keys are cleared before the action runs, so an action may
            // open a new menu with show, and the close check below then finds no key set.
            menuOpen = false;
            GameState.clearKeyPressed();
            MenuItem item = (MenuItem) items.elementAt(selected);
            if (item.action != null) {
                item.action.perform();
            }
        }
        if (GameState.keyPressed[13]) {
            menuOpen = false;
        }
        GameState.clearKeyPressed();
    }

    public final void paint(Graphics g) {
        if (!menuOpen) {
            return;
        }
        int shown = Math.min(Math.max(rows, 1), items.size());
        // Keeps the selection on the last visible row. With 10 items and 4 rows, selected 6 gives
        // first 3 (rows 3 to 6), and selected 1 gives first 0.
        int first = Math.max(0, Math.min(selected - shown + 1, items.size() - shown));
        int height = shown * 18 + 6;
        int top = GameState.screenHeight - Screen.softKeyBarHeight - height - 4;
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(16777215);
        g.fillRect(GameState.centerX - 60, top, 120, height);
        g.setColor(2181450);
        g.fillRect(GameState.centerX - 58, top + 2, 116, height - 4);
        for (int i = 0; i < shown; i++) {
            int index = first + i;
            if (index == selected) {
                g.setColor(11899466);
                g.fillRect(GameState.centerX - 56, top + 3 + i * 18, 112, 18);
            }
            TextRenderer.activeFont.drawString(g, ((MenuItem) items.elementAt(index)).label, GameState.centerX, top + 5 + i * 18, 2);
        }
        TextRenderer.normalFont.drawString(g, "Chọn", 5, GameState.screenHeight - Screen.softKeyBarHeight, 0);
        TextRenderer.normalFont.drawString(g, "Đóng", GameState.screenWidth - 5, GameState.screenHeight - Screen.softKeyBarHeight, 1);
    }
}
