package unnamed;

/** Offers the shortcut keys 1, 3 and 5 for a potion. */
public final class AddShortcutAction implements InputListener {
    private MainMenuPanel panel;
    private int potionIndex;

    AddShortcutAction(MainMenuPanel panel, int potionIndex) {
        this.panel = panel;
        this.potionIndex = potionIndex;
    }

    public final void perform() {
        panel.showPotionKeyMenu(potionIndex);
    }
}
