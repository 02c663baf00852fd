/*
 * Holds an item record's ids, kind, amount, price, level and color.
 */
package unnamed;

public final class ItemData {
    public short id;
    public short templateId;
    public byte kind;
    public short amount;
    public int price;
    public byte level;
    public byte color;
}
