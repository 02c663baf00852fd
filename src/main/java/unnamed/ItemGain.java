/*
 * Pairs an item id with a type and an amount.
 */
package unnamed;

public final class ItemGain {
    public short itemId;
    public byte type;
    public short amount;
}
