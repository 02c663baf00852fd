package unnamed;

/** One character of the account list (message 13). */
public final class CharEntry {
    public int id;
    public String name;
    public byte classId;
    public byte[] partTypes;
    public byte[] partIds;
    public short level;
    public byte gender;
    public short mapId;
}
