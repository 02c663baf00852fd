/*
 * Sends server messages and NPC choices through the harness and waits until the world shows their
 * effect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The server's dialogs, confirms, notices, chat, tickets, countdown, effects and the nick by SMS. */
public class MessagesTest {

    @Test
    public void confirmClosedWithoutAnswerSendsNothing() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        // Option 8 leads to a confirm dialog that marks the world busy; closing it with -7 clears
        // busy, and twenty frames show no quest was started.
        GameHarness.talk(8);
        GameHarness.waitForDialog();
        assertTrue(world.busy);
        GameHarness.press(-7);
        assertFalse(world.busy);
        GameHarness.frames(20);
        assertFalse(world.player.questActive);
    }

    @Test
    public void chatTicketCountdownAndEffect() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        // Message 27 carries a short and a UTF text; the notice must end with that text.
        Packet chat = new Packet((byte) 27);
        chat.writer().writeShort(7);
        chat.writer().writeUTF("Chào bạn");
        GameHarness.receive(chat);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.notice.endsWith("Chào bạn");
            }
        });
        // Option 10 shows a dialog and sets five remaining minutes; option 11 sets dailyResetTime,
        // effectIndex 20 and, a few frames later, effect 19.
        GameHarness.talk(10);
        GameHarness.waitForDialog();
        assertEquals(5, world.player.remainingMinutes);
        GameHarness.press(-5);
        GameHarness.talk(11);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.dailyResetTime > 0;
            }
        });
        assertEquals(20, Config.effectIndex);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.hasEffect(19);
            }
        });
        assertEquals("23 : 59", world.player.getResetCountdown());
    }

    @Test
    public void nickBySmsEndsUnpaid() throws Exception {
        GameHarness.enter("An");
        GameHarness.talk(9);
        GameHarness.waitForDialog();
        // Option 9 tries buying the nick by SMS; the message box may wrap, so its first two lines
        // are joined with a space before comparing.
        assertEquals("Không gửi được tin nhắn, chưa mua được nick.", ((String[]) GameHarness.field(GameState.activeDialog, "lines"))[0]
                + (((String[]) GameHarness.field(GameState.activeDialog, "lines")).length > 1 ? " " + ((String[]) GameHarness.field(GameState.activeDialog, "lines"))[1] : ""));
    }
}
