package unnamed;

/** A material (imbue gem or insurance, material shop entry). */
public final class Equipment {
    public byte id;
    public byte type;
    public int price;
    public String name;
    public String description;
}
