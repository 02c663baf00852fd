package unnamed;

/** What a monster's attack does when its strike frame comes: its target shows the hit. */
public final class SkillHit {

    public byte skillId;
    public byte level;

    public SkillHit(byte skillId, byte level) {
        this.skillId = skillId;
        this.level = level;
    }

    public final void fire(Sprite source) {
        if (source.target != null) {
            GameState.world.showHit(source.target, String.valueOf(source.power), 16737894);
        }
    }
}
