package unnamed;

/** Adds a skill point to the selected skill through the server. */
public final class AddStatAction implements InputListener {
    private MainMenuPanel panel;

    AddStatAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        NetworkManager.getInstance().sendByte(NetworkManager.ADD_SKILL, panel.selectedIndex);
    }
}
