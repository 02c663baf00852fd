/*
 * Holds the player's own character as plain public fields with no logic, and is handed to
 * GameHandler.onCharInfo.
 */
package unnamed;

/** The player's own character, as message 3 carries it. */
public final class CharInfo {
    public short id;
    public String name;
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    public byte level;
    public byte classId;
    public short strength;
    public short agility;
    public short vitality;
    public short intelligence;
    public short luck;
    public byte statPoints;
    public byte skillPoints;
    public short reputation;
    public short attack;
    public short defense;
    public short magicAttack;
    public short magicDefense;
    public short accuracy;
    public short evasion;
    public short critical;
    /**
     * Not allocated here, so it stays null until whoever fills the object assigns it.
     */
    public byte[] skillLevels;
    public short mapId;
    public byte gender;
}
