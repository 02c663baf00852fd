package unnamed;

/** "Về làng": the dead player goes back to the village. */
public final class ReturnAction implements InputListener {
    private Config player;

    ReturnAction(Config player) {
        this.player = player;
    }

    public final void perform() {
        GameState.activeDialog = null;
        NetworkManager.getInstance().sendByte(NetworkManager.REVIVE, 1);
    }
}
