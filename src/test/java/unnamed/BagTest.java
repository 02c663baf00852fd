/*
 * Each test opens the bag at a chosen cell with openBagAt and then drives play only through
 * pressed key codes and frames. GameHarness.waitFor blocks until player or world state shows that
 * the request took effect. The checks read the player's inventory, attributes, equipment and
 * shortcuts, the items on the map, and the speech bubble's fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bag describes what is under the cursor, uses, drops and puts potions on a shortcut key. */
public class BagTest {

    /**
     * Calls GameHarness.enter as "An", opens menu 1 and presses -2, then places the cursor by
     * writing gridCol and gridRow directly on the menu panel.
     */
    private static GameWorld openBagAt(int col, int row) throws Exception {
        GameWorld world = GameHarness.enter("An");
        GameHarness.menu(1);
        GameHarness.press(-2);
        GameHarness.setField(world.menuPanel, "gridCol", new Integer(col));
        GameHarness.setField(world.menuPanel, "gridRow", new Integer(row));
        return world;
    }

    @Test
    public void bubbleDescribesThePotionUnderTheCursor() throws Exception {
        final GameWorld world = openBagAt(0, 0);
        GameHarness.press(-4);
        GameHarness.press(-3);
        GameHarness.frames(10);
        assertTrue(SpeechBubble.instance.visible);
        String[] lines = (String[]) GameHarness.field(SpeechBubble.instance, "lines");
        // The first line must be the name of potion 1 and the second line the count held in
        // attributes[1], so cell (0, 0) shows that potion.
        assertEquals(GameAssets.potionNames[1], lines[0]);
        assertEquals("Số lượng: " + world.player.attributes[1], lines[1]);
        GameHarness.setField(world.menuPanel, "gridCol", new Integer(6));
        world.refreshMenu();
        // The stats show once the server's details of the item under the cursor arrive.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return ((InventoryItem) world.player.inventory.elementAt(0)).detailsLoaded;
            }
        });
        GameHarness.frames(2);
        assertTrue(((Boolean) GameHarness.field(SpeechBubble.instance, "hasStats")).booleanValue());
        for (int i = 0; i < 1000; i++) {
            SpeechBubble.instance.update();
        }
        GameHarness.setField(world.menuPanel, "gridCol", new Integer(0));
        world.refreshMenu();
        GameHarness.frames(2);
        assertTrue(SpeechBubble.instance.visible);
        // After moving back to column 0, the bubble must be visible again but without stats,
        // because a potion has none to show.
        assertFalse(((Boolean) GameHarness.field(SpeechBubble.instance, "hasStats")).booleanValue());
    }

    @Test
    public void usingAnItemWearsItAndDroppingPutsItOnTheGround() throws Exception {
        final GameWorld world = openBagAt(6, 0);
        // items is read before any press. Wearing must remove one entry, and dropping must remove
        // a second one and add one item on the map.
        final int items = world.player.inventory.size();
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // equipKind 3 together with one fewer entry marks the wear as done.
                return world.player.equipKind == 3 && world.player.inventory.size() == items - 1;
            }
        });
        final int onGround = world.mapItems.size();
        GameHarness.press(-5);
        GameHarness.press(-2);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.inventory.size() == items - 2 && world.mapItems.size() == onGround + 1;
            }
        });
    }

    @Test
    public void scarfIsWornAndTakenOff() throws Exception {
        final GameWorld world = openBagAt(2, 0);
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                // Three presses at column 2 must set scarfId to 14, and two presses in the
                // reopened bag must set it back to 0.
                return world.player.scarfId == 14;
            }
        });
        openBagAt(2, 0);
        GameHarness.press(-5);
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.scarfId == 0;
            }
        });
    }

    @Test
    public void potionOnShortcutKeyOneIsUsedFromTheWorld() throws Exception {
        final GameWorld world = openBagAt(0, 0);
        final int potions = world.player.attributes[1];
        GameHarness.press(-5);
        GameHarness.press(-2);
        GameHarness.press(-5);
        GameHarness.press(-5);
        // Four presses must put potion 1 on shortcut 1 before -7 and the digit '1' are pressed,
        // and then the count must fall by one.
        assertEquals(1, world.shortcuts[1]);
        GameHarness.press(-7);
        GameHarness.press('1');
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.attributes[1] == potions - 1;
            }
        });
        openBagAt(0, 0);
        GameHarness.press(-5);
        GameHarness.press(-5);
        // Three presses in the reopened bag use a second potion, so the count ends two below the
        // start.
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.attributes[1] == potions - 2;
            }
        });
    }
}
