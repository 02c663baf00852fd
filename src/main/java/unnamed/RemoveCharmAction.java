/*
 * Passes the player's current scarfId to MainMenuPanel.sendMenuAction when the entry is chosen.
 */
package unnamed;

/** Takes off the scarf worn. */
public final class RemoveCharmAction implements InputListener {
    private MainMenuPanel panel;

    RemoveCharmAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        MainMenuPanel.sendMenuAction(GameState.world.player.scarfId);
    }
}
