/*
 * Modal dialog with a title, a vector of widgets and Ok and delete labels, placed near the bottom
 * centre of the screen. update forwards to each widget, runs the selected widget's action on key
 * 12 and closes the dialog on key 13 by clearing GameState.activeDialog. handleKey routes raw key
 * codes into the selected widget, which must then be a TextField, and getNumber reads that field
 * as an integer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionDialog extends Screen {

    public Vector items = new Vector();
    private String title;
    int x;
    int y;
    int height;
    int width;
    /**
     * Index into items, -1 meaning nothing is selected.
     */
    int selected = -1;

    public OptionDialog(String title) {
        this.title = title;
        this.x = GameState.centerX - 60;
        this.y = GameState.screenHeight - 90;
        this.width = 120;
        this.height = 70;
    }

    public final void update() {
        for (int i = 0; i < items.size(); i++) {
            ((Widget) items.elementAt(i)).update();
        }

        // Clearing both 12 and 5 stops the same press from being handled again.
        if (GameState.keyPressed[12]) {
            GameState.keyPressed[12] = false;
            GameState.keyPressed[5] = false;
            if (selected != -1) {
                Widget item = (Widget) items.elementAt(selected);
                if (item.action != null) {
                    item.action.perform();
                }
            }
        }
        if (GameState.keyPressed[13]) {
            GameState.keyPressed[13] = false;
            GameState.activeDialog = null;
        }
    }

    public final void paint(Graphics g) {
        // A white rectangle with a second one inset by 2 pixels leaves a 2-pixel white border.
        g.setColor(16777215);
        g.fillRect(x, y, width, height);
        g.setColor(2181450);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
        TextRenderer.activeFont.drawString(g, this.title, this.x + 60, this.y + 2, 2);
        for (int i = 0; i < items.size(); i++) {
            ((Widget) items.elementAt(i)).paint(g);
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        TextRenderer.activeFont.drawString(g, "Ok", this.x + 5, (this.y + this.height) - 20, 0);
        TextRenderer.activeFont.drawString(g, "Xóa", (this.x + this.width) - 5, (this.y + this.height) - 20, 1);
    }

    /**
     * Returns true when the key went to an active selected field, so the caller can treat it as
     * consumed; an active selected widget that is not a TextField throws ClassCastException.
     */
    public final boolean handleKey(int controlKey) {
        if (selected != -1) {
            Widget selectedItem = (Widget) items.elementAt(selected);
            if (selectedItem.active) {
                TextField selectedItemText = (TextField) selectedItem;
                selectedItemText.handleKey(controlKey);
                // Key -7 empties the field after the field has seen it, and key -6 wipes the
                // shared key flags.
                if (controlKey == -7) {
                    selectedItemText.clear();
                }
                if (controlKey == -6) {
                    GameState.clearKeyPressed();
                    GameState.clearKeyHeld();
                }
                return true;
            }
        }
        return false;
    }

    /** The number typed in the selected field, 0 when none. */
    public final int getNumber() {
        // Any exception gives 0, including selected still -1, a non-TextField widget or text that
        // is not a number.
        try {
            return Integer.parseInt(((TextField) items.elementAt(selected)).getText());
        } catch (Exception e) {
            return 0;
        }
    }
}
