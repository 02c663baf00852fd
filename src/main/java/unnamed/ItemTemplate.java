/*
 * Holds the fields of one item template. copyTo overwrites every field of another template with
 * this one's values. The name string is shared by reference, while the option values are copied
 * element by element into the other template's own array, so the two arrays stay separate.
 */
package unnamed;

/** An item template of message 25; options[5..7] are the strength, agility and intellect it asks. */
public final class ItemTemplate {
    public byte index;
    public String name;
    public byte type;
    public byte classId;
    public byte gender;
    public byte level;
    public byte upgrade;
    public short durability;
    public short[] options = new short[10];
    public int price;
    public byte iconId;
    public byte color;
    public byte grade;
    public int stat;

    public final void copyTo(ItemTemplate other) {
        other.index = index;
        other.name = name;
        other.type = type;
        other.classId = classId;
        other.gender = gender;
        other.level = level;
        other.upgrade = upgrade;
        other.durability = durability;
        // other.options must have at least options.length entries, or arraycopy throws.
        System.arraycopy(options, 0, other.options, 0, options.length);
        other.price = price;
        other.iconId = iconId;
        other.color = color;
        other.grade = grade;
        other.stat = stat;
    }
}
