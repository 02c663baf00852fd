package unnamed;

/** Puts the potion or skill on shortcut key 5. */
public final class KeyMenuAction5 implements InputListener {
    private MainMenuPanel panel;
    private int itemId;

    KeyMenuAction5(MainMenuPanel panel, int itemId) {
        this.panel = panel;
        this.itemId = itemId;
    }

    public final void perform() {
        GameState.world.setShortcut(5, itemId);
    }
}
