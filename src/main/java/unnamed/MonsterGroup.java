package unnamed;

/** One monster group of message 80: template, place and level of each member. */
public final class MonsterGroup {
    public int[] templateIds;
    public int[] xs;
    public int[] ys;
    public int[] levels;
}
