/*
 * Holds one monster death; drops starts as an empty array, not null.
 */
package unnamed;

public final class MonsterDie {
    public short monsterId;
    public short playerId;
    public byte type;
    public short exp;
    public byte bonus;
    public ItemDrop[] drops = new ItemDrop[0];
    public byte state;
}
