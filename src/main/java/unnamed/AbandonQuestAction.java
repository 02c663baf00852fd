package unnamed;

/** Gives up the quest through the server. */
public final class AbandonQuestAction implements InputListener {
    private MainMenuPanel panel;

    AbandonQuestAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        NetworkManager.getInstance().request(NetworkManager.QUEST_ABANDON);
    }
}
