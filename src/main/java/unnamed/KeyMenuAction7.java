package unnamed;

/** Puts the potion or skill on shortcut key 7. */
public final class KeyMenuAction7 implements InputListener {
    private MainMenuPanel panel;
    private int itemId;

    KeyMenuAction7(MainMenuPanel panel, int itemId) {
        this.panel = panel;
        this.itemId = itemId;
    }

    public final void perform() {
        GameState.world.setShortcut(7, itemId);
    }
}
