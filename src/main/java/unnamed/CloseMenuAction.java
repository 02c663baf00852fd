package unnamed;

/** Closes the party menu of the leader. */
public final class CloseMenuAction implements InputListener {
    private MainMenuPanel panel;

    CloseMenuAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        GameState.popupMenu.menuOpen = false;
    }
}
