/*
 * Enters the world as "An" and checks the state right after: the name, a starting x of 240, five
 * monsters, a loaded first template table, and all four look layers set (none is -1).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Type a name, connect, pick a character, see the map with the player. */
public class StartTest {

    @Test
    public void nameAndCharacterEnterTheWorld() throws Exception {
        GameWorld world = GameHarness.enter("An");
        assertEquals("An", world.player.getName());
        assertEquals(240, world.player.posX);
        assertEquals(5, world.monsters.size());
        assertNotNull(GameAssets.templateTables.elementAt(0));
        assertTrue(world.player.bodyLayer != -1 && world.player.legLayer != -1 && world.player.hairLayer != -1 && world.player.mountLayer != -1);
    }
}
