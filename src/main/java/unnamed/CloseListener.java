/*
 * Sends nothing to the server: it clears GameState.world.busy, drops the modal box and asks the
 * dispatcher to refresh the menu.
 */
package unnamed;

/** Closes the server's question without an answer. */
public final class CloseListener implements InputListener {
    private PacketDispatcher dispatcher;

    CloseListener(PacketDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public final void perform() {
        GameState.world.busy = false;
        GameState.activeDialog = null;
        dispatcher.refreshMenu();
    }
}
