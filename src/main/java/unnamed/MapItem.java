package unnamed;

/** Something lying on the map (message 7). */
public final class MapItem {
    public short id;
    public byte kind;
    public short x;
    public short y;
    public int value;
    public byte level;
    public byte color;
}
