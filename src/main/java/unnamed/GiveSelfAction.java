/*
 * On perform, sends a GIVE_ITEM request naming the player's own id as target, with flag 0, the
 * item id cast to a byte and amount 0.
 */
package unnamed;

/** Uses the potion on oneself. */
public final class GiveSelfAction implements InputListener {
    private MainMenuPanel panel;
    private Config self;
    private int itemId;

    GiveSelfAction(MainMenuPanel panel, Config self, int itemId) {
        this.panel = panel;
        this.self = self;
        this.itemId = itemId;
    }

    public final void perform() {
        NetworkManager.getInstance().giveItem(self.id, (byte) 0, (byte) itemId, (short) 0);
    }
}
