/*
 * Changes no local state; it only sends the potion's id with sendByte under the USE_CONSUMABLE
 * command.
 */
package unnamed;

/** Uses a potion bought with the second currency. */
public final class UseConsumableAction implements InputListener {
    private MainMenuPanel panel;
    private Consumable potion;

    UseConsumableAction(MainMenuPanel panel, Consumable potion) {
        this.panel = panel;
        this.potion = potion;
    }

    public final void perform() {
        NetworkManager.getInstance().sendByte(NetworkManager.USE_CONSUMABLE, potion.id);
    }
}
