/*
 * Opens main-menu tabs through openTab and drives each one with key presses. The tests cover the
 * equipment tab's description bubble and the info tab's painted level, adding potential points
 * through the number dialog, and raising skill 0 and putting it on shortcut 7. They also use a
 * skill on a monster and work the party and quest tabs. Where no key press can produce the needed
 * state, a test feeds a packet straight to the client with GameHarness.receive. The tests share
 * static client state such as GameState.activeDialog, MainMenuPanel.dialog and
 * SpeechBubble.instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** Equipment, info, potential, skills, party and quest tabs. */
public class TabsTest {

    /**
     * Every test starts here: it enters as "An", opens the given menu entry, and forces focused to
     * 1 before any key press is made.
     */
    private static GameWorld openTab(int entry) throws Exception {
        GameWorld world = GameHarness.enter("An");
        GameHarness.menu(entry);
        world.menuPanel.focused = 1;
        return world;
    }

    @Test
    public void equipmentDescribesTheWornItemWithItsDetailsAndInfoPaints() throws Exception {
        final GameWorld world = openTab(4);
        // After three -2 presses the bubble must describe equipment element 0. The wait needs both
        // its details loaded and the bubble visible, because the bubble's first line is then
        // compared with the template name.
        GameHarness.press(-2);
        GameHarness.press(-2);
        GameHarness.press(-2);
        final InventoryItem body = (InventoryItem) world.player.equipment.elementAt(0);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return body.detailsLoaded && SpeechBubble.instance.visible;
            }
        });
        // Read by field name through GameHarness.field, so renaming lines in SpeechBubble breaks
        // this test.
        String[] lines = (String[]) GameHarness.field(SpeechBubble.instance, "lines");
        assertEquals(body.template.name, lines[0]);
        GameHarness.press(-7);
        GameHarness.menu(5);
        // Packet 32 carries the player's id, two zero bytes and the short 37. For a player at
        // level L the info tab must then paint the line "Level: L+37".
        Packet details = new Packet((byte) 32);
        details.writer().writeShort(world.player.id);
        details.writer().writeByte(0);
        details.writer().writeByte(0);
        details.writer().writeShort(37);
        GameHarness.receive(details);
        final StringBuffer shown = new StringBuffer();
        // This Graphics records the text of each drawString call, one line per call, so the test
        // can search what paint draws without a screen.
        world.paint(new Graphics() {
            public void drawString(String text, int x, int y, int anchor) {
                shown.append(text).append('\n');
            }
        });
        assertTrue(shown.toString().indexOf("Level: " + world.player.level + "+37\n") >= 0);
    }

    @Test
    public void potentialPointsAreAddedThroughTheNumberDialog() throws Exception {
        final GameWorld world = openTab(3);
        // Strength and body points are read first; the accepted entry of 2 must move exactly 2
        // points from bodyPoints to strength.
        final int strength = world.player.strength;
        final int points = world.player.bodyPoints;
        GameHarness.press(-5);
        assertSame(MainMenuPanel.dialog, GameState.activeDialog);
        // Typing 9 and then pressing -7 must close the number dialog; the next assertion checks
        // that no dialog is left active.
        GameHarness.type("9");
        GameHarness.press(-7);
        assertSame(null, GameState.activeDialog);
        GameHarness.press(-5);
        GameHarness.type("2");
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.strength == strength + 2 && world.player.bodyPoints == points - 2;
            }
        });
        // Confirming again without typing must bring up the refusal message checked below.
        GameHarness.press(-5);
        GameHarness.press(-6);
        GameHarness.waitForDialog();
        assertEquals("Số điểm không hợp lệ.", GameHarness.dialogText());
        GameHarness.press(-5);
        // With bodyPoints forced to 0, the same -5 must open a ConfirmDialog rather than the
        // number dialog it opened before.
        world.player.bodyPoints = 0;
        GameHarness.press(-5);
        assertTrue(GameState.activeDialog instanceof ConfirmDialog);
    }

    @Test
    public void skillPointIsAddedAndSkillPutOnShortcutSeven() throws Exception {
        final GameWorld world = openTab(2);
        // The level of skill 0 is read first; the -5, -2, -5 sequence must raise it by exactly
        // one.
        final int level = world.player.skillLevels[0];
        GameHarness.press(-5);
        GameHarness.press(-2);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.skillLevels[0] == level + 1;
            }
        });
        // Three more -5 presses put the skill on a shortcut; shortcuts[7] must then hold skill 0.
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.press(-5);
        assertEquals(0, world.shortcuts[7]);
    }

    @Test
    public void aSkillIsUsedOnTheNearestMonster() throws Exception {
        final GameWorld world = openTab(2);
        // The player is moved to (300, 260) before the skill is used. The test expects the skill
        // at index 4 to fire after four -4 presses, since lastHitTimes[4] must then be positive.
        GameHarness.placeAt(300, 260);
        for (int i = 0; i < 4; i++) {
            GameHarness.press(-4);
        }
        GameHarness.press(-5);
        GameHarness.press(-5);
        // Using the skill closes the menu and sets the player's target to a SkillEffect, the type
        // findMonster returns in WalkTest.
        assertFalse(world.menuPanel.isOpen());
        assertTrue(world.player.target instanceof SkillEffect);
        assertTrue(world.player.lastHitTimes[4] > 0);
        world.menuPanel.selectedIndex = 0;// the skill point test starts on skill 0
    }

    @Test
    public void leaderKicksAMemberLeavesAndTheQuestIsAbandoned() throws Exception {
        final GameWorld world = openTab(8);
        // The party starts with one member; two -5 presses must remove it, and the wait needs the
        // member list empty.
        assertEquals(1, world.player.partyMembers.size());
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.partyMembers.size() == 0;
            }
        });
        // Re-creates a one-member party with packet 49, holding member 7, so the second pair of -5
        // presses has a member to act on. The wait then again needs the list empty.
        Packet party = new Packet((byte) 49);
        party.writer().writeShort(7);
        party.writer().writeByte(1);
        party.writer().writeShort(7);
        party.writer().writeUTF("Lan");
        party.writer().writeShort(5);
        GameHarness.receive(party);
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.partyMembers.size() == 0;
            }
        });
        GameHarness.press(-7);
        // Packet 51 opens with true, then carries three strings for the quest. After the quest tab
        // is opened, the first -6 and -7 must leave questActive set.
        Packet quest = new Packet((byte) 51);
        quest.writer().writeBoolean(true);
        quest.writer().writeByte(0);
        quest.writer().writeUTF("Diệt sói");
        quest.writer().writeUTF("Hãy diệt 3 con sói");
        quest.writer().writeUTF("100 xu");
        quest.writer().writeByte(0);
        GameHarness.receive(quest);
        GameHarness.menu(6);
        GameHarness.press(-6);
        GameHarness.press(-7);
        assertTrue(world.player.questActive);
        // Only this later pair of -6 presses abandons the quest; afterwards questActive is false
        // and TextData.questTitle is empty.
        GameHarness.press(-6);
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !world.player.questActive;
            }
        });
        assertFalse(TextData.questTitle.length() > 0);
    }
}
