package unnamed;

/** Uses a usable skill on the nearest monster; any other goes on shortcut key 7 or 9. */
public final class UseSkillAction implements InputListener {
    private MainMenuPanel panel;

    UseSkillAction(MainMenuPanel panel) {
        this.panel = panel;
    }

    public final void perform() {
        if (MainMenuPanel.checkUsableSkill(panel)) {
            panel.close();
            GameState.world.attackNearest(panel.selectedIndex);
        } else {
            panel.showSkillKeyMenu(panel.selectedIndex);
        }
    }
}
