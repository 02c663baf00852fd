/*
 * Purchase action for one equipment item: performing it subtracts the item's price from the
 * player's first attribute, appends the item to the shop panel's returnItems vector and shows a
 * message.
 */
package unnamed;

public final class BuyItemAction implements InputListener {

    private MainMenuPanel shop;
    private final Equipment item;

    BuyItemAction(MainMenuPanel shop, Equipment item) {
        this.shop = shop;
        this.item = item;
    }

    public final void perform() {
        GameState.world.player.attributes[0] -= item.price;
        shop.returnItems.addElement(item);
        GameState.showMessage("Đã mua. Món đồ đang ở trong hành trang.", false);
    }
}
