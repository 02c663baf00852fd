/*
 * Drives the client through the NPC's stall options. The first test lists the first inventory item
 * at a typed price of 50 and then takes it off again. The second test buys the single item on
 * another player's stall. Neither test asserts straight after a key press: each polls with waitFor
 * until model fields such as item.locked and the bag and inventory sizes show the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** List an item in the own stall at a price and take it off; buy from another's stall. */
public class StallTest {

    @Test
    public void listAtATypedPriceThenUnlist() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.talk(5);
        GameHarness.waitForPanel();
        assertEquals(12, GameHarness.tab());
        // The item is captured before the cursor moves so the later waits can watch its locked
        // flag; locked turning true is the test's sign that the listing took.
        final InventoryItem item = (InventoryItem) world.player.inventory.elementAt(0);
        GameHarness.cursor("equipCol", 0, "equipRow", 0);
        GameHarness.press(-6);
        GameHarness.type("50");
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return item.locked;
            }
        });
        // Clears whatever dialog is active so the assertNull after the next -5 press checks only
        // dialogs that press opens.
        GameState.activeDialog = null;
        assertTrue(world.menuPanel.bagItems.contains(item));
        GameHarness.cursor("gridCol", 0, "gridRow", 0);
        GameHarness.press(-5);
        // Pressing -5 on the listed grid item must open no dialog; the unlisting comes from the
        // following -6, and the wait for !item.locked confirms it.
        assertNull(GameState.activeDialog);
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !item.locked;
            }
        });
    }

    @Test
    public void buyingFromAnotherPlayersStall() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.talk(6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.menuPanel.isOpen() && world.menuPanel.bagItems.size() == 1;
            }
        });
        assertEquals(13, GameHarness.tab());
        // The money attribute is read before buying so that a drop of exactly 250 can be asserted
        // afterwards.
        final int money = world.player.attributes[0];
        final int items = world.player.inventory.size();
        final InventoryItem sale = (InventoryItem) world.menuPanel.bagItems.elementAt(0);
        GameHarness.cursor("gridCol", 0, "gridRow", 0);
        GameHarness.press(-5);
        // Both conditions are needed: the wait ends only once the stall's bag is empty and the
        // inventory has grown by exactly one.
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.menuPanel.bagItems.size() == 0 && world.player.inventory.size() == items + 1;
            }
        });
        assertEquals(money - 250, world.player.attributes[0]);
        assertEquals(sale.id, ((InventoryItem) world.player.inventory.lastElement()).id);
        // Checks that the purchase left the shared template table alone: template 5 of table 0
        // still has price 400, not the 250 paid at the stall.
        assertEquals(400, ((ItemTemplate[]) GameAssets.templateTables.elementAt(0))[5].price);
        assertTrue(world.menuPanel.isOpen());
    }
}
