/*
 * Works three shops through keys and cursor fields, reading money from attributes[0] and gold for
 * the potion shop. Bought entries are charged at once but reach the bag or materials only when the
 * panel closes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shop, the material shop and the potion shop of the second currency. */
public class ShopTest {

    @Test
    public void buyReturnSellThenClosingSendsThePurchases() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.talk(1);
        GameHarness.waitForPanel();
        assertEquals(13, world.shopItems.size());
        final int money = world.player.attributes[0];
        final int items = world.player.inventory.size();
        for (int i = 1; i < 10; i++) {
            // Shop cells run six to a row, so cell i + 3 sits at column (i + 3) % 6; for i = 9,
            // cell 12 is column 0, row 2.
            GameHarness.cursor("itemCol", (i + 3) % 6, "itemRow", (i + 3) / 6);
            // With actionTimer at 1, one frame later the bubble starts with that potion's name.
            world.menuPanel.actionTimer = 1;
            GameHarness.frames(1);
            assertTrue(GameHarness.bubbleText().startsWith(GameAssets.potionNames[i]));
        }
        // Key -5, then -6, then -5 buys the cell; the first costs 100, and the two further buys
        // bring the total to 270.
        GameHarness.cursor("itemCol", 0, "itemRow", 0);
        GameHarness.press(-5);
        GameHarness.press(-6);
        GameHarness.press(-5);
        assertEquals(money - 100, world.player.attributes[0]);
        GameHarness.cursor("itemCol", 1, "itemRow", 0);
        GameHarness.press(-5);
        GameHarness.press(-6);
        GameHarness.press(-5);
        GameHarness.cursor("itemCol", 5, "itemRow", 0);
        GameHarness.press(-5);
        assertEquals(money - 270, world.player.attributes[0]);
        world.menuPanel.focused = 0;
        // Key -4 with focus on the tab row moves to tab 1, the grid tab.
        GameHarness.press(-4);
        assertEquals(1, GameHarness.tab());
        // The grid is seven wide, so index 23 would be column 2, row 3; lastCell passes four
        // leading cells, consumables, materials and the original bag items, then one more.
        int lastCell = 4 + world.player.consumables.size() + world.player.materials.size() + items + 1;
        GameHarness.cursor("gridCol", lastCell % 7, "gridRow", lastCell / 7);
        GameHarness.press(-5);
        GameHarness.press(-6);
        // Returning that entry gives back 150, from 270 spent down to 120.
        assertEquals(money - 120, world.player.attributes[0]);
        // Two cells back is an original bag item; selling it removes it at once and pays 900 / 5 =
        // 180.
        GameHarness.cursor("gridCol", (lastCell - 2) % 7, "gridRow", (lastCell - 2) / 7);
        GameHarness.press(-5);
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.inventory.size() == items - 1;
            }
        });
        assertEquals(money - 120 + 900 / 5, world.player.attributes[0]);
        GameHarness.press(-7);
        assertFalse(world.menuPanel.isOpen());
        // Closing delivers the kept purchases: the bag returns to its first size and attributes[2]
        // reads 1, with money unchanged.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return GameState.activeDialog == null && world.player.inventory.size() == items && world.player.attributes[2] == 1;
            }
        });
        assertEquals(money - 120 + 900 / 5, world.player.attributes[0]);
    }

    @Test
    public void materialBoughtInTheMaterialShopArrivesOnClose() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.talk(2);
        GameHarness.waitForPanel();
        // Option 2 opens the material shop with altInventory set; the bought material waits in
        // returnItems until close, costs 50 and the flag is cleared.
        assertTrue(MainMenuPanel.altInventory);
        final int materials = world.player.materials.size();
        final int money = world.player.attributes[0];
        GameHarness.cursor("itemCol", 0, "itemRow", 0);
        GameHarness.press(-5);
        GameHarness.press(-6);
        GameHarness.press(-5);
        assertEquals(1, world.menuPanel.returnItems.size());
        GameHarness.press(-7);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.materials.size() == materials + 1;
            }
        });
        assertEquals(money - 50, world.player.attributes[0]);
        assertFalse(MainMenuPanel.altInventory);
    }

    @Test
    public void potionShopSpendsTheSecondCurrency() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.menu(0);
        assertEquals(11, GameHarness.tab());
        final int gold = world.player.gold;
        final int held = world.player.consumables.size();
        // Key -5 buys a consumable for 5 gold; with gold at 0 the same press is refused with a
        // dialog.
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.gold == gold - 5 && world.player.consumables.size() == held + 1;
            }
        });
        GameState.activeDialog = null;
        world.player.gold = 0;
        GameHarness.press(-5);
        assertEquals("Không đủ lượng.", GameHarness.dialogText());
    }
}
