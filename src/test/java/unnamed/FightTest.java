/*
 * Drives two fights frame by frame through the harness. The first takes a quest from the popup
 * menu, attacks the third wolf until it dies, and checks the drop, the quest count and the
 * player's lost hp. The second lets a monster kill the player and revives through the confirm
 * dialog. It then replays a death message and waits out the countdown instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Attack a monster until it dies and drops; the quest counts the kill; the player's death. */
public class FightTest {

    @Test
    public void attackingAWolfKillsItWithADropAndQuestProgress() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.hold(-1, 6);
        GameHarness.frames(6);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameState.popupMenu.menuOpen;
            }
        });
        // Seven presses of -2 move the popup's selection from the first option to the eighth.
        for (int i = 0; i < 7; i++) {
            GameHarness.press(-2);
        }
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameState.activeDialog == GameState.confirmDialog;
            }
        });
        // Key -6 accepts the confirm dialog; the quest is only active once the server's answer has
        // been handled.
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.questActive;
            }
        });
        // The third wolf: Lan strikes the monsters nearest her first, and this one is the farthest.
        GameHarness.placeAt(280, 285);
        final SkillEffect wolf = world.findMonster(GameWorld.MONSTER_BASE_ID + 2);
        final int items = world.player.inventory.size();
        // At most six attacks, ending early when the wolf's targetValue reaches 0; each one waits
        // for state 0 before the next press.
        for (int hits = 0; hits < 6 && wolf.targetValue > 0; hits++) {
            GameHarness.press(-5);
            assertEquals(2, world.player.state);
            // As in the window, the answer (message 30) is in before the attack's hit frame.
            Thread.sleep(300);
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return world.player.state == 0;
                }
            });
        }
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.findMonster(GameWorld.MONSTER_BASE_ID + 2) == null;
            }
        });
        assertEquals(items + 1, world.player.inventory.size());
        assertEquals("1/3", world.player.progressText);
        assertTrue(world.player.hp < world.player.maxHp);
    }

    @Test
    public void deathDialogReturnsToTheVillageOrWaitsForTheCountdown() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.placeAt(180, 165);
        // Each round waits until hp has dropped and the player is out of state 2, so a round ends
        // on the monster's blow; eight rounds cap the loop.
        for (int hits = 0; hits < 8 && world.player.hp > 0; hits++) {
            GameHarness.press(-5);
            final int hp = world.player.hp;
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return world.player.hp < hp && world.player.state != 2;
                }
            });
        }
        assertEquals(3, world.player.state);
        GameHarness.frames(45);
        assertEquals(GameState.confirmDialog, GameState.activeDialog);
        // Key -5 accepts the dialog and revives the player at full hp in the village, at x 240.
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.state == 0 && world.player.hp == world.player.maxHp;
            }
        });
        assertEquals(240, world.player.posX);

        // Message 33 carrying the player's id, byte 3 and two zero ints brings the death dialog
        // back after 45 frames.
        Packet death = new Packet((byte) 33);
        death.writer().writeShort(world.player.id);
        death.writer().writeByte(3);
        death.writer().writeInt(0);
        death.writer().writeInt(0);
        GameHarness.receive(death);
        GameHarness.frames(45);
        // Key -7 declines the return, so revival waits for the countdown, which the harness
        // shortens to one second through stub.reviveSeconds.
        GameHarness.press(-7);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.state == 0 && world.player.hp > 0;
            }
        });
    }
}
