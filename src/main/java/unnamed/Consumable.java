package unnamed;

/** A potion of the second-currency shop, or one the player holds. */
public final class Consumable {
    public byte id;
    public byte type;
    public int price;
    public String name;
    public String description;
    public int iconId;
}
