package unnamed;

/**
 * Skill tables by [class][skill][level]: effect values (damage or effect percent), cooldowns in
 * ms, highest levels, required character levels and per-class values all come with message 35;
 * names and actions ship with the client.
 */
public final class SkillTable {

    public static short[][][] effectValues = new short[5][8][10];
    public static short[][][] scaledValues = new short[5][8][10];
    public static short[][] maxLevels = new short[5][8];
    public static int[][][] requirements = new int[5][8][10];
    public static short[][] classValues = new short[5][10];
    public static String[][] skillNames;
    /** [class][skill - 4]: what a usable skill does; -1 marks a passive one. */
    public static byte[][] skillActions;
    private static short[][] attackFrames = {{4, 4, 5, 5, 6, 6}, {4, 5, 5, 6, 6, 6, 4}};

    static {
        Static.regClass(41);
        initStatics();
    }

    public static void initStatics() {
        String[] names = {"Đánh thường", "Nội lực", "Thân pháp", "Hộ thể", "Tuyệt kỹ", "Liên hoàn", "Phong ấn", "Hồi sinh"};
        skillNames = new String[][]{names, names, names, names, names};
        skillActions = new byte[][]{{0, -1}, {0, 1}, {0, 1, 2, -1}, {0, -1}, {0, 1}};
    }

    public static SkillHit find(byte skillId, byte level) {
        return new SkillHit(skillId, level);
    }

    /** Skills 4 and up play the longer frames and hit twice. */
    public static SkillGroup getSkillGroup(int index, int classId) {
        return index >= 4 ? new SkillGroup(attackFrames[1], 2) : new SkillGroup(attackFrames[0], 1);
    }

    public static long getCooldown(int index, int classId, int level) {
        return scaledValues[classId][index][level];
    }

    /** The basic attack is 100%; a skill with no value yet is too. */
    public static int getDamagePercent(int index, int level, int classId) {
        int percent = index == 0 ? 100 : effectValues[classId][index][level];
        return percent <= 0 ? 100 : percent;
    }
}
