package unnamed;

/** Charges the price and queues the item until the shop closes. */
public final class BuyInventoryAction implements InputListener {
    private MainMenuPanel panel;
    private InventoryItem item;

    BuyInventoryAction(MainMenuPanel panel, InventoryItem item) {
        this.panel = panel;
        this.item = item;
    }

    public final void perform() {
        GameState.world.player.attributes[0] -= item.template.price;
        panel.pendingItems.addElement(item);
        GameState.showMessage("Đã mua. Món đồ đang ở trong hành trang.", false);
    }
}
