package unnamed;

/** "Chờ": the dead player waits where it fell; the server counts down and raises it. */
public final class WaitAction implements InputListener {
    private Config player;

    WaitAction(Config player) {
        this.player = player;
    }

    public final void perform() {
        GameState.activeDialog = null;
        NetworkManager.getInstance().sendByte(NetworkManager.REVIVE, 0);
    }
}
