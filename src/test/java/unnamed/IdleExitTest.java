/*
 * Checks that the idle timeout goes by the player's own lastMoveTime only.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import game.GameMidlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ten minutes without moving closes the game; a minute less, or another character's ten, does not. */
public class IdleExitTest {

    @Test
    public void tenMinutesWithoutMovingEndsTheMidlet() throws Exception {
        GameWorld world = GameHarness.enter("An");
        // 540000 ms is nine minutes, and the other Config is one ms past ten minutes in
        // world.players; two frames must leave the MIDlet running.
        world.player.lastMoveTime = System.currentTimeMillis() - 540000L;
        Config other = new Config();
        other.lastMoveTime = System.currentTimeMillis() - 600001L;
        world.players.addElement(other);
        GameHarness.frames(2);
        assertSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
        // One ms past 600000 on the player ends it in a single frame.
        world.player.lastMoveTime = System.currentTimeMillis() - 600001L;
        GameHarness.frames(1);
        assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
