package unnamed;

/** Adds the typed points to the selected stat through the server. */
public final class TrainAction implements InputListener {
    private MainMenuPanel panel;

    TrainAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        int points = MainMenuPanel.dialog.getNumber();
        GameState.activeDialog = null;
        NetworkManager.getInstance().sendValues(NetworkManager.ADD_STAT, new int[]{panel.statRow, points}, new int[]{1, 2});
    }
}
