/*
 * Passes the stored item to the static MainMenuPanel.useItem when the entry is chosen.
 */
package unnamed;

/** Uses or wears the item (packet 29). */
public final class UseInventoryAction implements InputListener {
    private MainMenuPanel panel;
    private InventoryItem item;

    UseInventoryAction(MainMenuPanel panel, InventoryItem item) {
        this.panel = panel;
        this.item = item;
    }

    public final void perform() {
        MainMenuPanel.useItem(item);
    }
}
