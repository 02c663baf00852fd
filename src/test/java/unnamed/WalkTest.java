/*
 * Checks movement and other actors on the map. Holding -4 moves the player right until its
 * position meets the target and state returns to 0. Walking from (250, 250) collects the coin
 * worth 10. Player 7 and the first monster are then watched as they appear, move and leave. The
 * last test waits on each change in turn, so every step must show up while the test is waiting for
 * it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Arrow keys walk; another player and the monsters appear, move and leave. */
public class WalkTest {

    @Test
    public void arrowKeysWalkThePlayer() throws Exception {
        GameWorld world = GameHarness.enter("An");
        int x = world.player.posX;
        // Holding -4 must set facing to 3 at once. Ten frames later posX must have grown, posX
        // must have reached targetX, and state must be back to 0.
        GameHarness.hold(-4, 4);
        assertEquals(3, world.player.facing);
        GameHarness.frames(10);
        assertTrue(world.player.posX > x);
        assertEquals(world.player.targetX, world.player.posX);
        assertEquals(0, world.player.state);
    }

    @Test
    public void walkingOverTheCoinPicksItUp() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        final int money = world.player.attributes[0];
        // From (250, 250), a hold of -4 with 2 must reach the coin; the wait needs no map items
        // left and money up by exactly 10.
        GameHarness.placeAt(250, 250);
        GameHarness.hold(-4, 2);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.mapItems.size() == 0 && world.player.attributes[0] == money + 10;
            }
        });
    }

    @Test
    public void anotherPlayerAppearsMovesAndLeaves() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.findPlayer(7) != null && "Lan".equals(world.findPlayer(7).name);
            }
        });
        // The player object is kept so later waits can watch its fields: a changed targetX shows a
        // move, state 2 is awaited next, and then findPlayer must no longer find id 7.
        final Config other = world.findPlayer(7);
        final int x = other.targetX;
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return other.targetX != x;
            }
        });
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return other.state == 2;
            }
        });
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.findPlayer(7) == null;
            }
        });
        // The monster with MONSTER_BASE_ID must move on its own first. Packet 68 with its id must
        // then remove it, so findMonster returns null.
        final SkillEffect monster = world.findMonster(GameWorld.MONSTER_BASE_ID);
        final int monsterX = monster.posX;
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return monster.posX != monsterX;
            }
        });
        Packet leave = new Packet((byte) 68);
        leave.writer().writeShort(monster.id);
        GameHarness.receive(leave);
        assertNull(world.findMonster(GameWorld.MONSTER_BASE_ID));
    }
}
