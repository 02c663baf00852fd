package unnamed;

/** Uses a counted potion: in a party, on oneself or on the party. */
public final class UseEquipmentAction implements InputListener {
    private MainMenuPanel panel;
    private int potionIndex;

    UseEquipmentAction(MainMenuPanel panel, int potionIndex) {
        this.panel = panel;
        this.potionIndex = potionIndex;
    }

    public final void perform() {
        Config player = GameState.world.player;
        panel.showGiveMenu(player, player, potionIndex, player.partyMembers.size() > 0);
    }
}
