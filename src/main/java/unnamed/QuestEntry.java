package unnamed;

/** A party member as the party tab lists it. */
public final class QuestEntry {
    public short id;
    public String name;
    public int level;
}
