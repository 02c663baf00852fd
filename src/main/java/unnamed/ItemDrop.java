/*
 * Holds one drop's type, class, id and map coordinates.
 */
package unnamed;

public final class ItemDrop {
    public byte type;
    public byte classId;
    public short id;
    public short x;
    public short y;
}
