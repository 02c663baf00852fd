package unnamed;

/** Puts the potion or skill on shortcut key 3. */
public final class KeyMenuAction3 implements InputListener {
    private MainMenuPanel panel;
    private int itemId;

    KeyMenuAction3(MainMenuPanel panel, int itemId) {
        this.panel = panel;
        this.itemId = itemId;
    }

    public final void perform() {
        GameState.world.setShortcut(3, itemId);
    }
}
