package unnamed;

/** Message 21: stat points left and the ten stat values. */
public final class StatUpdate {
    public short id;
    public short points;
    public short[] values = new short[10];
    public byte level;
}
