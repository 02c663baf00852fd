package unnamed;

/** Keeps the quest: only the question closes. */
public final class DeclineAbandonAction implements InputListener {
    private MainMenuPanel panel;

    DeclineAbandonAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        GameState.activeDialog = null;
    }
}
