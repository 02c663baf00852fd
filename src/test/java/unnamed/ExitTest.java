/*
 * Enters the world, picks in-game menu entry 14 and checks the emulator no longer reports the
 * game's MIDlet as current.
 */
package unnamed;

import static org.junit.Assert.assertNotSame;

import game.GameMidlet;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu's last entry ends the game. */
public class ExitTest {

    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        GameHarness.enter("An");
        GameHarness.menu(14);
        assertNotSame(GameMidlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
