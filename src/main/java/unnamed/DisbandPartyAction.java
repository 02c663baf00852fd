/*
 * A menu action that sends the bare PARTY_DISBAND request through the NetworkManager singleton and
 * waits for no answer.
 */
package unnamed;

/** Disbands the party through the server. */
public final class DisbandPartyAction implements InputListener {
    private MainMenuPanel panel;

    DisbandPartyAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        NetworkManager.getInstance().request(NetworkManager.PARTY_DISBAND);
    }
}
