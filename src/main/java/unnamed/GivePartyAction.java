/*
 * On perform, sends a GIVE_ITEM request naming the party's id as target, with flag 1, the stored
 * item id and amount 0; GiveSelfAction differs only in sending flag 0.
 */
package unnamed;

/** Uses the potion on the whole party. */
public final class GivePartyAction implements InputListener {
    private MainMenuPanel panel;
    private Config party;
    private int itemId;

    GivePartyAction(MainMenuPanel panel, Config party, int itemId) {
        this.panel = panel;
        this.party = party;
        this.itemId = itemId;
    }

    public final void perform() {
        NetworkManager.getInstance().giveItem(party.id, (byte) 1, (byte) itemId, (short) 0);
    }
}
