package unnamed;

/** Gives back a queued material for its full price. */
public final class ReturnItemAction implements InputListener {
    private MainMenuPanel panel;
    private Equipment material;

    ReturnItemAction(MainMenuPanel panel, Equipment material) {
        this.panel = panel;
        this.material = material;
    }

    public final void perform() {
        GameState.world.player.attributes[0] += material.price;
        panel.returnItems.removeElement(material);
    }
}
