/*
 * Sets bag, money, materials and trade state by hand, presses the panel keys and checks the
 * refusal text, often the speech bubble's. The harness keeps one game running for every test, so
 * each test resets what it changed. shop() talks to the NPC only while shopItems is still empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks the trading tabs and the bag make before anything is sent. */
public class PanelRulesTest {

    private static GameWorld shop() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        // An empty list means the shop was never opened in this run; once filled, open(0, true)
        // reopens it directly.
        if (world.shopItems.size() == 0) {
            GameHarness.talk(1);
            GameHarness.waitFor(new GameHarness.Condition() {
                public boolean holds() {
                    return world.menuPanel.isOpen();
                }
            });
        }
        world.menuPanel.open(0, true);
        return world;
    }

    @Test
    public void shopRefusesWithoutMoneyWithAFullBagAndPastNinetyNinePotions() throws Exception {
        GameWorld world = shop();
        int money = world.player.attributes[0];
        // 50 is below the first cell's price (buying it costs 100 in ShopTest), so the purchase is
        // refused.
        world.player.attributes[0] = 50;
        GameHarness.cursor("itemCol", 0, "itemRow", 0);
        GameHarness.press(-5);
        assertEquals("Hết tiền", GameHarness.bubbleText());
        world.player.attributes[0] = money;
        // Forty copies of the first item fill the bag; the same cell is then refused with the
        // full-bag bubble and no dialog.
        for (int i = 0; i < 40; i++) {
            world.player.inventory.addElement(world.player.inventory.elementAt(0));
        }
        GameHarness.press(-5);
        assertEquals("Hành trang đã đầy Client", GameHarness.bubbleText());
        assertNull(GameState.activeDialog);
        // With attributes[1] at 99, the potion in column 4 hits its cap, and money stays as
        // restored since nothing was charged.
        world.player.attributes[1] = 99;
        GameHarness.cursor("itemCol", 4, "itemRow", 0);
        GameHarness.press(-5);
        assertEquals("MAX: 99", GameHarness.bubbleText());
        assertEquals(money, world.player.attributes[0]);
        // Puts back the count, cuts the bag to three entries and closes the panel for later tests.
        world.player.attributes[1] = 5;
        world.player.inventory.setSize(3);
        world.menuPanel.close();
    }

    @Test
    public void itemsForAnotherGenderClassOrHigherLevelAreNotUsed() throws Exception {
        GameWorld world = GameHarness.enter("An");
        // Each check changes one template field: gender 2 gives the female-only message, classId 2
        // the class message, a level one above the player's the level message.
        InventoryItem item = new InventoryItem();
        item.template = new ItemTemplate();
        item.template.classId = -1;
        item.template.gender = 2;
        MainMenuPanel.useItem(item);
        assertEquals("Không thể dùng vì không vật phẩm này chỉ dành cho nữ.", GameHarness.dialogText());
        item.template.gender = 0;
        item.template.classId = 2;
        MainMenuPanel.useItem(item);
        assertTrue(GameHarness.dialogText().endsWith("Pháp sư."));
        item.template.classId = -1;
        item.template.level = (byte) (world.player.level + 1);
        MainMenuPanel.useItem(item);
        assertEquals("Bạn phải đạt cấp " + (world.player.level + 1) + " để có thể dùng.", GameHarness.dialogText());
        GameState.activeDialog = null;
    }

    @Test
    public void imbueTakesOneItemOneInsuranceOneGemAndNeedsAGem() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        Equipment insurance = (Equipment) GameAssets.itemGroups.elementAt(0);
        Equipment gem = (Equipment) GameAssets.itemGroups.elementAt(1);
        world.player.materials.removeAllElements();
        world.player.materials.addElement(insurance);
        // A second insurance with another id; materials follow the bag's entries in the panel, so
        // the first sits at index items.
        Equipment secondInsurance = new Equipment();
        secondInsurance.id = 5;
        secondInsurance.type = 2;
        world.player.materials.addElement(secondInsurance);
        world.player.materials.addElement(gem);
        world.player.materials.addElement(GameAssets.itemGroups.elementAt(2));
        world.menuPanel.open(10, false);
        world.menuPanel.focused = 1;
        world.menuPanel.tab = 4;
        int items = world.player.inventory.size();
        // Picks the item at index 0; a second one at index 1 is refused with the no-room message.
        GameHarness.press(-5);
        world.menuPanel.index = 1;
        GameHarness.press(-5);
        assertEquals("Không còn chỗ.", GameHarness.dialogText());
        GameHarness.press(-5);
        world.menuPanel.index = items;
        GameHarness.press(-5);
        // Key -6 with only insurance placed is refused because no gem is set.
        GameHarness.press(-6);
        assertEquals("Chưa đặt ngọc", GameHarness.dialogText());
        GameHarness.press(-5);
        world.menuPanel.index = items + 1;
        GameHarness.press(-5);
        // Only one kind of insurance and one gem are taken, leaving two imbue materials.
        assertEquals("Chỉ có thể sử dụng 1 loại bảo hiểm cho 1 lần luyện.", GameHarness.dialogText());
        GameHarness.press(-5);
        world.menuPanel.index = items + 2;
        GameHarness.press(-5);
        world.menuPanel.index = items + 3;
        GameHarness.press(-5);
        assertEquals("Không thể sử dụng 2 loại ngọc cho 1 lần luyện.", GameHarness.dialogText());
        GameHarness.press(-5);
        assertEquals(2, world.player.imbueMaterials.size());
        GameHarness.press(-6);
        assertTrue(GameHarness.dialogText().startsWith("Bạn phải mất 0 xu"));
        // Two -7 presses clear both the selected item and the imbue materials.
        GameHarness.press(-7);
        GameHarness.press(-7);
        assertNull(world.player.selectedItem);
        assertEquals(0, world.player.imbueMaterials.size());
    }

    @Test
    public void tradeOffersAtMostTwelveItems() throws Exception {
        GameWorld world = GameHarness.enter("An");
        world.menuPanel.open(8, false);
        world.menuPanel.focused = 1;
        world.menuPanel.tab = 4;
        // Twelve offered items fill the trade; adding one more is refused.
        for (int i = 0; i < 12; i++) {
            world.player.tradeOffer.addElement(new InventoryItem());
        }
        GameHarness.press(-5);
        assertEquals("Không thể thêm.", GameHarness.dialogText());
        world.player.tradeOffer.removeAllElements();
        GameState.activeDialog = null;
        world.menuPanel.close();
    }
}
