package unnamed;

/** Drops the item on the ground through the server. */
public final class DropItemAction implements InputListener {
    private MainMenuPanel panel;
    private InventoryItem item;

    DropItemAction(MainMenuPanel panel, InventoryItem item) {
        this.panel = panel;
        this.item = item;
    }

    public final void perform() {
        NetworkManager.getInstance().sendShort(NetworkManager.DROP_ITEM, item.id);
    }
}
