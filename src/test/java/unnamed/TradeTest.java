/*
 * Runs a trade with player 7 from request to end. acceptTrade starts it through talk(7) and
 * accepts. It waits until trading is on with one partner item offered, then checks that the item's
 * description shows durability 50/50. The first test offers the first inventory item and confirms
 * the swap. The second injects a received-item packet and then closes the trade.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The other player asks to trade; accept, offer an item, confirm; or cancel. */
public class TradeTest {

    private static void acceptTrade(final GameWorld world) throws Exception {
        GameHarness.talk(7);
        GameHarness.waitForDialog();
        // Pressing -6 on the request dialog accepts it. The wait needs both isTrading and the
        // single partner item, so the tab check runs only once the trade panel is filled.
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.isTrading && world.player.partnerOffer.size() == 1;
            }
        });
        assertEquals(8, GameHarness.tab());
        assertTrue(((InventoryItem) world.player.partnerOffer.elementAt(0)).getDescription(false).contains("Độ bền: 50/50"));
    }

    @Test
    public void offeredItemIsSwappedForThePartnersOnConfirm() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        acceptTrade(world);
        final InventoryItem offered = (InventoryItem) world.player.inventory.elementAt(0);
        // The partner item's id is kept because, after the swap, the test looks for it in the
        // inventory by id.
        final short received = ((InventoryItem) world.player.partnerOffer.elementAt(0)).id;
        // Four -2 presses and then -5 select the item to offer; the wait needs offered in
        // tradeOffer before the trade is confirmed.
        for (int i = 0; i < 4; i++) {
            GameHarness.press(-2);
        }
        GameHarness.press(-5);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.tradeOffer.contains(offered);
            }
        });
        // Pressing -6 confirms. The menu must close at once, while isTrading clears only later,
        // hence the wait.
        GameHarness.press(-6);
        assertFalse(world.menuPanel.isOpen());
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return !world.player.isTrading;
            }
        });
        assertFalse(world.player.inventory.contains(offered));
        // got ORs every comparison, so the received id counts wherever it sits in the inventory.
        boolean got = false;
        for (int i = 0; i < world.player.inventory.size(); i++) {
            got |= ((InventoryItem) world.player.inventory.elementAt(i)).id == received;
        }
        assertTrue(got);
    }

    @Test
    public void closingTheTradeCancelsIt() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        acceptTrade(world);
        ItemTemplate shared = ((ItemTemplate[]) GameAssets.templateTables.elementAt(0))[0];
        int grade = shared.grade;
        // Packet 18 carries the player's id and an item body sent unchanged. The item it adds last
        // must report grade 3, while template 0 of table 0 keeps its grade.
        Packet received = new Packet((byte) 18);
        received.writer().writeShort(world.player.id);
        received.writer().write(new byte[]{0, 0, 0, 0, 99, 0, 3, 0, 0, 50, 0, 50});
        GameHarness.receive(received);
        assertEquals(3, ((InventoryItem) world.player.inventory.lastElement()).template.grade);
        assertEquals(grade, shared.grade);
        world.player.inventory.removeAllElements();
        for (int i = 0; i < 4; i++) {
            GameHarness.press(-2);
        }
        GameHarness.press(-3);
        GameHarness.press(-5);
        // Sets index 3 and tab 0 directly before pressing -7; isTrading must be false immediately
        // after that press, with no wait.
        GameHarness.cursor("index", 3, "tab", 0);
        GameHarness.press(-7);
        assertFalse(world.player.isTrading);
        // Closing leaves a dialog, which is cleared by hand. A second talk(7) must then bring up a
        // dialog while the speech bubble stays hidden.
        GameHarness.waitForDialog();
        GameState.activeDialog = null;
        GameHarness.talk(7);
        GameHarness.waitForDialog();
        assertFalse(SpeechBubble.instance.visible);
        GameHarness.press(-7);
    }
}
