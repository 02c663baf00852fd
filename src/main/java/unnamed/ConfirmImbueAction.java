package unnamed;

/** Imbues the placed item with the placed materials through the server. */
public final class ConfirmImbueAction implements InputListener {
    private MainMenuPanel panel;

    ConfirmImbueAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        NetworkManager.getInstance().request(NetworkManager.IMBUE_CONFIRM);
        GameState.showWaiting("Xin chờ", false);
    }
}
