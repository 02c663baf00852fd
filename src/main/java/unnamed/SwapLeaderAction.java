package unnamed;

/** The leader's "Đuổi": puts the selected member out of the party. */
public final class SwapLeaderAction implements InputListener {
    private MainMenuPanel panel;

    SwapLeaderAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        QuestEntry member = (QuestEntry) GameState.world.player.partyMembers.elementAt(panel.memberIndex);
        NetworkManager.getInstance().sendShort(NetworkManager.PARTY_KICK, member.id);
    }
}
