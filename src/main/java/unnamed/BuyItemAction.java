package unnamed;

public final class BuyItemAction implements InputListener {

    private MainMenuPanel shop;
    private final ItemGroup item;

    BuyItemAction(MainMenuPanel shop, ItemGroup item) {
        this.shop = shop;
        this.item = item;
    }

    /**
     * Charges gold[0] and queues the item in the shop's returnItems before confirming.
     */
    public final void perform() {
        Ui.session.player.gold[0] -= item.price;
        shop.returnItems.addElement(item);
        Ui.showMessage("Đã mua. Món đồ đang ở trong hành trang.", false);
    }
}
