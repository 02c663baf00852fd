package unnamed;

/** Does not imbue: only the question closes. */
public final class CancelImbueAction implements InputListener {
    private MainMenuPanel panel;

    CancelImbueAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        GameState.activeDialog = null;
    }
}
