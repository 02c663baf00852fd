/*
 * Changes no local state; it only sends the item's id with sendShort under SELL_ITEM, so any
 * result must come from the server.
 */
package unnamed;

/** Sells the item through the server. */
public final class SellInventoryAction implements InputListener {
    private MainMenuPanel panel;
    private InventoryItem item;

    SellInventoryAction(MainMenuPanel panel, InventoryItem item) {
        this.panel = panel;
        this.item = item;
    }

    public final void perform() {
        NetworkManager.getInstance().sendShort(NetworkManager.SELL_ITEM, item.id);
    }
}
