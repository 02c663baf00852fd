package unnamed;

/** Closes the party menu of a member. */
public final class CloseGroupMenuAction implements InputListener {
    private MainMenuPanel panel;

    CloseGroupMenuAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        GameState.popupMenu.menuOpen = false;
    }
}
