package unnamed;

/** Sends the server back the data of its question (message 37) or the id of the chosen option (message 2). */
public final class ConfirmListener implements InputListener {
    private PacketDispatcher dispatcher;
    private String data;

    ConfirmListener(PacketDispatcher dispatcher, String data) {
        this.dispatcher = dispatcher;
        this.data = data;
    }

    public final void perform() {
        GameState.world.busy = false;
        NetworkManager.getInstance().confirm(data);
        dispatcher.refreshMenu();
    }
}
