package unnamed;

/** Lists the item in the stall at the typed price; zero takes it off. */
public final class ConfirmEquipAction implements InputListener {
    private MainMenuPanel panel;
    private InventoryItem item;

    ConfirmEquipAction(MainMenuPanel panel, InventoryItem item) {
        this.panel = panel;
        this.item = item;
    }

    public final void perform() {
        int price = MainMenuPanel.dialog.getNumber();
        GameState.activeDialog = null;
        panel.sendTradeOffer(item, price, price > 0);
    }
}
