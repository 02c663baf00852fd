/*
 * Sends the chosen charId through the world's network connection, then puts up the "Xin chờ"
 * waiting notice with false as its flag.
 */
package unnamed;

/** Enters the world with the chosen character. */
public final class SelectCharAction implements InputListener {
    private GameWorld world;
    private int charId;

    SelectCharAction(GameWorld world, int charId) {
        this.world = world;
        this.charId = charId;
    }

    public final void perform() {
        world.network.selectChar(charId);
        GameState.showWaiting("Xin chờ", false);
    }
}
