/*
 * On perform, sends a PARTY_LEAVE request with no payload through the shared NetworkManager
 * client.
 */
package unnamed;

/** Leaves the party through the server. */
public final class LeavePartyAction implements InputListener {
    private MainMenuPanel panel;

    LeavePartyAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        NetworkManager.getInstance().request(NetworkManager.PARTY_LEAVE);
    }
}
