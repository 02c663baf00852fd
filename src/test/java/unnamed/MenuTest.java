/*
 * Opens in-game menu entries through the harness and checks each one's panel tab, notice, dialog
 * or screen, closing each with key -7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Each entry of the in-game menu does what its code says. */
public class MenuTest {

    @Test
    public void panelEntriesOpenTheirTabs() throws Exception {
        GameWorld world = GameHarness.enter("An");
        // Entry 7 is left out here, as pkFriendsAndViewMode covers it; each entry pairs with the
        // tab at the same index, so entry 8 opens tab 6.
        int[] entries = {0, 1, 2, 3, 4, 5, 6, 8};
        int[] tabs = {11, 1, 4, 3, 2, 5, 7, 6};
        for (int i = 0; i < entries.length; i++) {
            GameHarness.menu(entries[i]);
            assertTrue(world.menuPanel.isOpen());
            assertFalse(MainMenu.instance.visible);
            assertEquals(tabs[i], GameHarness.tab());
            GameHarness.press(-7);
            assertFalse(world.menuPanel.isOpen());
        }
    }

    @Test
    public void pkFriendsAndViewMode() throws Exception {
        final GameWorld world = GameHarness.enter("An");
        GameHarness.menu(7);
        GameHarness.waitFor(new GameHarness.Condition() {
            public boolean holds() {
                return world.notice.equals("Đã bật đồ sát");
            }
        });
        // With friends listed, entry 9 opens the popup menu, whose first option leads to a confirm
        // dialog; with none, it shows the no-friends message.
        GameHarness.menu(9);
        assertTrue(GameState.popupMenu.menuOpen);
        GameHarness.press(-5);
        GameHarness.waitForDialog();
        GameHarness.press(-5);
        assertNull(GameState.activeDialog);
        world.player.friendIds.removeAllElements();
        GameHarness.menu(9);
        assertEquals("Chưa có bạn", GameHarness.dialogText());
        GameHarness.press(-5);
        int mode = world.viewMode;
        GameHarness.menu(13);
        // viewMode cycles through three values, so 2 wraps to 0.
        assertEquals((mode + 1) % 3, world.viewMode);
    }

    @Test
    public void mapsAndGuideOpenAndClose() throws Exception {
        GameHarness.enter("An");
        Screen[] screens = {WorldMap.instance, GameState.bigMap, GameState.guide};
        for (int i = 0; i < screens.length; i++) {
            // Entries 10, 11 and 12 open the world map, the big map and the guide as the active
            // dialog.
            GameHarness.menu(10 + i);
            assertSame(screens[i], GameState.activeDialog);
            GameHarness.press(-7);
            assertNull(GameState.activeDialog);
        }
        assertTrue(((String[]) GameHarness.field(GameState.guide, "lines")).length > 3);
    }
}
