/*
 * Changes no local state; it only sends the material's id with sendByte under the SELL_MATERIAL
 * command, so any result must come from the server.
 */
package unnamed;

/** Sells the material through the server. */
public final class SellEquipmentAction implements InputListener {
    private MainMenuPanel panel;
    private Equipment material;

    SellEquipmentAction(MainMenuPanel panel, Equipment material) {
        this.panel = panel;
        this.material = material;
    }

    public final void perform() {
        NetworkManager.getInstance().sendByte(NetworkManager.SELL_MATERIAL, material.id);
    }
}
