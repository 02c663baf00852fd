/*
 * Covers the NPC's storage and imbue panels. The deposit test moves an item from the inventory to
 * storage and back, then injects a storage-list packet. It checks that the stored item gets its
 * grade without changing the shared template in table 0. The imbue test selects an item and a
 * material that counts as a gem, confirms, and checks the upgrade and the spent material.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Storage deposits and withdraws; imbue places an item and materials and confirms. */
public class StorageImbueTest {

    @Test
    public void depositThenWithdraw() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.talk(3);
        GameHarness.waitForPanel();
        assertEquals(9, GameHarness.tab());
        final int stored = world.player.storage.size();
        final int items = world.player.inventory.size();
        // The first grid cell holds an inventory item; the wait needs storage up by one and
        // inventory down by one at the same time.
        GameHarness.cursor("equipCol", 0, "equipRow", 0);
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.storage.size() == stored + 1 && world.player.inventory.size() == items - 1;
            }
        });
        // Pressing -6 at column 3 brings the item back, which the wait confirms by both sizes
        // returning to their starting values.
        GameHarness.cursor("equipCol", 3, "equipRow", 0);
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.player.storage.size() == stored && world.player.inventory.size() == items;
            }
        });
        ItemTemplate shared = ((ItemTemplate[]) GameAssets.templateTables.elementAt(0))[0];
        int grade = shared.grade;
        Packet list = new Packet((byte) 23);
        // The byte body is sent unchanged; the test checks only its effect: the first stored item
        // reports template grade 3, while template 0 of table 0 keeps the grade read before.
        list.writer().write(new byte[]{2, 1, 0, 0, 99, 0, 3, 0, 0, 50, 0, 50});
        GameHarness.receive(list);
        assertEquals(3, ((InventoryItem) world.player.storage.elementAt(0)).template.grade);
        assertEquals(grade, shared.grade);
        GameHarness.press(-7);
    }

    @Test
    public void imbueWithAGemRaisesTheItem() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.talk(4);
        GameHarness.waitForPanel();
        assertEquals(10, GameHarness.tab());
        final InventoryItem item = (InventoryItem) world.player.inventory.elementAt(0);
        GameHarness.press(-5);
        assertEquals(item, world.player.selectedItem);
        assertNotNull(MainMenuPanel.avatarImage);
        // Sets the panel's index field by name to one past the inventory size. The next -5 then
        // lands beyond the item entries, and the assertions after it see one placed material that
        // counts as a gem.
        GameHarness.setField(world.menuPanel, "index", new Integer(world.player.inventory.size() + 1));
        GameHarness.press(-5);
        assertEquals(1, world.player.imbueMaterials.size());
        assertTrue(world.player.hasImbueGem());
        final int upgrade = item.upgrade;
        final int materials = world.player.materials.size();
        // Two -6 presses confirm the imbue. The wait needs the upgrade up by exactly one, the
        // placed materials cleared and one owned material spent.
        GameHarness.press(-6);
        GameHarness.press(-6);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return item.upgrade == upgrade + 1 && world.player.imbueMaterials.size() == 0 && world.player.materials.size() == materials - 1;
            }
        });
        // Selecting twice more after the imbue places a material again, so the panel must accept a
        // second round.
        GameHarness.press(-5);
        GameHarness.press(-5);
        assertEquals(1, world.player.imbueMaterials.size());
        GameHarness.press(-7);
    }
}
