package unnamed;

/** type 0 hit, 1 miss, 2 critical. */
public final class AttackResult {
    public short damage;
    public byte type;
    public int effect;
}
