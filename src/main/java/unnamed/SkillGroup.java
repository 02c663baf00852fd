package unnamed;

/**
 * The frames of one attack: Config.update plays them in state 2. The target is hit on the middle
 * frame, and the character goes back to standing after the last.
 */
public final class SkillGroup {

    private short[] frames;
    private int level;
    private int hits;

    public SkillGroup(short[] frames, int hits) {
        this.frames = frames;
        this.hits = hits;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    /** How many times the damage counts: skills of level 5 and up strike once more. */
    public final int getDamageFactor() {
        return level >= 5 ? hits + 1 : hits;
    }

    public final void update(Config c) {
        if (c.frameIndex >= frames.length) {
            c.frameIndex = 0;
            c.state = 0;
            return;
        }
        c.frame = frames[c.frameIndex];
        c.animFrame = c.frame;
        if (c.frameIndex == frames.length / 2 && c.target != null) {
            if (c.target instanceof Sprite) {
                ((Sprite) c.target).handleEvent(c);
            }
            GameState.world.showHit(c.target, c.attackKind == 1 ? "Trượt" : String.valueOf(c.lastDamage), c.attackKind == 2 ? 16711680 : 16776960);
        }
        c.frameIndex++;
    }
}
