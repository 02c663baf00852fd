package unnamed;

/** Gives back a queued purchase for its full price. */
public final class ReturnInventoryAction implements InputListener {
    private MainMenuPanel panel;
    private InventoryItem item;

    ReturnInventoryAction(MainMenuPanel panel, InventoryItem item) {
        this.panel = panel;
        this.item = item;
    }

    public final void perform() {
        GameState.world.player.attributes[0] += item.template.price;
        panel.pendingItems.removeElement(item);
    }
}
