/*
 * Passes the stored answer and the requesting player's id, in that order, to the world network's
 * trade call.
 */
package unnamed;

/** Answers another player's trade request: 1 yes, -1 no. */
public final class TradeAnswerAction implements InputListener {
    private GameWorld world;
    private int playerId;
    private int answer;

    TradeAnswerAction(GameWorld world, int playerId, int answer) {
        this.world = world;
        this.playerId = playerId;
        this.answer = answer;
    }

    public final void perform() {
        world.network.trade(answer, playerId);
    }
}
