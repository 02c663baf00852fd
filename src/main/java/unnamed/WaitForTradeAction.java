package unnamed;

/** Gives up waiting for the other side of the trade: the trade is cancelled. */
public final class WaitForTradeAction implements InputListener {
    private MainMenuPanel panel;

    WaitForTradeAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        GameState.world.network.cancelTrade(GameState.world.player.id);
        GameState.world.player.isTrading = false;
    }
}
