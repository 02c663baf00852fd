/*
 * Calls Config's rule methods directly on new objects after starting the harness.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules the game rests on: the player's counts and progress, and damage. */
public class RulesTest {

    @Test
    public void bagIsFullPastFortyTwoAndQuestRowsStopAtTheirCount() throws Exception {
        GameHarness.start();
        Config player = new Config();
        // Forty bag items and one material are not yet full; one consumable more makes the bag
        // full.
        for (int i = 0; i < 40; i++) {
            player.inventory.addElement(new InventoryItem());
        }
        player.attributes[3] = 2;
        player.attributes[0] = 500;
        player.materials.addElement(new Equipment());
        assertFalse(player.isInventoryFull());
        player.consumables.addElement(new Consumable());
        assertTrue(player.isInventoryFull());

        // The row's first two values act as monster 4 and a count of 2: no progress while the
        // quest is inactive, two kills count, a third returns false and the text stays "2/2".
        player.questTable = new int[][]{{4, 2, 0, 0}};
        player.questType = 0;
        assertFalse(player.addKillProgress(4));
        player.questActive = true;
        assertTrue(player.addKillProgress(4));
        assertTrue(player.addKillProgress(4));
        assertFalse(player.addKillProgress(4));
        assertEquals("2/2", player.progressText);
        assertFalse(player.addCollectProgress(0));
    }

    @Test
    public void skillsNeverMissAndDamageOverTimeNeverKills() throws Exception {
        GameHarness.start();
        Config player = new Config();
        player.attack = 10;
        player.level = 1;
        // Accuracy -1000 against a level 99 monster makes the basic attack type 1, while skill 41
        // still lands with at least 4 damage.
        player.accuracy = -1000;
        player.skillLevels = new byte[8];
        Sprite monster = new Sprite();
        monster.defense = 50;
        monster.level = 99;
        AttackResult basic = player.calcAttack(monster, (byte) 0);
        assertEquals(1, basic.type);
        AttackResult skill = player.calcAttack(monster, (byte) 41);
        assertTrue(skill.type != 1 && skill.damage >= 4);

        player.hp = 5;
        // Decay 10 on 5 hp with an elapsed timer leaves hp at 1, not 0, and clears decay.
        player.decay = 10;
        player.duration = 1;
        player.timestamp = 0L;
        player.tickTimers();
        assertEquals(1, player.hp);
        assertEquals(0, player.decay);
    }
}
