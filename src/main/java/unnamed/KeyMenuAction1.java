package unnamed;

/** Puts the potion or skill on shortcut key 1. */
public final class KeyMenuAction1 implements InputListener {
    private MainMenuPanel panel;
    private int itemId;

    KeyMenuAction1(MainMenuPanel panel, int itemId) {
        this.panel = panel;
        this.itemId = itemId;
    }

    public final void perform() {
        GameState.world.setShortcut(1, itemId);
    }
}
