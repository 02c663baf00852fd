package unnamed;

/** A character on the map, as message 5 carries it; x and y come from the last known place. */
public final class CharStats {
    public short id;
    public String name;
    public short level;
    public short mapId;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMana;
    public byte classId;
    public byte gender;
    public byte[] equipTypes = new byte[4];
    public short[] equipIds = new short[4];
    public short clanId;
    public byte clanRank;
    public short titleId;
    public byte pkState;
    public byte hidden;
    public short x;
    public short y;
    public int mountLayer = -1;
    public int speed;
    public int reputation;
    public byte[] slotIds = new byte[7];
    public short[] slotTimers = new short[7];
    public int badgeCount;
    public int badge;
    public short defense;
    public int element;
}
