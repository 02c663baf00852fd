package unnamed;

/** Puts the potion or skill on shortcut key 9. */
public final class KeyMenuAction9 implements InputListener {
    private MainMenuPanel panel;
    private int itemId;

    KeyMenuAction9(MainMenuPanel panel, int itemId) {
        this.panel = panel;
        this.itemId = itemId;
    }

    public final void perform() {
        GameState.world.setShortcut(9, itemId);
    }
}
