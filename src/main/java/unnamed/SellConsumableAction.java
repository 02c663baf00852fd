/*
 * Changes no local state; it only sends the potion's id with sendByte under the SELL_CONSUMABLE
 * command, so any result must come from the server.
 */
package unnamed;

/** Sells the potion through the server. */
public final class SellConsumableAction implements InputListener {
    private MainMenuPanel panel;
    private Consumable potion;

    SellConsumableAction(MainMenuPanel panel, Consumable potion) {
        this.panel = panel;
        this.potion = potion;
    }

    public final void perform() {
        NetworkManager.getInstance().sendByte(NetworkManager.SELL_CONSUMABLE, potion.id);
    }
}
