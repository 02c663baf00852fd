/*
 * Runs a framed menu panel with fourteen modes, each with its own drawing and input handling:
 * shop, item grid, equipped slots, stats, skills, character sheet, party, quest, trade, storage,
 * imbuing, potion shop, stall and bag. After open, handleInput turns GameState key flags into
 * cursor moves, popups, dialogs and packets; update eases scrolling and counts down actionTimer;
 * paint draws the current mode. Input handlers, painters and describe methods each walk the same
 * row-major cell order to map a cursor cell to a list entry, so those walks must stay in step. A
 * cursor move arms actionTimer, and when it expires, update describes the item under the cursor.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuPanel {
   /**
    * Set by open and cleared by close; paint draws nothing and update skips the scroll easing
    * while it is false.
    */
   private boolean isOpen;
   /**
    * Selects both the branch paint draws and the branch handleInput runs, and indexes tabLabels,
    * so it must stay within 0 to 13.
    */
   private int mode;
   /**
    * Lower bound of the inclusive range that the header keys cycle mode through; open sets it to 0
    * in sell mode and to 1 otherwise.
    */
   private int minMode;
   /**
    * Upper bound of that range, 1 in sell mode and 7 otherwise, so modes 8 to 13 are entered only
    * through open's argument, and cycling from one of them lands back inside the range.
    */
   private int maxMode;
   private static String[] tabLabels;
   /**
    * Number of vertical scroll channels; each array below has one slot per channel: 0 for the item
    * and bag grids, 1 for the shop grid, 2 for the character sheet, 3 for the party list and 4 for
    * the quest text.
    */
   private int panelCount;
   /**
    * Position each channel eases toward; input handlers clamp it to 0..scrollMax before storing
    * it, and updateScroll never clamps.
    */
   private int[] targetScroll;
   private int[] scroll;
   /**
    * Holds only a remainder between frames: updateScroll keeps the low four bits, so the eased
    * position advances in sixteenths of a pixel.
    */
   private int[] scrollVelocity;
   private int[] scrollStep;
   /**
    * Largest scroll offset per channel; the painters divide by it to place the scrollbar thumb.
    * The quest tab clamps against maxScrollY instead of slot 4.
    */
   private int[] scrollMax;
   /**
    * Bottom-left label for modes that paint does not override; open changes it in sell mode, the
    * header keys flip it between tabs, and close restores the default.
    */
   String actionLabel = "Chọn";
   private String closeLabel = "Đóng";
   /**
    * Entries shown in the mode 13 grid and in the right half of the mode 12 stall grid;
    * handleBagInput sends the id of the entry under the cursor.
    */
   public Vector bagItems = new Vector();
   /**
    * Chosen by open; in mode 1 selection sells instead of using, item descriptions include resale
    * prices, and key 13 flushes the queued purchases to the server.
    */
   private boolean sellMode;
   /**
    * Screen position of the panel's top-left corner, recomputed on every paint; mode 0 input
    * reuses the last painted value to place speech bubbles over grid cells.
    */
   private int originX;
   private int originY;
   /**
    * Horizontal scroll of the skill icon strip in mode 4; eased inside paintSkillPoints toward
    * slotScrollTargetX, which handleInput sets.
    */
   private int slotScrollX = 0;
   private int slotScrollTargetX = 0;
   private int slotScrollStep = 0;
   private int slotScrollVelocity;
   /**
    * Vertical scroll of the skill description text in mode 4, moved in 12-pixel steps (one text
    * line) by the row keys.
    */
   private int descScrollY = 0;
   private int descScrollTargetY = 0;
   private int descScrollStep = 0;
   private int descScrollVelocity;
   /**
    * Baseline y of each of the six stat values drawn in mode 3.
    */
   private static int[] statRowY;
   /**
    * Highlighted stat row in mode 3, kept within 0 to 4 by handleInput; the highlight bar sits at
    * statRow * 19 + 47.
    */
   int statRow;
   /**
    * Set by any cursor move in handleInput; at the end of that call it hides the speech bubble and
    * restarts actionTimer, so descriptions wait until the cursor rests.
    */
   private boolean needsRedraw = false;
   /**
    * Skill under the cursor in mode 4, wrapped over 0..skillCount()-1 by the column keys.
    */
   int selectedIndex;
   boolean needsUpdate = false;
   /**
    * Pixel x of each equipped slot, indexed [column][row]: column 0 at 6 and column 1 at 105.
    */
   private int[][] slotX;
   /**
    * Pixel y of each equipped slot; rows sit 21 pixels apart starting at 32.
    */
   private int[][] slotY;
   /**
    * Equipment cursor column, wrapped between 0 and 1.
    */
   private int cursorCol;
   /**
    * Equipment cursor row, clamped to 0..4; moving up past row 0 hands focus back to the header.
    */
   private int cursorRow;
   /**
    * Two columns of five slots filled by setSlots and read by paintEquipment and by the mode 2
    * description in update.
    */
   private InventoryItem[][] equippedSlots;
   /**
    * 0 sends keys to the header, where the column keys change mode; 1 sends them into the panel
    * body. The title bar colour, cursor blink and highlights follow it.
    */
   int focused = 0;
   /**
    * Frames left before update shows the description under the cursor; handleInput sets it to 10
    * after a move and mode 0 sets it to 2 after a potion purchase.
    */
   int actionTimer = 0;
   /**
    * Column of the seven-wide grid used by modes 1 and 13, wrapped over 0..6.
    */
   private int gridCol;
   private int gridRow;
   /**
    * Rows the seven-wide grid cursor may reach; with 5 rows visible this gives scrollMax[0] = 18 *
    * (7 - 5) = 36.
    */
   private int gridRows;
   /**
    * Party list cursor, clamped to 0..partyMembers.size()-1; it is -1 when the list is empty.
    */
   int memberIndex;
   /**
    * Column of the six-wide grid in modes 9 and 12; columns 0 to 2 map to the player's inventory
    * and 3 to 5 to storage or bagItems.
    */
   private int equipCol;
   private int equipRow;
   /**
    * Scroll target for the mode 9 and 12 grids, eased by their painters rather than by
    * updateScroll.
    */
   private int equipScrollTarget;
   private int equipScroll;
   /**
    * Shop cursor column in mode 0, wrapped over the six columns.
    */
   private int itemCol;
   private int itemRow;
   /**
    * Rows in the mode 0 shop grid; paint pads the grid with empty cells up to this many rows.
    */
   private int itemRowCount;
   /**
    * Strip position remembered when the trade cursor leaves tab 4 for tab 3 and restored when it
    * comes back.
    */
   private int savedIndex;
   /**
    * Column cursor shared by modes 8, 10 and 11; in tab 4 of modes 8 and 10 it indexes the
    * scrolling strip instead of a grid column.
    */
   int index;
   /**
    * Row cursor for modes 8 and 11, 0 to 4; row 4 in modes 8 and 10 is the scrolling strip.
    */
   int tab;
   /**
    * Whether the inventory item under the trade cursor is in the player's tradeOffer; it switches
    * the middle label between its two texts.
    */
   private boolean tradeSelected;
   /**
    * In mode 10, whether the strip cell under the cursor is the chosen item or an already chosen
    * material; it drives the middle label and is flipped on each toggle.
    */
   private boolean tradeOffered;
   /**
    * Locked state of the inventory item under the mode 12 cursor; it switches the bottom-left
    * label and the action key 12 takes.
    */
   private boolean isListed;
   /**
    * Large picture of the item chosen for imbuing, drawn centred by paintImbue; cleared when the
    * item is deselected or the imbue panel is closed.
    */
   static Image avatarImage;
   /**
    * Cost quoted in the imbue confirmation prompt; this class only reads it.
    */
   public short trainCost;
   /**
    * Potions bought this session, indexed like attributes; recreated by open with Config.slotCount
    * entries and turned into ShopRequest entries when key 13 closes the panel.
    */
   public int[] purchaseCounts;
   /**
    * Kind 3 shop items bought this session; shown after the inventory in the item grid and sent
    * one request each on close.
    */
   public Vector pendingItems;
   /**
    * Materials bought in the alternate shop; counted toward the 42-cell capacity and sent with
    * sendMaterialPurchase on close, then emptied.
    */
   public Vector returnItems;
   /**
    * Emptied by open; created by initStatics and dropped by clearStatics.
    */
   public static Vector pendingSlots;
   /**
    * When true, shopItems holds Equipment materials instead of InventoryItem entries, which
    * changes how mode 0 draws, describes and buys; closing in sell mode resets it.
    */
   public static boolean altInventory;
   /**
    * Per-frame step and remainder for easing equipScroll, mirroring the scroll arrays.
    */
   private int equipScrollDelta;
   private int equipScrollVelocity;
   /**
    * Horizontal offset of the item strip in modes 8 and 10, eased toward hScrollTarget inside
    * paintTrade and paintImbue and clamped at 0 there.
    */
   int hScroll;
   int hScrollTarget;
   private int hScrollStep;
   private int hScrollVelocity;
   /**
    * Maps an attribute index to an icon row in the potion sheet; the row is shifted left 4 to get
    * a 16-pixel sheet offset.
    */
   private static byte[] itemTiers;
   /**
    * Scroll limit for the quest text, set only by updateScrollRange.
    */
   private int maxScrollY;
   /**
    * Stall coordinates written as single bytes into packets 92 and 95, so only their low 8 bits
    * are sent.
    */
   public int stallX;
   public int stallY;
   public int stallId;
   /**
    * Set to -1 by close and initStatics and to 0 by clearStatics.
    */
   public static int pendingIndex;
   public static byte shopClass;
   /**
    * Dialog most recently built by createNumberDialog; handleInput and handleEquipInput install it
    * as GameState.activeDialog right after building it.
    */
   static OptionDialog dialog;

   /**
    * Fixes the slot layout, allocates the five scroll channels and their limits; per-session state
    * such as purchaseCounts is created later by open.
    */
   public MainMenuPanel() {
      this.slotX = new int[][]{{6, 6, 6, 6, 6}, {105, 105, 105, 105, 105}};
      this.slotY = new int[][]{{32, 53, 74, 95, 116}, {32, 53, 74, 95, 116}};
      // Filled only by setSlots; every slot starts empty.
      this.equippedSlots = new InventoryItem[2][5];
      this.gridRows = 7;
      this.equipScroll = 0;
      this.itemRowCount = 15;
      this.tradeOffered = false;
      this.isListed = false;
      this.trainCost = 0;
      this.returnItems = new Vector();
      this.hScroll = 0;
      this.hScrollTarget = 0;
      this.hScrollStep = 0;
      this.maxScrollY = 0;
      this.panelCount = 5;
      this.targetScroll = new int[this.panelCount];
      this.scroll = new int[this.panelCount];
      this.scrollVelocity = new int[this.panelCount];
      this.scrollStep = new int[this.panelCount];
      this.scrollMax = new int[this.panelCount];
      // Each row is 18 pixels and five rows fit the view, so the limit is 18 * (rows - 5): 36 for
      // the 7-row item grid and 180 for the 15-row shop grid.
      this.scrollMax[0] = 18 * (this.gridRows - 5);
      this.scrollMax[1] = 18 * (this.itemRowCount - 5);
      this.scrollMax[2] = 50;
      this.scrollMax[3] = 72;
      this.scrollMax[4] = 50;
   }

   /**
    * Counts wrapped lines at width 100 for the quest title, description and, when present, reward,
    * then allows 18 pixels per line beyond the first four. Example: 2 + 5 + 1 = 8 lines gives 18 *
    * 4 = 72.
    */
   public final void updateScrollRange() {
      int titleLines = TextRenderer.titleFont.wrap(TextData.questTitle, 100).length;
      int descLines = TextRenderer.textFont.wrap(TextData.questDescription, 100).length;
      int totalLines = titleLines + descLines;
      // The reward is optional here, so a null reward adds no lines.
      if(TextData.questReward != null) {
         totalLines += TextRenderer.textFont.wrap(TextData.questReward, 100).length;
      }

      this.maxScrollY = 18 * (totalLines - 4);
      // Text that fits in four lines gives a negative value, so the limit is floored at 0;
      // paintQuests also guards against a zero limit before dividing.
      if(this.maxScrollY < 0) {
         this.maxScrollY = 0;
      }

   }

   /**
    * Starts a session: resets the strip and trade cursors, allocates fresh purchase and pending
    * lists, and fixes the mode range. Other cursors such as gridRow or itemRow keep their last
    * values.
    */
   public final void open(int mode, boolean sell) {
      this.hScroll = 0;
      this.hScrollTarget = 0;
      this.hScrollStep = 0;
      this.hScrollVelocity = 0;
      this.savedIndex = 0;
      this.tradeSelected = false;
      this.index = 0;
      this.tab = 0;
      this.sellMode = sell;
      this.purchaseCounts = new int[Config.slotCount];
      this.pendingItems = new Vector();
      this.isOpen = true;
      // A mode of -1 keeps the previous mode, so reopening returns to the last tab.
      if(mode != -1) {
         this.mode = mode;
      }

      // Sell mode ignores the mode argument and limits cycling to tabs 0 and 1, starting on the
      // shop grid.
      if(sell) {
         this.minMode = 0;
         this.maxMode = 1;
         this.mode = 0;
         this.actionLabel = "Mua";
      } else {
         this.minMode = 1;
         this.maxMode = 7;
         // Tab 0 lies outside the range 1 to 7, so a leftover 0 from a sell session is moved to 1;
         // for example, open(-1, false) after a shop visit lands on the item grid.
         if(this.mode == 0) {
            this.mode = 1;
         }
      }

      // pendingSlots is created by initStatics and nulled by clearStatics, so initStatics must run again
      // before open after clearStatics.
      pendingSlots.removeAllElements();
   }

   /**
    * Only resets flags and labels; sending queued purchases and closing trade or imbue state is
    * done by the key 13 branch of handleInput, which calls this first.
    */
   public final void close() {
      this.isOpen = false;
      this.actionLabel = "Chọn";
      this.closeLabel = "Đóng";
      pendingIndex = -1;
   }

   public final boolean isOpen() {
      return this.isOpen;
   }

   /**
    * Translates to a panel origin 64 pixels left of and 77 above the screen centre, draws the
    * frame and title bar, then the body of the current mode, and finally resets translation and
    * clip to draw the bottom labels in screen coordinates.
    */
   public final void paint(Graphics g) {
      if(this.isOpen) {
         this.originX = GameState.centerX - 64;
         this.originY = GameState.centerY - 77;
         g.translate(this.originX, this.originY);
         GameAssets.drawFrame(g, -10, -10);
         g.drawImage(GameAssets.titleIcon, 5, 9, 20);
         g.setColor(7961465);
         g.fillRect(21, 9, 88, 16);
         g.fillRect(20, 10, 90, 14);
         // The title bar takes a different fill when the header holds focus.
         g.setColor(this.focused == 0?30611:2368548);
         g.fillRect(21, 10, 88, 14);
         TextRenderer.titleFont.drawString(g, tabLabels[this.mode], 67, 10, 2);
         GameAssets.drawTabArrows(g, 67, -10);
         switch(this.mode) {
         // Shop grid: money at the bottom, then a scrollbar whose 12-pixel thumb sits at scroll *
         // 78 / limit, so scroll 90 of 180 puts it at 39 and scroll 180 at 78, the bottom of a
         // 91-pixel track.
         case 0:
            g.translate(98, 129);
            TextRenderer.numberFonts[0].drawString(g, GameState.world.player.attributes[0] + "xu", 0, 0, 2);
            g.translate(-98, -129);
            g.translate(108, 30);
            int iCol = 0;
            int iRow = 0;
            int thumbY = this.scroll[1] * 78 / this.scrollMax[1];
            g.setColor(1743238);
            g.fillRect(18, 0, 4, 93);
            g.setColor(5189377);
            g.fillRect(19, 1, 2, 91);
            g.setColor(16094086);
            g.fillRect(19, thumbY, 2, 12);
            g.translate(-108, -30);
            g.setColor(16711680);
            g.translate(9, 30);
            // The clip shows 110 by 90 pixels, five 18-pixel rows; translating by the negative
            // scroll moves the rows under it.
            g.setClip(0, 0, 110, 90);
            g.translate(0, -this.scroll[1]);

            // Cells run six to a row, 18 pixels apart; the cursor cell blinks, visible when
            // frameCount % 10 is 4 to 9, six frames out of ten, and only while focused.
            for(int i = 0; i < GameState.world.shopItems.size(); ++i) {
               if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.itemCol && iRow == this.itemRow) {
                  g.setColor(10595790);
                  g.fillRect(iCol * 18, iRow * 18, 18, 18);
               }

               // Kind 3 items take their icon row from the template and kind 4 from itemTiers via
               // potionIndex; other kinds get only the slot frame. Shifting left 4 turns an icon
               // row into a 16-pixel sheet offset.
               if(!altInventory) {
                  InventoryItem shopItem = (InventoryItem)GameState.world.shopItems.elementAt(i);
                  byte kind = shopItem.kind;
                  if(kind == 3) {
                     g.drawRegion(GameAssets.itemIcons, 0, shopItem.template.iconId << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                  } else if(kind == 4) {
                     g.drawRegion(GameAssets.potionIcons, 0, itemTiers[shopItem.potionIndex] << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                  }
               } else {
                  Equipment shopMaterial = (Equipment)GameState.world.shopItems.elementAt(i);
                  g.drawRegion(GameAssets.materialIcons, 0, shopMaterial.id << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
               }

               g.drawImage(GameAssets.slotImage, iCol * 18, iRow * 18, 0);
               ++iCol;
               if(iCol > 5) {
                  iCol = 0;
                  ++iRow;
               }
            }

            // Pads with empty frames until row 15 so the blinking cursor is still drawn on cells
            // past the last item.
            while(iRow < 15) {
               if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.itemCol && iRow == this.itemRow) {
                  g.setColor(10595790);
                  g.fillRect(iCol * 18, iRow * 18, 18, 18);
               }

               g.drawImage(GameAssets.slotImage, iCol * 18, iRow * 18, 0);
               ++iCol;
               if(iCol > 5) {
                  iCol = 0;
                  ++iRow;
               }
            }
            break;
         case 1:
            this.showInventory(g);
            break;
         case 2:
            this.paintEquipment(g);
            break;
         case 3:
            // Stats tab: the highlight bar steps 19 pixels per row from y 47; the six values are
            // drawn right-aligned at x 109 on the rows in statRowY.
            if(this.focused == 1) {
               g.setColor(7278866);
               g.fillRect(5, this.statRow * 19 + 47, 119, 18);
            }

            g.drawImage(GameAssets.panelImages[1], 64, 28, 17);
            TextRenderer.statFont.drawString(g, GameState.world.player.bodyPoints + "", 109, statRowY[0], 2);
            TextRenderer.statFont.drawString(g, GameState.world.player.strength + "", 109, statRowY[1], 2);
            TextRenderer.statFont.drawString(g, GameState.world.player.agility + "", 109, statRowY[2], 2);
            TextRenderer.statFont.drawString(g, GameState.world.player.vitality + "", 109, statRowY[3], 2);
            TextRenderer.statFont.drawString(g, GameState.world.player.intellect + "", 109, statRowY[4], 2);
            TextRenderer.statFont.drawString(g, GameState.world.player.spirit + "", 109, statRowY[5], 2);
            break;
         case 4:
            this.paintSkillPoints(g);
            break;
         case 5:
            if(GameState.world.player != null) {
               Config player = GameState.world.player;
               g.translate(110, 129);
               TextRenderer.numberFonts[0].drawString(g, player.attributes[0] + "$", 0, 0, 2);
               TextRenderer.numberFonts[1].drawString(g, player.gold + "l", -109, 0, 0);
               g.translate(-110, -129);
               g.translate(108, 30);
               int infoThumbY = this.scroll[2] * 78 / this.scrollMax[2];
               g.setColor(1743238);
               g.fillRect(17, 0, 4, 93);
               g.setColor(5189377);
               g.fillRect(18, 1, 2, 91);
               g.setColor(16094086);
               g.fillRect(18, infoThumbY, 2, 12);
               g.translate(-108, -30);
               g.setColor(11908533);
               g.drawRect(-2, 28, 132, 95);
               g.setColor(16711680);
               g.translate(-3, 30);
               g.setClip(1, 0, 110, 93);
               g.translate(0, -this.scroll[2]);
               TextRenderer.textFont.drawString(g, "Nhân vật: " + player.name, 5, 1, 0);
               TextRenderer.textFont.drawString(g, "Level: " + player.level + "+" + player.levelPercent(), 5, 16, 0);
               TextRenderer.textFont.drawString(g, "HP: " + player.hp + "/" + player.maxHp, 5, 31, 0);
               TextRenderer.textFont.drawString(g, "MP: " + player.mp + "/" + player.maxMana, 5, 46, 0);
               TextRenderer.textFont.drawString(g, "Tấn công: " + player.getBaseAttack(), 5, 61, 0);
               TextRenderer.textFont.drawString(g, "Phòng thủ: " + player.defense, 5, 76, 0);
               TextRenderer.textFont.drawString(g, "Chính xác: " + player.accuracy, 5, 91, 0);
               TextRenderer.textFont.drawString(g, "Né tránh: " + player.evasion, 5, 106, 0);
               TextRenderer.textFont.drawString(g, "Chí mạng: " + player.critical, 5, 121, 0);
            }
            break;
         case 6:
            this.paintGroups(g);
            break;
         case 7:
            this.paintQuests(g);
            break;
         case 8:
            this.paintTrade(g);
            break;
         case 9:
            this.paintStorage(g);
            break;
         case 10:
            this.paintImbue(g);
            break;
         case 11:
            this.paintShopGrid(g);
            break;
         case 12:
            this.paintStall(g);
            break;
         case 13:
            this.paintBagPanel(g);
         }

         // Undoes whatever translation the mode painter left, so the labels below are placed in
         // screen coordinates.
         g.translate(-g.getTranslateX(), -g.getTranslateY());
         g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
         // Labels are hidden while a dialog is up. The bottom-left text depends on mode: in mode 9
         // it tells whether the cursor is in the left half (deposit) or right half (withdraw) of
         // the grid, and in mode 12 it follows isListed.
         if(GameState.activeDialog == null) {
            TextRenderer.softkeyFont.drawString(g, this.mode == 8?"Xong":(this.mode == 9?(this.equipCol < 3?"Gửi vào":"Lấy ra"):(this.mode == 10?"Đập":(this.mode == 12?(this.isListed?"Ngừng bán":"Bán"):(this.mode == 7?"Hủy":this.actionLabel)))), 5, GameState.screenHeight - Screen.softKeyBarHeight, 0);
            TextRenderer.softkeyFont.drawString(g, this.mode == 8?"Ngừng":this.closeLabel, GameState.screenWidth - 5, GameState.screenHeight - Screen.softKeyBarHeight, 1);
            // A middle label appears only when the cursor is on the strip (tab 4) in trade or
            // imbue mode, its text following tradeSelected or tradeOffered.
            if(this.tab == 4) {
               if(this.mode == 8) {
                  TextRenderer.softkeyFont.drawString(g, this.tradeSelected?"Hủy":"Giao dịch", GameState.centerX, GameState.screenHeight - Screen.softKeyBarHeight, 2);
               }

               if(this.mode == 10) {
                  TextRenderer.softkeyFont.drawString(g, this.tradeOffered?"Lấy ra":"Bỏ vào", GameState.centerX, GameState.screenHeight - Screen.softKeyBarHeight, 2);
               }
            }

         }
      }
   }

   /**
    * Skills tab: shows remaining points, an icon strip with levels, and for the selected skill a
    * title and wrapped description. Both scroll offsets are eased here, once per paint, by the
    * same quarter-of-the-gap rule as updateScroll.
    */
   private void paintSkillPoints(Graphics g) {
      TextRenderer.statFont.drawString(g, GameState.world.player.spellPoints + "", 110, 32, 2);
      TextRenderer.titleFont.drawString(g, "Điểm kỹ năng: ", 60, 27, 2);
      g.setColor(11908533);
      g.fillRect(-3, 40, 134, 1);
      g.fillRect(-3, 70, 134, 1);
      g.setClip(5, 43, 118, 26);
      // Moves a quarter of the remaining gap each frame, keeping sixteenths as a remainder; only
      // the lower bound needs a clamp because the target is already clamped by handleInput.
      if(this.slotScrollX != this.slotScrollTargetX) {
         this.slotScrollStep = this.slotScrollTargetX - this.slotScrollX << 2;
         this.slotScrollVelocity += this.slotScrollStep;
         this.slotScrollX += this.slotScrollVelocity >> 4;
         this.slotScrollVelocity &= 15;
         if(this.slotScrollX < 0) {
            this.slotScrollX = 0;
         }
      }

      if(this.descScrollY != this.descScrollTargetY) {
         this.descScrollStep = this.descScrollTargetY - this.descScrollY << 2;
         this.descScrollVelocity += this.descScrollStep;
         this.descScrollY += this.descScrollVelocity >> 4;
         this.descScrollVelocity &= 15;
         if(this.descScrollY < 0) {
            this.descScrollY = 0;
         }
      }

      if(this.focused == 1 && GameState.frameCount % 10 > 3) {
         g.setColor(14139920);
         // The selection box tracks the icon at 23 pixels per skill, shifted by the eased strip
         // scroll.
         g.drawRect(7 + this.selectedIndex * 23 - this.slotScrollX, 45, 21, 21);
      }

      for(int i = 0; i < GameState.world.player.skillCount(); ++i) {
         // Skill icons are 20-pixel cells: the column in the sheet is the skill index and the row
         // is the class id.
         g.drawRegion(GameAssets.skillIcons, i * 20, GameState.world.player.classId * 20, 20, 20, 0, 8 + i * 23 - this.slotScrollX, 46, 0);
         TextRenderer.numberFonts[1].drawString(g, GameState.world.player.skillLevels[i] + "", 15 + i * 23 - this.slotScrollX, 57, 1);
      }

      // Lifts the strip clip before drawing the description area.
      g.setClip(-10, -10, 1000, 1000);
      byte skill = (byte)this.selectedIndex;
      byte skillLevel = GameState.world.player.skillLevels[skill];
      byte classId = GameState.world.player.classId;
      // The description is shown only while the body has focus and the index names an existing
      // skill.
      if(this.focused == 1 && skill < GameState.world.player.skillCount()) {
         String skillTitle = SkillTable.skillNames[classId][skill];
         // Level 9 gets a different tag from lower levels, and level 0 gets no level tag at all.
         if(skillLevel == 9) {
            skillTitle = skillTitle + " MAX" + skillLevel;
         } else if(skillLevel > 0) {
            skillTitle = skillTitle + " lv " + skillLevel;
         }

         g.setClip(-10, 72, 144, 68);
         TextRenderer.titleFont.drawString(g, skillTitle, 0, 73 - this.descScrollY, 0);
         String[] descLines = GameState.world.player.skillDescription(this.selectedIndex);
         int descY = 87;

         for(int j = 0; j < descLines.length; ++j) {
            TextRenderer.textFont.drawString(g, descLines[j], 0, descY - this.descScrollY, 0);
            descY += 12;
         }

      }
   }

   /**
    * Handles one frame of keys in a fixed order: key 13 closes and flushes the session, then the
    * header keys at focus 0, then the branch for the current mode, then the redraw bookkeeping.
    * Each branch clears the keys it consumes so a later branch in the same call does not act on
    * the same press.
    */
   public final void handleInput() {
      boolean moved;
      // Key 13 closes from any mode. In sell mode it turns the session's purchases into server
      // requests: potions as one ShopRequest of kind 4 per index with its count, kind 3 items one
      // request each by icon id, or, in the alternate shop, the whole returnItems list.
      if(GameState.keyPressed[13]) {
         SpeechBubble.instance.hide();
         this.close();
         if(this.sellMode) {
            boolean sent;
            if(!altInventory) {
               Vector requests = new Vector();

               for(int i = 0; i < this.purchaseCounts.length; ++i) {
                  if(this.purchaseCounts[i] > 0) {
                     requests.addElement(new ShopRequest(4, i, this.purchaseCounts[i]));
                  }
               }

               for(int i = 0; i < this.pendingItems.size(); ++i) {
                  InventoryItem pending = (InventoryItem)this.pendingItems.elementAt(i);
                  requests.addElement(new ShopRequest(pending.kind, pending.template.iconId, 1));
               }

               // Nothing is sent when no potions or items were bought, and the waiting message is
               // then skipped too.
               if(requests.size() > 0) {
                  NetworkManager.getInstance().sendShopPurchase(requests);
                  sent = true;
               } else {
                  sent = false;
               }
            } else {
               NetworkManager.getInstance().sendMaterialPurchase(this.returnItems);
               this.returnItems.removeAllElements();
               altInventory = false;
               sent = true;
            }

            if(sent) {
               GameState.showWaiting("Xin chờ", true);
            }
         }

         // Leaving mode 8 cancels the trade, mode 9 sends packet 70, whose send errors are
         // ignored, and mode 10 clears the chosen material, item and picture.
         if(this.mode == 8) {
            GameState.world.network.cancelTrade(GameState.world.player.id);
            GameState.world.player.isTrading = false;
         }

         if(this.mode == 9) {
            Packet packet = new Packet((byte)70);

            try {
               GameState.world.network.connection.send(packet);
               packet.cleanup();
            } catch (Exception e) {
            }
         }

         if(this.mode == 10) {
            NetworkManager.getInstance().toggleImbueMaterial(-1);
            GameState.world.player.imbueMaterials.removeAllElements();
            GameState.world.player.selectedItem = null;
            avatarImage = null;
            this.tradeOffered = false;
         }

         // Session lists are emptied for every mode; shopItems is emptied as well, so a shop must
         // supply its items again before the next open.
         this.pendingItems.removeAllElements();
         GameState.world.shopItems.removeAllElements();
         GameState.clearKeyPressed();
      }

      // At focus 0 the row-down key moves into the panel body and the column keys change tab; each
      // clears the keys so the mode branch below does not also move a cursor.
      if(this.focused == 0) {
         if(GameState.keyPressed[8]) {
            GameState.clearKeyPressed();
            // Focus enters the party tab only when there is at least one member; otherwise
            // memberIndex would clamp to -1.
            if(this.mode != 6 || GameState.world.player.partyMembers.size() > 0) {
               this.focused = 1;
               this.needsRedraw = true;
            }
         }

         if(GameState.keyPressed[4]) {
            GameState.clearKeyPressed();
            // Column keys wrap within minMode..maxMode; for example, in the range 1 to 7, going
            // left from 1 gives 7.
            --this.mode;
            if(this.mode < this.minMode) {
               this.mode = this.maxMode;
            }

            // In sell mode the bottom-left label follows the tab: one text on the shop grid and
            // another on the item grid.
            if(this.sellMode) {
               if(this.mode == 0) {
                  this.actionLabel = "Mua";
               } else {
                  this.actionLabel = "Bán";
               }
            }

            this.needsRedraw = true;
         }

         if(GameState.keyPressed[6]) {
            GameState.clearKeyPressed();
            ++this.mode;
            if(this.mode > this.maxMode) {
               this.mode = this.minMode;
            }

            if(this.sellMode) {
               if(this.mode == 0) {
                  this.actionLabel = "Mua";
               } else {
                  this.actionLabel = "Bán";
               }
            }

            this.needsRedraw = true;
         }
      }

      switch(this.mode) {
      // Shop grid cursor: up past row 0 returns focus to the header, down stops at row 14, and
      // columns wrap over 0 to 5.
      case 0:
         moved = false;
         if(GameState.keyPressed[2]) {
            GameState.clearKeyPressed();
            --this.itemRow;
            if(this.itemRow < 0) {
               this.itemRow = 0;
               this.focused = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[8]) {
            GameState.clearKeyPressed();
            ++this.itemRow;
            if(this.itemRow >= this.itemRowCount) {
               this.itemRow = this.itemRowCount - 1;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[4]) {
            GameState.clearKeyPressed();
            --this.itemCol;
            if(this.itemCol < 0) {
               this.itemCol = 5;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[6]) {
            GameState.clearKeyPressed();
            ++this.itemCol;
            if(this.itemCol >= 6) {
               this.itemCol = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         // Keys 5 and 12 both select; they are cleared one by one rather than with
         // clearKeyPressed.
         if(GameState.keyPressed[5] || GameState.keyPressed[12]) {
            GameState.keyPressed[5] = false;
            GameState.keyPressed[12] = false;
            // Row-major index into shopItems; row 2, column 3 gives 15, and cells past the end of
            // the list are ignored.
            int slotIndex = this.itemRow * 6 + this.itemCol;
            if(slotIndex < GameState.world.shopItems.size()) {
               // Places the speech bubble over the chosen cell on screen: the panel origin plus
               // the grid offset, minus the current scroll.
               int xCoord = this.itemCol * 18 + 1 + this.originX;
               int yCoord = this.itemRow * 18 - this.scroll[1] + 30 + this.originY;
               if(!altInventory) {
                  InventoryItem item = (InventoryItem)GameState.world.shopItems.elementAt(slotIndex);
                  // Potions are capped at 99, counting what the player holds plus what was bought
                  // this session; holding 95 and having bought 4 more gives 99, which refuses the
                  // next one.
                  if(item.kind == 4) {
                     if(this.purchaseCounts[item.potionIndex] + GameState.world.player.attributes[item.potionIndex] >= 99) {
                        SpeechBubble.instance.showAt(xCoord, yCoord, "MAX: 99");
                     } else {
                        short price = GameAssets.potionInfo[item.potionIndex].price;
                        if(price > GameState.world.player.attributes[0]) {
                           SpeechBubble.instance.showAt(xCoord, yCoord, "Hết tiền");
                        } else {
                           // Money in attributes[0] is taken locally at once. The purchase itself
                           // only reaches the server as a ShopRequest when key 13 closes the
                           // panel.
                           GameState.world.player.attributes[0] -= price;
                           ++this.purchaseCounts[item.potionIndex];
                           this.actionTimer = 2;
                        }
                     }
                  } else if(item.kind == 3) {
                     // Capacity is 42 cells, counting pending buys, returned materials, inventory,
                     // potion slots and consumables; when it is reached, the counts are printed
                     // and the purchase refused.
                     if(this.pendingItems.size() + this.returnItems.size() + GameState.world.player.inventory.size() + GameState.world.player.potionSlotCount() + GameState.world.player.consumables.size() >= 42) {
                        System.out.println(this.pendingItems.size() + " | " + this.returnItems.size() + " | " + GameState.world.player.inventory.size() + " | " + GameState.world.player.potionSlotCount() + " | " + GameState.world.player.consumables.size());
                        SpeechBubble.instance.showAt(xCoord, yCoord, "Hành trang đã đầy Client");
                     } else if(item.template.price > GameState.world.player.attributes[0]) {
                        SpeechBubble.instance.showAt(xCoord, yCoord, "Hết tiền");
                     } else {
                        SpeechBubble.instance.hide();
                        // Kind 3 items are bought through a confirmation dialog that runs
                        // BuyInventoryAction, rather than at once like potions.
                        GameState.showConfirm("Bạn có muốn mua " + item.template.name + ", Giá: " + item.template.price + "$ không?", new BuyInventoryAction(this, item));
                     }
                  }
               } else {
                  // The alternate shop holds materials, checked against a 42-cell capacity and the
                  // money in attributes[0] before a confirmation that runs BuyItemAction.
                  Equipment item = (Equipment)GameState.world.shopItems.elementAt(slotIndex);
                  if(this.returnItems.size() + GameState.world.player.materials.size() + GameState.world.player.inventory.size() + GameState.world.player.potionSlotCount() >= 42) {
                     SpeechBubble.instance.showAt(xCoord, yCoord, "Hành trang đã đầy");
                  } else if(item.price > GameState.world.player.attributes[0]) {
                     SpeechBubble.instance.showAt(xCoord, yCoord, "Hết tiền");
                  } else {
                     SpeechBubble.instance.hide();
                     GameState.showConfirm("Bạn có muốn mua " + item.name + ", Giá: " + item.price + "$ không?", new BuyItemAction(this, item));
                  }
               }
            }
         }

         // Keeps the cursor row about 40 pixels below the top of the view: row 5 gives 50, row 1
         // gives -22, clamped to 0, and row 14 gives 212, clamped to 180.
         if(moved) {
            this.targetScroll[1] = this.itemRow * 18 - 40;
            if(this.targetScroll[1] > this.scrollMax[1]) {
               this.targetScroll[1] = this.scrollMax[1];
            }

            if(this.targetScroll[1] < 0) {
               this.targetScroll[1] = 0;
            }
         }
         break;
      // Item grid: seven columns and gridRows rows; selection sells or uses depending on sellMode,
      // and the view follows the row on channel 0.
      case 1:
         moved = false;
         if(GameState.keyPressed[2]) {
            GameState.clearKeyPressed();
            --this.gridRow;
            if(this.gridRow < 0) {
               this.gridRow = 0;
               this.focused = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[8]) {
            GameState.clearKeyPressed();
            ++this.gridRow;
            if(this.gridRow >= this.gridRows) {
               this.gridRow = this.gridRows - 1;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[4]) {
            GameState.clearKeyPressed();
            --this.gridCol;
            if(this.gridCol < 0) {
               this.gridCol = 6;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[6]) {
            GameState.clearKeyPressed();
            ++this.gridCol;
            if(this.gridCol >= 7) {
               this.gridCol = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         // The cell under the cursor is resolved by walking the same cell order showInventory
         // draws.
         if(GameState.keyPressed[5] || GameState.keyPressed[12]) {
            GameState.keyPressed[5] = false;
            GameState.keyPressed[12] = false;
            if(this.sellMode) {
               this.sellSelectedItem();
            } else {
               this.useSelectedItem();
            }
         }

         if(moved) {
            this.targetScroll[0] = this.gridRow * 18 - 40;
            if(this.targetScroll[0] > this.scrollMax[0]) {
               this.targetScroll[0] = this.scrollMax[0];
            }

            if(this.targetScroll[0] < 0) {
               this.targetScroll[0] = 0;
            }
         }
         break;
      case 2:
         // Equipment moves only when the body has focus; columns wrap between the two slot columns
         // and rows stop at 0 and 4.
         if(this.focused == 1) {
            if(GameState.keyPressed[2]) {
               GameState.clearKeyPressed();
               --this.cursorRow;
               if(this.cursorRow < 0) {
                  this.cursorRow = 0;
                  this.focused = 0;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[8]) {
               GameState.clearKeyPressed();
               ++this.cursorRow;
               if(this.cursorRow > 4) {
                  this.cursorRow = 4;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[4]) {
               --this.cursorCol;
               GameState.clearKeyPressed();
               if(this.cursorCol < 0) {
                  this.cursorCol = 1;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[6]) {
               ++this.cursorCol;
               GameState.clearKeyPressed();
               if(this.cursorCol > 1) {
                  this.cursorCol = 0;
               }

               this.needsRedraw = true;
            }
         }
         break;
      case 3:
         // Stats keys are cleared singly; up past row 0 returns to the header and down stops at
         // row 4.
         if(GameState.keyPressed[2]) {
            GameState.keyPressed[2] = false;
            --this.statRow;
            if(this.statRow < 0) {
               this.statRow = 0;
               this.focused = 0;
            }
         }

         if(GameState.keyPressed[8]) {
            GameState.keyPressed[8] = false;
            ++this.statRow;
            if(this.statRow > 4) {
               this.statRow = 4;
            }
         }

         // Training needs points; otherwise it opens a number dialog whose entry goes to
         // TrainAction.
         if(GameState.keyPressed[5]) {
            GameState.keyPressed[5] = false;
            if(GameState.world.player.bodyPoints == 0) {
               GameState.showMessage("Đã hết điểm tiềm năng để cộng. Xin đánh lên level để có điểm tiềm năng.", false);
            } else {
               createNumberDialog(new TrainAction(this));
               GameState.activeDialog = dialog;
            }
         }
         break;
      case 4:
         // Up first scrolls the description back 12 pixels per press and returns focus to the
         // header only once it is at the top.
         if(GameState.keyPressed[2]) {
            GameState.keyPressed[2] = false;
            if(this.descScrollTargetY == 0) {
               this.focused = 0;
            } else {
               this.descScrollTargetY -= 12;
               if(this.descScrollTargetY < 0) {
                  this.descScrollTargetY = 0;
               }
            }
         }

         if(GameState.keyPressed[4]) {
            GameState.keyPressed[4] = false;
            --this.selectedIndex;
            if(this.selectedIndex < 0) {
               this.selectedIndex = GameState.world.player.skillCount() - 1;
            }

            // Centres the selection about 61 pixels from the strip's left edge, capped so the last
            // five icons fill the view. With 8 skills and index 6: 138 - 61 = 77, capped at (8 -
            // 5) * 23 = 69.
            this.slotScrollTargetX = this.selectedIndex * 23 - 61;
            if(this.slotScrollTargetX > (GameState.world.player.skillCount() - 5) * 23) {
               this.slotScrollTargetX = (GameState.world.player.skillCount() - 5) * 23;
            }

            if(this.slotScrollTargetX < 0) {
               this.slotScrollTargetX = 0;
            }
         }

         if(GameState.keyPressed[6]) {
            GameState.keyPressed[6] = false;
            ++this.selectedIndex;
            if(this.selectedIndex >= GameState.world.player.skillCount()) {
               this.selectedIndex = 0;
            }

            this.slotScrollTargetX = this.selectedIndex * 23 - 61;
            if(this.slotScrollTargetX > (GameState.world.player.skillCount() - 5) * 23) {
               this.slotScrollTargetX = (GameState.world.player.skillCount() - 5) * 23;
            }

            if(this.slotScrollTargetX < 0) {
               this.slotScrollTargetX = 0;
            }
         }

         // Down scrolls the description only for a learned skill, up to 12 pixels per line beyond
         // the first four; a 7-line description allows 36.
         if(GameState.keyPressed[8]) {
            GameState.keyPressed[8] = false;
            if(GameState.world.player.skillLevels[this.selectedIndex] > 0) {
               int maxScroll = (GameState.world.player.skillDescription(this.selectedIndex).length - 4) * 12;
               if(maxScroll < 0) {
                  maxScroll = 0;
               }

               if(this.descScrollTargetY < maxScroll) {
                  this.descScrollTargetY += 12;
               }
            }
         }

         if(GameState.keyPressed[5]) {
            GameState.keyPressed[5] = false;
            Vector skillMenu = new Vector();
            boolean passive = false;
            // For usable skills, index - 4 addresses the class's action table, since usable skills
            // start at index 4; an action of -1 marks the skill as passive and drops the first
            // menu entry.
            boolean useable = this.isUsableSkill();
            if(useable) {
               passive = SkillTable.skillActions[GameState.world.player.classId][this.selectedIndex - 4] == -1;
            }

            if(!passive) {
               // Usable skills get one entry text and the others another; both run UseSkillAction,
               // and the second entry is always offered.
               skillMenu.addElement(new MenuItem(useable?"Sử dụng":"Cho vào phím tắt", new UseSkillAction(this)));
            }

            skillMenu.addElement(new MenuItem("Cộng", new AddStatAction(this)));
            GameState.popupMenu.show(skillMenu, 2);
         }
         break;
      case 5:
         // The character sheet scrolls 10 pixels per frame while a row key is held; reaching the
         // top also returns focus to the header.
         if(GameState.keyHeld[2]) {
            this.targetScroll[2] -= 10;
            if(this.targetScroll[2] < 0) {
               this.targetScroll[2] = 0;
               GameState.clearKeyHeld();
               this.focused = 0;
            }
         }

         if(GameState.keyHeld[8]) {
            this.targetScroll[2] += 10;
            if(this.targetScroll[2] > this.scrollMax[2]) {
               this.targetScroll[2] = this.scrollMax[2];
               GameState.clearKeyHeld();
            }
         }

         // At focus 1 a column key drops focus to the header; at focus 0 the header branch has
         // already consumed it.
         if(GameState.keyPressed[4] || GameState.keyPressed[6]) {
            this.focused = 0;
         }
         break;
      case 6:
         // Party list cursor; rows are 32 pixels tall, matching paintGroups.
         moved = false;
         if(GameState.keyPressed[2]) {
            GameState.clearKeyPressed();
            --this.memberIndex;
            if(this.memberIndex < 0) {
               this.memberIndex = 0;
               this.focused = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[8]) {
            GameState.clearKeyPressed();
            ++this.memberIndex;
            if(this.memberIndex >= GameState.world.player.partyMembers.size()) {
               this.memberIndex = GameState.world.player.partyMembers.size() - 1;
            }

            this.needsRedraw = true;
            moved = true;
         }

         // The menu is built only while the body has focus and the party is not empty; the leader
         // (id equal to leaderId) gets two party-wide actions plus a close entry, while others get
         // a leave entry and a close entry.
         if(GameState.keyPressed[5] && this.focused != 0) {
            GameState.clearKeyPressed();
            if(GameState.world.player.partyMembers.size() > 0) {
               Config player = GameState.world.player;
               Vector menuItems = new Vector();
               if(player.id == player.leaderId) {
                  menuItems.addElement(new MenuItem("Đuổi", new SwapLeaderAction(this)));
                  menuItems.addElement(new MenuItem("Giải tán", new DisbandPartyAction(this)));
                  menuItems.addElement(new MenuItem("Đóng", new CloseMenuAction(this)));
               } else {
                  menuItems.addElement(new MenuItem("Rời nhóm", new LeavePartyAction(this)));
                  menuItems.addElement(new MenuItem("Đóng", new CloseGroupMenuAction(this)));
               }

               GameState.popupMenu.show(menuItems, 2);
            }
         }

         if(moved) {
            // Scrolls 32 pixels per member, less 40; member 3 gives 56, and the limit is 72.
            this.targetScroll[3] = (this.memberIndex << 5) - 40;
            if(this.targetScroll[3] > this.scrollMax[3]) {
               this.targetScroll[3] = this.scrollMax[3];
            }

            if(this.targetScroll[3] < 0) {
               this.targetScroll[3] = 0;
            }
         }
         break;
      case 7:
         // Key 12 asks for confirmation only when a quest is active, but is cleared either way.
         if(GameState.keyPressed[12]) {
            if(GameState.world.player.questActive) {
               GameState.showYesNo("Bạn thật sự muốn từ bỏ nhiệm vụ này?", new AbandonQuestAction(this), new DeclineAbandonAction(this));
            }

            GameState.keyPressed[12] = false;
         }

         if(GameState.keyHeld[2]) {
            this.targetScroll[4] -= 10;
            if(this.targetScroll[4] < 0) {
               this.targetScroll[4] = 0;
               GameState.clearKeyHeld();
               this.focused = 0;
            }
         }

         // Scrolling down stops at maxScrollY, which updateScrollRange computes from the wrapped
         // quest text.
         if(GameState.keyHeld[8]) {
            this.targetScroll[4] += 10;
            if(this.targetScroll[4] > this.maxScrollY) {
               this.targetScroll[4] = this.maxScrollY;
               GameState.clearKeyHeld();
            }
         }

         if(GameState.keyPressed[4] || GameState.keyPressed[6]) {
            this.focused = 0;
         }
         break;
      case 8:
         // Key 12 confirms the trade: the panel closes and a waiting screen runs
         // WaitForTradeAction.
         if(GameState.keyPressed[12]) {
            GameState.keyPressed[12] = false;
            this.close();
            SpeechBubble.instance.hide();
            GameState.world.network.confirmTrade(GameState.world.player.id);
            GameState.showWaitingAction("Xin chờ", new WaitForTradeAction(this));
         } else {
            if(GameState.keyPressed[4]) {
               GameState.clearKeyPressed();
               --this.index;
               // In tab 4 the index walks the inventory strip and wraps at its ends; an empty
               // inventory leaves it at 0. Other tabs wrap the index over the six offer columns.
               if(this.tab == 4) {
                  if(this.index < 0) {
                     this.index = GameState.world.player.inventory.size() - 1;
                     if(this.index < 0) {
                        this.index = 0;
                     }
                  }

                  // Keeps the cursor about two cells from the strip's left edge, capped at (size -
                  // 6) * 18. With 10 items and index 9: 162 - 36 = 126, capped at 72. With fewer
                  // than six items the cap is negative, and the painter clamps hScroll at 0.
                  this.hScrollTarget = this.index * 18 - 36;
                  if(this.hScrollTarget < 0) {
                     this.hScrollTarget = 0;
                  }

                  if(this.hScrollTarget > (GameState.world.player.inventory.size() - 6) * 18) {
                     this.hScrollTarget = (GameState.world.player.inventory.size() - 6) * 18;
                  }

                  // Recomputed after each move: true only when the item under the cursor is
                  // already in tradeOffer.
                  this.tradeSelected = this.index < GameState.world.player.inventory.size() && Config.indexOfEquip(GameState.world.player.tradeOffer, (InventoryItem)GameState.world.player.inventory.elementAt(this.index)) != -1;
               } else if(this.index < 0) {
                  this.index = 5;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[6]) {
               GameState.clearKeyPressed();
               ++this.index;
               if(this.tab == 4) {
                  if(this.index > GameState.world.player.inventory.size() - 1) {
                     this.index = 0;
                  }

                  this.hScrollTarget = this.index * 18 - 36;
                  if(this.hScrollTarget > (GameState.world.player.inventory.size() - 6) * 18) {
                     this.hScrollTarget = (GameState.world.player.inventory.size() - 6) * 18;
                  }

                  this.tradeSelected = this.index < GameState.world.player.inventory.size() && Config.indexOfEquip(GameState.world.player.tradeOffer, (InventoryItem)GameState.world.player.inventory.elementAt(this.index)) != -1;
               } else {
                  this.tradeSelected = false;
                  if(this.index > 5) {
                     this.index = 0;
                  }
               }

               this.needsRedraw = true;
            }

            // Rows 0 to 3 are the offer grids and row 4 is the strip. Leaving the strip saves the
            // strip index and caps the index at 5 for the grid; returning restores it.
            if(GameState.keyPressed[2]) {
               GameState.keyPressed[2] = false;
               --this.tab;
               if(this.tab < 0) {
                  this.tab = 0;
               }

               if(this.tab == 3) {
                  this.savedIndex = this.index;
                  if(this.index > 5) {
                     this.index = 5;
                  }
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[8]) {
               GameState.keyPressed[8] = false;
               ++this.tab;
               if(this.tab == 4) {
                  this.index = this.savedIndex;
                  this.hScrollTarget = this.index * 18 - 36;
                  if(this.hScrollTarget > (GameState.world.player.inventory.size() - 6) * 18) {
                     this.hScrollTarget = (GameState.world.player.inventory.size() - 6) * 18;
                  }

                  this.tradeSelected = this.index < GameState.world.player.inventory.size() && Config.indexOfEquip(GameState.world.player.tradeOffer, (InventoryItem)GameState.world.player.inventory.elementAt(this.index)) != -1;
               }

               if(this.tab > 4) {
                  this.tab = 4;
               }

               this.needsRedraw = true;
            }

            // Toggling is refused when twelve items are offered and the item is not one of them;
            // locked items are skipped. Only the local flag flips here, and the offer list itself
            // is left unchanged.
            if(GameState.keyPressed[5]) {
               GameState.keyPressed[5] = false;
               if(this.tab == 4) {
                  if(GameState.world.player.tradeOffer.size() >= 12 && !this.tradeSelected) {
                     GameState.showMessage("Không thể thêm.", false);
                  } else if(this.index < GameState.world.player.inventory.size()) {
                     InventoryItem item = (InventoryItem)GameState.world.player.inventory.elementAt(this.index);
                     if(!item.locked) {
                        System.out.println("ITEM TRAO DOI LA " + item.id);
                        GameState.world.network.toggleTradeItem(item.id);
                        this.tradeSelected = !this.tradeSelected;
                     }
                  }
               }
            }
         }
         break;
      case 9:
         // Key 12 deposits the inventory item under the cursor (columns 0 to 2) or withdraws the
         // stored one (columns 3 to 5); an empty cell yields -1 and sends nothing.
         if(GameState.keyPressed[12]) {
            GameState.keyPressed[12] = false;
            short itemId;
            if(this.equipCol < 3) {
               itemId = (short)this.getSelectedItemId();
               if(itemId != -1) {
                  GameState.world.network.depositItem(itemId);
               }
            } else if(this.equipCol < 6) {
               itemId = (short)this.getStoredItemId();
               if(itemId != -1) {
                  GameState.world.network.withdrawItem(itemId);
               }
            }
         } else {
            if(GameState.keyPressed[4]) {
               GameState.keyPressed[4] = false;
               --this.equipCol;
               if(this.equipCol < 0) {
                  this.equipCol = 5;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[6]) {
               GameState.keyPressed[6] = false;
               ++this.equipCol;
               if(this.equipCol > 5) {
                  this.equipCol = 0;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[2]) {
               GameState.keyPressed[2] = false;
               --this.equipRow;
               if(this.equipRow < 0) {
                  this.equipRow = 0;
               }

               // Scrolls so the cursor row sits about 45 pixels down; seven rows of 18 in a
               // 90-pixel view allow at most 36. Row 6 gives 63, capped at 36.
               this.equipScrollTarget = this.equipRow * 18 - 45;
               if(this.equipScrollTarget > 36) {
                  this.equipScrollTarget = 36;
               }

               if(this.equipScrollTarget < 0) {
                  this.equipScrollTarget = 0;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[8]) {
               GameState.keyPressed[8] = false;
               ++this.equipRow;
               if(this.equipRow > 6) {
                  this.equipRow = 6;
               }

               this.equipScrollTarget = this.equipRow * 18 - 45;
               if(this.equipScrollTarget > 36) {
                  this.equipScrollTarget = 36;
               }

               if(this.equipScrollTarget < 0) {
                  this.equipScrollTarget = 0;
               }

               this.needsRedraw = true;
            }
         }
         // the storage tab also runs the imbue handling below
      case 10:
         // The imbue strip lists inventory items first, then materials, so an index at or past
         // inventory.size() names material index - inventory.size().
         Config player = GameState.world.player;
         // Spent materials leave the strip: the cursor stays on a cell that exists.
         if(this.tab == 4 && this.index >= player.inventory.size() + player.materials.size()) {
            this.index = Math.max(0, player.inventory.size() + player.materials.size() - 1);
         }

         // Imbuing needs both a chosen item and a gem among the chosen materials before the cost
         // prompt appears.
         if(GameState.keyPressed[12]) {
            GameState.keyPressed[12] = false;
            if(player.selectedItem != null) {
               if(player.hasImbueGem()) {
                  GameState.showYesNo("Bạn phải mất " + this.trainCost + " " + "xu" + " để luyện.", new ConfirmImbueAction(this), new CancelImbueAction(this));
               } else {
                  GameState.showMessage("Chưa đặt ngọc", false);
               }
            }
         } else {
            if(GameState.keyPressed[4]) {
               GameState.clearKeyPressed();
               --this.index;
               // Left wraps to the last cell of the combined strip, and the scroll target uses the
               // combined count the same way the trade strip uses the inventory size.
               if(this.tab == 4) {
                  if(this.index < 0) {
                     this.index = player.inventory.size() + player.materials.size() - 1;
                     if(this.index < 0) {
                        this.index = 0;
                     }
                  }

                  this.hScrollTarget = this.index * 18 - 36;
                  if(this.hScrollTarget < 0) {
                     this.hScrollTarget = 0;
                  }

                  if(this.hScrollTarget > (player.inventory.size() + player.materials.size() - 6) * 18) {
                     this.hScrollTarget = (player.inventory.size() + player.materials.size() - 6) * 18;
                  }

                  // A match on the chosen item (same icon id) or on a chosen material sets
                  // tradeOffered and leaves the switch at once; otherwise the flag is cleared
                  // below.
                  if(this.index < player.inventory.size()) {
                     InventoryItem selected = (InventoryItem)player.inventory.elementAt(this.index);
                     if(player.selectedItem != null && selected.template.iconId == player.selectedItem.template.iconId) {
                        this.tradeOffered = true;
                        break;
                     }
                  } else {
                     int materialIndex = this.index - player.inventory.size();
                     Equipment material = (Equipment)player.materials.elementAt(materialIndex);
                     if(Config.indexOfMaterial(player.imbueMaterials, material) != -1) {
                        this.tradeOffered = true;
                        break;
                     }
                  }

                  this.tradeOffered = false;
               } else if(this.index < 0) {
                  this.index = 1;
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[6]) {
               GameState.clearKeyPressed();
               ++this.index;
               if(this.tab == 4) {
                  if(this.index > player.inventory.size() + player.materials.size() - 1) {
                     this.index = 0;
                  }

                  this.hScrollTarget = this.index * 18 - 36;
                  if(this.hScrollTarget > (player.inventory.size() + player.materials.size() - 6) * 18) {
                     this.hScrollTarget = (player.inventory.size() + player.materials.size() - 6) * 18;
                  }

                  if(this.index < player.inventory.size()) {
                     InventoryItem selected = (InventoryItem)player.inventory.elementAt(this.index);
                     if(player.selectedItem != null && selected.template.iconId == player.selectedItem.template.iconId) {
                        this.tradeOffered = true;
                        break;
                     }
                  } else {
                     int materialIndex = this.index - player.inventory.size();
                     Equipment material = (Equipment)player.materials.elementAt(materialIndex);
                     if(Config.indexOfMaterial(player.imbueMaterials, material) != -1) {
                        this.tradeOffered = true;
                        break;
                     }
                  }

                  this.tradeOffered = false;
               } else {
                  this.tradeOffered = false;
                  if(this.index > 1) {
                     this.index = 0;
                  }
               }

               this.needsRedraw = true;
            }

            if(GameState.keyPressed[5]) {
               GameState.keyPressed[5] = false;
               if(this.tab == 4) {
                  // On an inventory cell: with an item already chosen, only that same item can be
                  // toggled off; with none chosen, an unlocked item becomes the choice and its
                  // picture is loaded, and the toggle is sent to the server.
                  if(this.index < player.inventory.size()) {
                     InventoryItem item = (InventoryItem)player.inventory.elementAt(this.index);
                     if(player.selectedItem != null) {
                        if(player.selectedItem.id != item.id) {
                           GameState.showMessage("Không còn chỗ.", false);
                        } else {
                           player.selectedItem = null;
                           avatarImage = null;
                           NetworkManager.getInstance().toggleImbueItem(item.id);
                           this.tradeOffered = !this.tradeOffered;
                        }
                     } else {
                        if(!item.locked) {
                           player.selectedItem = item;

                           try {
                              // Templates of type below 3 take their picture from the item icon
                              // sheet; types 3 to 7 load a separate resource named from type and
                              // level. A failed load is only printed.
                              if(item.template.type < 3) {
                                 avatarImage = Image.createImage(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0);
                              } else if(item.template.type >= 3 && item.template.type < 8) {
                                 avatarImage = Image.createImage("/wpa/wpa_" + item.template.type + "_" + item.template.level + ".png");
                              }
                           } catch (IOException e) {
                              System.out.println("LOI LOAD HINH AVATAR TRONG UPDATEIMBUE");
                           }
                        }

                        NetworkManager.getInstance().toggleImbueItem(item.id);
                        this.tradeOffered = !this.tradeOffered;
                     }
                  } else if(player.imbueMaterials.size() >= 8 && !this.tradeOffered) {
                     GameState.showMessage("Không thể thêm", false);
                  } else {
                     int materialIndex = this.index - player.inventory.size();
                     Equipment material = (Equipment)player.materials.elementAt(materialIndex);
                     if(Config.indexOfMaterial(player.imbueMaterials, material) == -1) {
                        // One material with type below 5 and one with type 8 or higher may be
                        // chosen per imbue; insuranceCount and gemCount on the player check what
                        // is already chosen.
                        if(player.insuranceCount() > 0 && material.type < 5) {
                           GameState.showMessage("Chỉ có thể sử dụng 1 loại bảo hiểm cho 1 lần luyện.", false);
                        } else if(player.gemCount() > 0 && material.type >= 8) {
                           GameState.showMessage("Không thể sử dụng 2 loại ngọc cho 1 lần luyện.", false);
                        } else {
                           // The local list and the server are updated together, so paintImbue and
                           // the imbue prompt see the change at once.
                           player.imbueMaterials.addElement(material);
                           NetworkManager.getInstance().toggleImbueMaterial(material.id);
                           this.tradeOffered = !this.tradeOffered;
                        }
                     } else {
                        player.imbueMaterials.removeElement(material);
                        NetworkManager.getInstance().toggleImbueMaterial(material.id);
                        this.tradeOffered = !this.tradeOffered;
                     }
                  }
               }
            }
         }
         break;
      case 11:
         this.handleBuyPotion();
         break;
      case 12:
         this.handleEquipInput();
         break;
      case 13:
         this.handleBagInput();
      }

      // Any move hides the speech bubble and restarts the 10-frame delay that update counts down
      // before describing the new cell.
      if(this.needsRedraw) {
         this.needsRedraw = false;
         SpeechBubble.instance.hide();
         this.actionTimer = 10;
      }

   }

   /**
    * Per class id (0 to 4), lists the skill indices that can be used directly: 4 and 5 for every
    * class, plus 6 and 7 for class 2.
    */
   private boolean isUsableSkill() {
      byte[][] usableSlots = new byte[][]{{4, 5}, {4, 5}, {4, 5, 6, 7}, {4, 5}, {4, 5}};

      for(int i = 0; i < usableSlots[GameState.world.player.classId].length; ++i) {
         if(this.selectedIndex == usableSlots[GameState.world.player.classId][i]) {
            return true;
         }
      }

      return false;
   }

   /**
    * With inParty, offers giving to oneself or to the party. Otherwise the item is given at once
    * with zero parameters.
    */
   public final void showGiveMenu(Config self, Config party, int itemId, boolean inParty) {
      Vector menuItems = new Vector();
      if(inParty) {
         menuItems.addElement(new MenuItem("Cho mình", new GiveSelfAction(this, self, itemId)));
         menuItems.addElement(new MenuItem("Cho bạn", new GivePartyAction(this, party, itemId)));
      } else {
         NetworkManager.getInstance().giveItem(self.id, (byte)0, (byte)itemId, (short)0);
      }

      GameState.popupMenu.show(menuItems, 2);
   }

   /**
    * Builds a titled dialog holding one text field placed 45 pixels above the dialog's bottom edge
    * and wired to the callback, stores it in the static dialog and returns it; the search below
    * selects the field, which is the last item added.
    */
   private static OptionDialog createNumberDialog(InputListener callback) {
      dialog = new OptionDialog("Nhập số");
      TextField qtyField = new TextField("", 10, 1);
      qtyField.x = dialog.x + 2;
      qtyField.y = dialog.y + dialog.height - 45;
      qtyField.width = dialog.width - 4;
      qtyField.height = Screen.lineHeight + 2;
      qtyField.active = true;
      qtyField.action = callback;
      dialog.items.addElement(qtyField);

      for(int i = 0; i < dialog.items.size(); ++i) {
         if(dialog.items.elementAt(i).equals(qtyField)) {
            dialog.selected = i;
            break;
         }
      }

      return dialog;
   }

   /**
    * Empties all ten slots, then places each item by template type: 0 in column 0 row 1, 1 in row
    * 3, 2 in row 2, and types 3 to 7 in column 1 row 0. A later item of the same type replaces an
    * earlier one, and other types are only reported on the console.
    */
   public final void setSlots(Vector items) {
      for(int i = 0; i < 2; ++i) {
         for(int j = 0; j < 5; ++j) {
            this.equippedSlots[i][j] = null;
         }
      }

      for(int i = 0; i < items.size(); ++i) {
         InventoryItem item = (InventoryItem)items.elementAt(i);
         switch(item.template.type) {
         case 0:
            this.equippedSlots[0][1] = item;
            break;
         case 1:
            this.equippedSlots[0][3] = item;
            break;
         case 2:
            this.equippedSlots[0][2] = item;
            break;
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
            this.equippedSlots[1][0] = item;
            break;
         default:
            System.out.println("WARING: NOT PUT TO SLOT YET!!!!!!!!!!!!!!!!!!!!!!!!!!");
         }
      }

   }

   /**
    * Draws the avatar and slot frame image, then the icon in each filled slot; empty slots show
    * only the background.
    */
   private void paintEquipment(Graphics g) {
      GameState.world.player.paintAvatar(g, (short)68, (short)120);
      g.drawImage(GameAssets.panelImages[0], 64, 30, 17);

      for(int i = 0; i < 2; ++i) {
         for(int j = 0; j < 5; ++j) {
            if(this.focused == 1 && i == this.cursorCol && j == this.cursorRow) {
               if(GameState.frameCount % 10 > 3) {
                  g.setColor(10595790);
                  // The cursor box sits 2 pixels right of a column 0 slot and at the slot's own x
                  // in column 1: 6 + 2 = 8 and 105 + 2 - 2 = 105.
                  g.fillRect(this.slotX[i][j] + 12 - (i > 0?2:0) - 10, this.slotY[i][j], 16, 16);
               }
            }

            InventoryItem item = this.equippedSlots[i][j];
            if(item != null) {
               g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, this.slotX[i][j] + 1, this.slotY[i][j], 0);
            }
         }
      }

   }

   /**
    * Walks the item grid in the order showInventory draws it: attribute stacks from index 1,
    * consumables, materials, returned materials, inventory items, then pending buys. The cell
    * under the cursor picks the prompt. Stacks cannot be sold, sales offer a fifth of the price,
    * and returns refund the full price.
    */
   private void sellSelectedItem() {
      Vector items = GameState.world.player.inventory;
      int[] counts = GameState.world.player.attributes;
      int iCol = 0;
      int iRow = 0;

      for(int i = 1; i < counts.length; ++i) {
         // A stack takes a cell when it is held or was bought this session, matching the count
         // drawn by showInventory.
         if(counts[i] != 0 || this.purchaseCounts[i] != 0) {
            if(iCol == this.gridCol && iRow == this.gridRow) {
               GameState.showMessage("Không thể bán vật phẩm này", false);
            }

            ++iCol;
            if(iCol > 6) {
               iCol = 0;
               ++iRow;
            }
         }
      }

      Vector potions = GameState.world.player.consumables;

      // Following the grid order: with 3 stacks shown, the first consumable sits at column 3 of
      // row 0, and the seventh cell wraps to row 1.
      for(int i = 0; i < potions.size(); ++i) {
         Consumable potion = (Consumable)potions.elementAt(i);
         if(iCol == this.gridCol && iRow == this.gridRow) {
            SpeechBubble.instance.hide();
            GameState.showConfirm("Bạn có muốn bán vật phẩm này với giá " + potion.price / 5 + "$ không?", new SellConsumableAction(this, potion));
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      Vector materials = GameState.world.player.materials;

      for(int i = 0; i < materials.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            Equipment material = (Equipment)materials.elementAt(i);
            SpeechBubble.instance.hide();
            GameState.showConfirm("Bạn có muốn bán vật phẩm này với giá " + material.price / 5 + "$ không?", new SellEquipmentAction(this, material));
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      for(int i = 0; i < this.returnItems.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            Equipment material = (Equipment)this.returnItems.elementAt(i);
            SpeechBubble.instance.hide();
            GameState.showConfirm("Bạn có muốn trả lại vật phẩm này? Bạn sẽ nhận lại được " + material.price + "$.", new ReturnItemAction(this, material));
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      for(int i = 0; i < items.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            SpeechBubble.instance.hide();
            GameState.showConfirm("Bạn có muốn bán vật phẩm này với giá " + item.template.price / 5 + "$ không?", new SellInventoryAction(this, item));
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      for(int i = 0; i < this.pendingItems.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            InventoryItem item = (InventoryItem)this.pendingItems.elementAt(i);
            SpeechBubble.instance.hide();
            GameState.showConfirm("Bạn có muốn trả lại vật phẩm này? Bạn sẽ nhận lại được " + item.template.price + "$.", new ReturnInventoryAction(this, item));
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

   }

   /**
    * Uses the same cell walk as sellSelectedItem, but a stack takes a cell only when held; outside
    * sell mode purchaseCounts stays at zero because only the shop grid, reachable only in sell
    * mode, raises it.
    */
   private void useSelectedItem() {
      Vector items = GameState.world.player.inventory;
      int[] counts = GameState.world.player.attributes;
      int iCol = 0;
      int iRow = 0;

      for(int i = 1; i < counts.length; ++i) {
         if(counts[i] != 0) {
            if(iCol == this.gridCol && iRow == this.gridRow) {
               // Stacks at indices 10 to 13 open no menu.
               if(i < 10 || i > 13) {
                  SpeechBubble.instance.hide();
                  Vector menuItems = new Vector();
                  // For indices 14 to 18, the first entry changes when scarfId is set; only
                  // indices below 14 or 21 and up offer a shortcut entry.
                  if(i >= 14 && i <= 18 && GameState.world.player.scarfId > 0) {
                     menuItems.addElement(new MenuItem("Tháo khăn", new RemoveCharmAction(this)));
                  } else {
                     menuItems.addElement(new MenuItem("Sử dụng", new UseEquipmentAction(this, i)));
                  }

                  if(i < 14 || i >= 21) {
                     menuItems.addElement(new MenuItem("Cho vào phím tắt", new AddShortcutAction(this, i)));
                  }

                  GameState.popupMenu.show(menuItems, 2);
               }
            }

            ++iCol;
            if(iCol > 6) {
               iCol = 0;
               ++iRow;
            }
         }
      }

      Vector potions = GameState.world.player.consumables;

      for(int i = 0; i < potions.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            Consumable potion = (Consumable)potions.elementAt(i);
            Vector menuItems = new Vector();
            menuItems.addElement(new MenuItem("Sử dụng", new UseConsumableAction(this, potion)));
            GameState.popupMenu.show(menuItems, 2);
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      Vector materials = GameState.world.player.materials;

      // Materials only hide the bubble; they have no menu here, but still take grid cells so later
      // entries line up.
      for(int i = 0; i < materials.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            SpeechBubble.instance.hide();
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      for(int i = 0; i < items.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            SpeechBubble.instance.hide();
            Vector menuItems = new Vector();
            menuItems.addElement(new MenuItem("Sử dụng", new UseInventoryAction(this, item)));
            menuItems.addElement(new MenuItem("Bỏ ra đất", new DropItemAction(this, item)));
            GameState.popupMenu.show(menuItems, 2);
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

   }

   /**
    * Checks the template's gender (0 means any), class (-1 means any) and required level against
    * the player, showing the first failed requirement; otherwise packet 29 carries the item id as
    * a short. Write and send errors are ignored.
    */
   protected static void useItem(InventoryItem item) {
      if(item.template.gender != 0 && item.template.gender != GameState.world.player.gender) {
         GameState.showMessage("Không thể dùng vì không vật phẩm này chỉ dành cho " + GameAssets.genderNames[item.template.gender] + ".", false);
      } else if(item.template.classId != -1 && item.template.classId != GameState.world.player.classId) {
         GameState.showMessage("Không thể dùng vì không vật phẩm này chỉ dành cho " + ClassTable.entries[item.template.classId][ClassTable.currentIndex].name + ".", false);
      } else if(item.template.level > GameState.world.player.level) {
         GameState.showMessage("Bạn phải đạt cấp " + item.template.level + " để có thể dùng.", false);
      } else {
         NetworkManager network = NetworkManager.getInstance();
         Packet packet = new Packet((byte)29);

         try {
            packet.writer().writeShort(item.id);
            network.connection.send(packet);
            packet.cleanup();
         } catch (IOException e) {
         }

      }
   }

   /**
    * Passes the id on as a byte, so only values from -128 to 127 arrive unchanged.
    */
   protected static void sendMenuAction(int actionId) {
      GameState.world.performAction((byte)actionId);
   }

   protected final void showSkillKeyMenu(int itemId) {
      Vector menuItems = new Vector();
      menuItems.addElement(new MenuItem("Phím số 7", new KeyMenuAction7(this, itemId)));
      menuItems.addElement(new MenuItem("Phím số 9", new KeyMenuAction9(this, itemId)));
      GameState.popupMenu.show(menuItems, 2);
   }

   protected final void showPotionKeyMenu(int itemId) {
      Vector menuItems = new Vector();
      menuItems.addElement(new MenuItem("Phím số 1", new KeyMenuAction1(this, itemId)));
      menuItems.addElement(new MenuItem("Phím số 3", new KeyMenuAction3(this, itemId)));
      menuItems.addElement(new MenuItem("Phím số 5", new KeyMenuAction5(this, itemId)));
      GameState.popupMenu.show(menuItems, 2);
   }

   /**
    * Counts actionTimer down and, on the frame it reaches zero, describes the cell under the
    * cursor for the current mode; most modes require body focus first. While the panel is open it
    * also eases the vertical scroll channels.
    */
   public final void update() {
      if(this.actionTimer > 0) {
         --this.actionTimer;
         if(this.actionTimer == 0) {
            if(this.mode == 0) {
               if(this.focused == 1) {
                  Vector shopItems = GameState.world.shopItems;
                  String text = "";
                  int iCol = 0;
                  int iRow = 0;
                  int style = 0;
                  short[] options = null;

                  // Walks shopItems six to a row like the shop painter, building a description for
                  // the cell under itemCol and itemRow; normal items also supply required stats
                  // and style 1.
                  for(int i = 0; i < shopItems.size(); ++i) {
                     if(iCol == this.itemCol && iRow == this.itemRow) {
                        if(!altInventory) {
                           InventoryItem item = (InventoryItem)shopItems.elementAt(i);
                           text = item.getShopDescription();
                           style = 1;
                           options = item.getRequiredStats();
                        } else {
                           Equipment material = (Equipment)shopItems.elementAt(i);
                           text = material.name + "\n" + material.description + "\nGiá: " + material.price;
                        }
                     }

                     ++iCol;
                     if(iCol > 5) {
                        iCol = 0;
                        ++iRow;
                     }
                  }

                  // An empty result means the cursor is on an empty cell, so the bubble is left
                  // hidden.
                  if(!text.equals("")) {
                     SpeechBubble.instance.show(text);
                     if(options != null) {
                        SpeechBubble.instance.setStats(options);
                     }

                     SpeechBubble.instance.setMode(style);
                  }
               }
            } else if(this.mode == 1) {
               if(this.focused == 1) {
                  this.describeInventoryItem();
               }
            } else if(this.mode == 2) {
               if(this.focused == 1) {
                  // Shows the equipped item's description and stats, records its id on the bubble,
                  // and asks the server for details that are not loaded yet.
                  InventoryItem item = this.equippedSlots[this.cursorCol][this.cursorRow];
                  if(item != null) {
                     SpeechBubble.instance.show(item.getDescription(false));
                     SpeechBubble.instance.setStats(item.getRequiredStats());
                     SpeechBubble.instance.itemId = item.id;
                     if(!item.detailsLoaded) {
                        NetworkManager.getInstance().requestItemDetails(item.id);
                     }
                  }
               }
            } else if(this.mode == 8) {
               if(this.focused == 1) {
                  this.describeTradeSlot();
               }
            } else if(this.mode == 9) {
               if(this.focused == 1) {
                  this.describeStorageItem();
               }
            } else if(this.mode == 10) {
               if(this.focused == 1) {
                  this.describeImbueItem();
               }
            } else if(this.mode == 11) {
               this.describeShopItem();
            } else if(this.mode == 12) {
               this.describeStallItem();
            } else if(this.mode == 13) {
               this.describeBagItem();
            }
         }
      }

      if(this.isOpen) {
         this.updateScroll();
      }

   }

   /**
    * Maps gridCol and gridRow to bagItems using the seven-wide layout of paintBagPanel.
    */
   private void describeBagItem() {
      int iCol = 0;
      int iRow = 0;
      String text = "";

      for(int i = 0; i < this.bagItems.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            InventoryItem item = (InventoryItem)this.bagItems.elementAt(i);
            text = item.getSummary();
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      if(!text.equals("")) {
         SpeechBubble.instance.show(text);
         SpeechBubble.instance.setMode(0);
      }

   }

   /**
    * Maps equipCol and equipRow to the player's inventory using the three-wide left half of the
    * stall grid.
    */
   private void describeStallItem() {
      int iCol = 0;
      int iRow = 0;
      Vector items = GameState.world.player.inventory;
      String text = "";

      for(int i = 0; i < items.size(); ++i) {
         if(iCol == this.equipCol && iRow == this.equipRow) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            text = item.getSummary();
         }

         ++iCol;
         if(iCol > 2) {
            iCol = 0;
            ++iRow;
         }
      }

      if(!text.equals("")) {
         SpeechBubble.instance.show(text);
         SpeechBubble.instance.setMode(0);
      }

   }

   /**
    * Maps index (column) and tab (row) to the potion shop list, six to a row as paintShopGrid
    * draws it.
    */
   private void describeShopItem() {
      String text = "";
      Vector potions = GameAssets.shopConsumables;
      int iCol = 0;
      int iRow = 0;

      for(int i = 0; i < potions.size(); ++i) {
         if(iCol == this.index && iRow == this.tab) {
            Consumable potion = (Consumable)potions.elementAt(i);
            text = potion.name + "\n" + potion.description + "\n Giá mua: " + potion.price + " lượng";
         }

         ++iCol;
         if(iCol > 5) {
            iCol = 0;
            ++iRow;
         }
      }

      if(!text.equals("")) {
         SpeechBubble.instance.show(text);
         SpeechBubble.instance.setMode(0);
      }

   }

   /**
    * Only the strip (tab 4) has descriptions: indices below inventory.size() name items, and
    * details are requested when not loaded; higher indices name materials.
    */
   private void describeImbueItem() {
      Vector items = GameState.world.player.inventory;
      String text = "";
      short itemId = 0;
      if(this.tab == 4) {
         if(this.index < items.size()) {
            for(int i = 0; i < items.size(); ++i) {
               if(i == this.index) {
                  InventoryItem item = (InventoryItem)items.elementAt(i);
                  text = item.getDescription(this.sellMode);
                  itemId = item.id;
                  if(!item.detailsLoaded) {
                     NetworkManager.getInstance().requestItemDetails(item.id);
                  }
               }
            }
         } else {
            Vector materials = GameState.world.player.materials;

            for(int i = 0; i < materials.size(); ++i) {
               if(i == this.index - items.size()) {
                  Equipment material = (Equipment)materials.elementAt(i);
                  text = material.name + "\n" + material.description;
                  itemId = material.id;
               }
            }
         }
      }

      if(!text.equals("")) {
         SpeechBubble.instance.show(text);
         SpeechBubble.instance.setMode(0);
         SpeechBubble.instance.itemId = itemId;
      }

   }

   /**
    * Left columns 0 to 2 walk the inventory and right columns 3 to 5 the storage, each three to a
    * row; only the list on the cursor's side can match.
    */
   private void describeStorageItem() {
      Vector items = GameState.world.player.inventory;
      Vector storage = GameState.world.player.storage;
      String text = "";
      int iCol = 0;
      int iRow = 0;

      for(int i = 0; i < items.size(); ++i) {
         if(iCol == this.equipCol && iRow == this.equipRow) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            text = item.getDescription(this.sellMode);
            if(!item.detailsLoaded) {
               NetworkManager.getInstance().requestItemDetails(item.id);
            }
         }

         ++iCol;
         if(iCol > 2) {
            iCol = 0;
            ++iRow;
         }
      }

      iCol = 3;
      iRow = 0;

      for(int i = 0; i < storage.size(); ++i) {
         if(iCol == this.equipCol && iRow == this.equipRow) {
            InventoryItem item = (InventoryItem)storage.elementAt(i);
            text = item.getDescription(this.sellMode);
            if(!item.detailsLoaded) {
               NetworkManager.getInstance().requestItemDetails(item.id);
            }
         }

         ++iCol;
         if(iCol > 5) {
            iCol = 3;
            ++iRow;
         }
      }

      if(!text.equals("")) {
         SpeechBubble.instance.show(text);
         SpeechBubble.instance.setMode(0);
      }

   }

   /**
    * Builds the text for the item grid cell under the cursor, walking the cell order of
    * showInventory; inventory items supply required stats only once their details are loaded,
    * otherwise details are requested.
    */
   private void describeInventoryItem() {
      Vector items = GameState.world.player.inventory;
      int[] counts = GameState.world.player.attributes;
      String text = "";
      int style = 0;
      int iCol = 0;
      int iRow = 0;

      for(int i = 1; i < counts.length; ++i) {
         if(counts[i] != 0 || this.purchaseCounts[i] != 0) {
            if(iCol == this.gridCol && iRow == this.gridRow) {
               // Indices 10 to 13 share one name; other stacks take their name, count and, in sell
               // mode, a line saying they cannot be resold.
               if(i >= 10 && i < 14) {
                  System.out.println("THONG TIN POTION QUEST OR KHAN PK");
                  text = GameAssets.questPotionName + "\nx1Số lượng: " + counts[i];
               } else {
                  text = GameAssets.potionNames[i] + "\nx1Số lượng: " + counts[i];
                  if(this.sellMode) {
                     text = text + "\nKhông thể bán lại";
                  }

                  if(this.purchaseCounts[i] > 0) {
                     text = text + "\nx1Mua thêm: " + this.purchaseCounts[i];
                  }

                  // Indices below 10 show their effect amount from potionInfo; indices above 20
                  // take a fixed amount from bonuses, whose four entries cover indices 21 to 24.
                  if(i < 10) {
                     text = text + "\nx1Tăng " + GameAssets.potionInfo[i].amount + " " + GameAssets.potionEffectNames[i];
                  }

                  if(i > 20) {
                     int[] bonuses = new int[]{1500, 3000, 2500, 3500};
                     text = text + "\nx1Tăng " + bonuses[i - 21] + " " + GameAssets.potionEffectNames[i];
                  }
               }
            }

            ++iCol;
            if(iCol > 6) {
               iCol = 0;
               ++iRow;
            }
         }
      }

      Vector potions = GameState.world.player.consumables;

      for(int i = 0; i < potions.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            Consumable potion = (Consumable)potions.elementAt(i);
            text = potion.name + "\n" + potion.description;
            if(this.sellMode) {
               // Resale offers a fifth of the price, matching the prompts in sellSelectedItem.
               text = text + "\nGía bán lại: " + potion.price / 5;
            }
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      Vector materials = GameState.world.player.materials;

      for(int i = 0; i < materials.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            Equipment material = (Equipment)materials.elementAt(i);
            text = material.name + "\n" + material.description;
            if(this.sellMode) {
               text = text + "\nGía bán lại: " + material.price / 5;
            }
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      for(int i = 0; i < this.returnItems.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            Equipment material = (Equipment)this.returnItems.elementAt(i);
            text = material.name + "\n" + material.description;
            if(this.sellMode) {
               text = text + "\nGía: " + material.price;
            }
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      short[] options = null;
      short itemId = 0;

      for(int i = 0; i < items.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            InventoryItem item = (InventoryItem)items.elementAt(i);
            text = item.getDescription(this.sellMode);
            itemId = item.id;
            if(!item.detailsLoaded) {
               NetworkManager.getInstance().requestItemDetails(item.id);
            } else {
               options = item.getRequiredStats();
            }

            style = 1;
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      for(int i = 0; i < this.pendingItems.size(); ++i) {
         if(iCol == this.gridCol && iRow == this.gridRow) {
            InventoryItem item = (InventoryItem)this.pendingItems.elementAt(i);
            // Pending buys describe themselves as shop items and use -1 as the bubble's item id,
            // since they have no server id yet.
            text = item.getShopDescription();
            itemId = -1;
            style = 1;
         }

         ++iCol;
         if(iCol > 6) {
            iCol = 0;
            ++iRow;
         }
      }

      if(!text.equals("")) {
         SpeechBubble.instance.show(text);
         if(options != null) {
            SpeechBubble.instance.setStats(options);
         }

         SpeechBubble.instance.setMode(style);
         SpeechBubble.instance.itemId = itemId;
      }

   }

   /**
    * On the strip, index names an inventory item directly. Otherwise indices 0 to 2 walk the
    * player's offer and 3 to 5 the partner's, three to a row, with tab as the row.
    */
   private void describeTradeSlot() {
      Vector items = GameState.world.player.inventory;
      Vector offer = GameState.world.player.tradeOffer;
      Vector partnerOffer = GameState.world.player.partnerOffer;
      String text = "";
      if(this.tab == 4) {
         for(int i = 0; i < items.size(); ++i) {
            if(i == this.index) {
               InventoryItem item = (InventoryItem)items.elementAt(i);
               text = item.getDescription(this.sellMode);
            }
         }
      } else if(this.index < 3) {
         int iCol = 0;
         int iRow = 0;

         for(int i = 0; i < offer.size(); ++i) {
            if(iCol == this.index && iRow == this.tab) {
               InventoryItem item = (InventoryItem)offer.elementAt(i);
               text = item.getDescription(this.sellMode);
            }

            ++iCol;
            if(iCol > 2) {
               ++iRow;
               iCol = 0;
            }
         }
      } else {
         int iCol = 3;
         int iRow = 0;

         for(int i = 0; i < partnerOffer.size(); ++i) {
            if(iCol == this.index && iRow == this.tab) {
               InventoryItem item = (InventoryItem)partnerOffer.elementAt(i);
               text = item.getDescription(this.sellMode);
            }

            ++iCol;
            if(iCol > 5) {
               ++iRow;
               iCol = 3;
            }
         }
      }

      if(!text.equals("")) {
         SpeechBubble.instance.show(text);
         SpeechBubble.instance.setMode(0);
      }

   }

   /**
    * Packet 92 carries the listing flag, stallX and stallY as bytes, the item id as short and the
    * price as int, in that order. The wait message is shown even when sending threw.
    */
   public final void sendTradeOffer(InventoryItem item, int price, boolean listing) {
      NetworkManager network = NetworkManager.getInstance();
      Packet packet = new Packet((byte)92);

      try {
         packet.writer().writeBoolean(listing);
         // writeByte keeps only the low 8 bits of each coordinate.
         packet.writer().writeByte(this.stallX);
         packet.writer().writeByte(this.stallY);
         packet.writer().writeShort(item.id);
         packet.writer().writeInt(price);
         network.connection.send(packet);
         packet.cleanup();
      } catch (Exception e) {
      }

      GameState.showMessage("Xin chờ", false);
   }

   /**
    * Bag grid input: the same seven-wide grid and channel 0 as the item grid, except that up stops
    * at row 0 instead of returning focus to the header.
    */
   private void handleBagInput() {
      boolean moved = false;
      if(GameState.keyPressed[2]) {
         GameState.clearKeyPressed();
         --this.gridRow;
         if(this.gridRow < 0) {
            this.gridRow = 0;
         }

         this.needsRedraw = true;
         moved = true;
      }

      if(GameState.keyPressed[8]) {
         GameState.clearKeyPressed();
         ++this.gridRow;
         if(this.gridRow >= this.gridRows) {
            this.gridRow = this.gridRows - 1;
         }

         this.needsRedraw = true;
         moved = true;
      }

      if(GameState.keyPressed[4]) {
         GameState.clearKeyPressed();
         --this.gridCol;
         if(this.gridCol < 0) {
            this.gridCol = 6;
         }

         this.needsRedraw = true;
         moved = true;
      }

      if(GameState.keyPressed[6]) {
         GameState.clearKeyPressed();
         ++this.gridCol;
         if(this.gridCol >= 7) {
            this.gridCol = 0;
         }

         this.needsRedraw = true;
         moved = true;
      }

      if(GameState.keyPressed[5] || GameState.keyPressed[12]) {
         GameState.keyPressed[5] = false;
         GameState.keyPressed[12] = false;
         int iCol = 0;
         int iRow = 0;

         // Sends packet 95 for the first bag entry under the cursor, with stallX, stallY, the stall
         // id from stallId and the item id, then stops.
         for(int i = 0; i < this.bagItems.size(); ++i) {
            if(iCol == this.gridCol && iRow == this.gridRow) {
               InventoryItem item = (InventoryItem)this.bagItems.elementAt(i);
               NetworkManager network = NetworkManager.getInstance();
               Packet packet = new Packet((byte)95);

               try {
                  packet.writer().writeByte(this.stallX);
                  packet.writer().writeByte(this.stallY);
                  packet.writer().writeShort(this.stallId);
                  packet.writer().writeShort(item.id);
                  network.connection.send(packet);
                  packet.cleanup();
               } catch (Exception e) {
               }

               GameState.showMessage("Xin chờ", false);
               break;
            }

            ++iCol;
            if(iCol > 6) {
               iCol = 0;
               ++iRow;
            }
         }
      }

      if(moved) {
         this.targetScroll[0] = this.gridRow * 18 - 40;
         if(this.targetScroll[0] > this.scrollMax[0]) {
            this.targetScroll[0] = this.scrollMax[0];
         }

         if(this.targetScroll[0] < 0) {
            this.targetScroll[0] = 0;
         }
      }

   }

   /**
    * Stall grid input: key 12 on an unlocked item opens a number dialog for ConfirmEquipAction,
    * while on a locked one it sends packet 92 with price 0 and the flag false; an empty cell does
    * nothing.
    */
   private void handleEquipInput() {
      boolean moved = false;
      if(GameState.keyPressed[12]) {
         GameState.keyPressed[12] = false;
         Vector items = GameState.world.player.inventory;
         int iCol = 0;
         int iRow = 0;

         for(int i = 0; i < items.size(); ++i) {
            if(iCol == this.equipCol && iRow == this.equipRow) {
               InventoryItem item = (InventoryItem)items.elementAt(i);
               this.isListed = item.locked;
               if(!this.isListed) {
                  createNumberDialog(new ConfirmEquipAction(this, item));
                  GameState.activeDialog = dialog;
                  return;
               }

               this.sendTradeOffer(item, 0, false);
               return;
            }

            ++iCol;
            if(iCol > 2) {
               iCol = 0;
               ++iRow;
            }
         }
      } else {
         if(GameState.keyPressed[4]) {
            GameState.keyPressed[4] = false;
            --this.equipCol;
            if(this.equipCol < 0) {
               // The stall grid has three inventory columns, wrapped over 0 to 2, and fifteen
               // rows.
               this.equipCol = 2;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[6]) {
            GameState.keyPressed[6] = false;
            ++this.equipCol;
            if(this.equipCol > 2) {
               this.equipCol = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[2]) {
            GameState.keyPressed[2] = false;
            --this.equipRow;
            if(this.equipRow < 0) {
               this.equipRow = 0;
            }

            this.equipScrollTarget = this.equipRow * 18 - 45;
            // Fifteen rows of 18 pixels in a 90-pixel view allow at most 180 pixels of scroll.
            if(this.equipScrollTarget > 180) {
               this.equipScrollTarget = 180;
            }

            if(this.equipScrollTarget < 0) {
               this.equipScrollTarget = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         if(GameState.keyPressed[8]) {
            GameState.keyPressed[8] = false;
            ++this.equipRow;
            if(this.equipRow > 14) {
               this.equipRow = 14;
            }

            this.equipScrollTarget = this.equipRow * 18 - 45;
            if(this.equipScrollTarget > 180) {
               this.equipScrollTarget = 180;
            }

            if(this.equipScrollTarget < 0) {
               this.equipScrollTarget = 0;
            }

            this.needsRedraw = true;
            moved = true;
         }

         // After a move, isListed follows the item under the cursor; on an empty cell it keeps its
         // previous value.
         if(moved) {
            Vector items = GameState.world.player.inventory;
            int iCol = 0;
            int iRow = 0;

            for(int i = 0; i < items.size(); ++i) {
               if(iCol == this.equipCol && iRow == this.equipRow) {
                  this.isListed = ((InventoryItem)items.elementAt(i)).locked;
                  return;
               }

               ++iCol;
               if(iCol > 2) {
                  iCol = 0;
                  ++iRow;
               }
            }
         }
      }

   }

   /**
    * Returns the id of the inventory item under equipCol and equipRow in the three-wide left half,
    * or -1 for an empty cell.
    */
   private int getSelectedItemId() {
      int iCol = 0;
      int iRow = 0;

      for(int i = 0; i < GameState.world.player.inventory.size(); ++i) {
         InventoryItem item = (InventoryItem)GameState.world.player.inventory.elementAt(i);
         if(iCol == this.equipCol && iRow == this.equipRow) {
            return item.id;
         }

         ++iCol;
         if(iCol > 2) {
            iCol = 0;
            ++iRow;
         }
      }

      return -1;
   }

   /**
    * Same lookup for the storage list, whose cells start at column 3 and wrap after column 5.
    */
   private int getStoredItemId() {
      int iCol = 3;
      int iRow = 0;

      for(int i = 0; i < GameState.world.player.storage.size(); ++i) {
         InventoryItem item = (InventoryItem)GameState.world.player.storage.elementAt(i);
         if(iCol == this.equipCol && iRow == this.equipRow) {
            return item.id;
         }

         ++iCol;
         if(iCol > 5) {
            iCol = 3;
            ++iRow;
         }
      }

      return -1;
   }

   /**
    * Potion shop input: the index runs from 0 to 5, stopping at 0 going left but wrapping to 0
    * going right; the tab runs from 0 to 4. Selection checks inventory space first.
    */
   private void handleBuyPotion() {
      if(GameState.keyPressed[4]) {
         GameState.clearKeyPressed();
         --this.index;
         if(this.index < 0) {
            this.index = 0;
         }

         this.needsRedraw = true;
      }

      if(GameState.keyPressed[6]) {
         GameState.clearKeyPressed();
         ++this.index;
         if(this.index > 5) {
            this.index = 0;
         }

         this.needsRedraw = true;
      }

      if(GameState.keyPressed[2]) {
         GameState.keyPressed[2] = false;
         --this.tab;
         if(this.tab < 0) {
            this.tab = 0;
         }

         this.needsRedraw = true;
      }

      if(GameState.keyPressed[8]) {
         GameState.keyPressed[8] = false;
         ++this.tab;
         if(this.tab > 4) {
            this.tab = 4;
         }

         this.needsRedraw = true;
      }

      if(GameState.keyPressed[5] || GameState.keyPressed[12]) {
         GameState.keyPressed[5] = false;
         GameState.keyPressed[12] = false;
         if(GameState.world.player.isInventoryFull()) {
            GameState.showMessage("Hành trang đã đầy.", false);
         } else {
            int iCol = 0;
            int iRow = 0;
            Consumable target = null;

            // Finds the potion in the cell under the cursor, six to a row.
            for(int i = 0; i < GameAssets.shopConsumables.size(); ++i) {
               if(iCol == this.index && iRow == this.tab) {
                  target = (Consumable)GameAssets.shopConsumables.elementAt(i);
                  break;
               }

               ++iCol;
               if(iCol > 5) {
                  iCol = 0;
                  ++iRow;
               }
            }

            if(target != null) {
               // Potions cost gold, not the money in attributes[0].
               if(GameState.world.player.gold < target.price) {
                  GameState.showMessage("Không đủ lượng.", false);
                  return;
               }

               NetworkManager network = GameState.world.network;
               Packet packet = new Packet((byte)85);

               // Packet 85 carries only the potion's id as a byte; the result comes back from the
               // server.
               try {
                  packet.writer().writeByte(target.id);
                  network.connection.send(packet);
                  packet.cleanup();
               } catch (Exception e) {
               }

               GameState.showMessage("Xin chờ.", false);
            } else {
               System.out.println("NULL");
            }
         }
      }

   }

   /**
    * Eases each channel a quarter of its remaining gap per frame, keeping sixteenths of a pixel
    * between frames. From 0 toward 46: step 184, move 11, remainder 8; then step 140, total 148,
    * move 9 to 20, remainder 4. With a negative gap, >> rounds down and & 15 still leaves 0 to 15.
    */
   private void updateScroll() {
      for(int i = 0; i < this.panelCount; ++i) {
         if(this.scroll[i] != this.targetScroll[i]) {
            this.scrollStep[i] = this.targetScroll[i] - this.scroll[i] << 2;
            this.scrollVelocity[i] += this.scrollStep[i];
            this.scroll[i] += this.scrollVelocity[i] >> 4;
            this.scrollVelocity[i] &= 15;
         }
      }

   }

   /**
    * Storage: eases equipScroll, draws a six-wide grid of seven rows with the right half tinted,
    * fills the cursor cell, then draws inventory icons in columns 0 to 2 and stored icons in
    * columns 3 to 5.
    */
   private void paintStorage(Graphics g) {
      int iCol = 0;
      int iRow = 0;
      g.setClip(9, 30, 108, 90);
      if(this.equipScroll != this.equipScrollTarget) {
         this.equipScrollDelta = this.equipScrollTarget - this.equipScroll << 2;
         this.equipScrollVelocity += this.equipScrollDelta;
         this.equipScroll += this.equipScrollVelocity >> 4;
         this.equipScrollVelocity &= 15;
         if(this.equipScroll < 0) {
            this.equipScroll = 0;
         }
      }

      while(iRow < 7) {
         g.drawImage(GameAssets.slotImage, iCol * 18 + 9, iRow * 18 + 30 - this.equipScroll, 0);
         ++iCol;
         // The tint is drawn right after the column advances, so columns 3 to 5 are tinted before
         // their slot frame is drawn on top.
         if(iCol >= 3 && iCol <= 5) {
            g.setColor(6568449);
            g.fillRect(iCol * 18 + 9, iRow * 18 + 30 - this.equipScroll, 18, 18);
         }

         if(iCol > 5) {
            iCol = 0;
            ++iRow;
         }
      }

      g.setColor(10595790);
      // The storage cursor is filled every frame, without the blink used elsewhere.
      g.fillRect(this.equipCol * 18 + 9, this.equipRow * 18 + 30 - this.equipScroll, 18, 18);
      iCol = 0;
      iRow = 0;
      Vector items = GameState.world.player.inventory;

      for(int i = 0; i < items.size(); ++i) {
         InventoryItem item = (InventoryItem)items.elementAt(i);
         if(item.locked) {
            g.setColor(7706352);
            g.fillRect(iCol * 18 + 9, iRow * 18 + 30 - this.equipScroll, 18, 18);
         }

         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 9, iRow * 18 + 33 - this.equipScroll, 0);
         ++iCol;
         if(iCol > 2) {
            iCol = 0;
            ++iRow;
         }
      }

      iCol = 3;
      iRow = 0;
      Vector storage = GameState.world.player.storage;

      for(int i = 0; i < storage.size(); ++i) {
         InventoryItem item = (InventoryItem)storage.elementAt(i);
         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 9, iRow * 18 + 33 - this.equipScroll, 0);
         ++iCol;
         if(iCol > 5) {
            iCol = 3;
            ++iRow;
         }
      }

      g.setClip(0, 0, 200, 200);
      TextRenderer.numberFonts[0].drawString(g, GameState.world.player.attributes[0] + "$", 118, 129, 1);
   }

   /**
    * Imbue: eight material slots in two columns 100 pixels apart and four 20-pixel rows, the item
    * picture centred above, and a one-row strip of inventory then materials at y 118.
    */
   private void paintImbue(Graphics g) {
      int iCol = 0;
      int iRow = 0;
      Vector slots = GameState.world.player.imbueMaterials;

      for(int i = 0; i < 8; ++i) {
         g.drawImage(GameAssets.slotImage, iCol * 100 + 5, iRow * 20 + 30, 0);
         ++iCol;
         if(iCol > 1) {
            iCol = 0;
            ++iRow;
         }
      }

      iCol = 0;
      iRow = 0;

      for(int i = 0; i < slots.size(); ++i) {
         Equipment material = (Equipment)slots.elementAt(i);
         g.drawRegion(GameAssets.materialIcons, 0, material.id << 4, 16, 16, 0, iCol * 100 + 6, iRow * 20 + 30, 0);
         ++iCol;
         if(iCol > 1) {
            iCol = 0;
            ++iRow;
         }
      }

      if(avatarImage != null) {
         g.setClip(7, 30, 110, 80);
         // Anchor 3 centres the picture both ways on point 67, 70.
         g.drawImage(avatarImage, 67, 70, 3);
      }

      g.setClip(9, 118, 108, 18);
      if(this.hScroll != this.hScrollTarget) {
         this.hScrollStep = this.hScrollTarget - this.hScroll << 2;
         this.hScrollVelocity += this.hScrollStep;
         this.hScroll += this.hScrollVelocity >> 4;
         this.hScrollVelocity &= 15;
         if(this.hScroll < 0) {
            this.hScroll = 0;
         }
      }

      // At tab 4, the highlight row tab * 18 + 45 comes to 117, just above the strip's slots at
      // 118.
      if(this.tab == 4 && GameState.frameCount % 10 > 3 && this.focused == 1) {
         g.setColor(10595790);
         g.fillRect(this.index * 18 + 9 - this.hScroll, this.tab * 18 + 45, 18, 18);
      }

      int slotIndex = 0;
      Vector items = GameState.world.player.inventory;

      for(int i = 0; i < items.size(); ++i) {
         g.drawImage(GameAssets.slotImage, slotIndex * 18 + 9 - this.hScroll, 118, 0);
         InventoryItem item = (InventoryItem)items.elementAt(i);
         if(item.locked) {
            g.setColor(7706352);
            g.fillRect(slotIndex * 18 + 9 - this.hScroll, 118, 18, 18);
         }

         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, slotIndex * 18 + 9 - this.hScroll, 119, 0);
         ++slotIndex;
      }

      Vector materials = GameState.world.player.materials;

      for(int i = 0; i < materials.size(); ++i) {
         g.drawImage(GameAssets.slotImage, slotIndex * 18 + 9 - this.hScroll, 118, 0);
         Equipment material = (Equipment)materials.elementAt(i);
         g.drawRegion(GameAssets.materialIcons, 0, material.id << 4, 16, 16, 0, slotIndex * 18 + 9 - this.hScroll, 119, 0);
         ++slotIndex;
      }

      // Pads with empty frames until six materials' worth of cells have been drawn after the
      // inventory.
      for(int i = materials.size(); i < 6; ++i) {
         g.drawImage(GameAssets.slotImage, slotIndex * 18 + 9 - this.hScroll, 118, 0);
         ++slotIndex;
      }

      // The outline is drawn in screen coordinates around the screen centre after the translation
      // is undone.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
      g.setColor(10595790);
      g.drawRect(GameState.centerX - 38, GameState.centerY - 50, 75, 84);
   }

   /**
    * Potion shop: five rows of six empty frames, the money, a blinking cursor at index and tab,
    * and the potion icons laid over the cells in list order.
    */
   private void paintShopGrid(Graphics g) {
      int iCol = 0;
      int iRow = 0;

      while(iRow < 5) {
         g.drawImage(GameAssets.slotImage, iCol * 18 + 10, iRow * 18 + 30, 0);
         ++iCol;
         if(iCol > 5) {
            iCol = 0;
            ++iRow;
         }
      }

      TextRenderer.numberFonts[0].drawString(g, GameState.world.player.attributes[0] + "$", 118, 126, 1);
      if(this.tab <= 4 && GameState.frameCount % 10 > 3 && this.focused == 1) {
         g.setColor(10595790);
         g.fillRect(this.index * 18 + 10, this.tab * 18 + 30, 18, 18);
      }

      iCol = 0;
      iRow = 0;

      for(int i = 0; i < GameAssets.shopConsumables.size(); ++i) {
         Consumable potion = (Consumable)GameAssets.shopConsumables.elementAt(i);
         g.drawRegion(GameAssets.potionIcons, 0, potion.iconId << 4, 16, 16, 0, iCol * 18 + 10, iRow * 18 + 30, 0);
         ++iCol;
         if(iCol > 5) {
            iCol = 0;
            ++iRow;
         }
      }

   }

   /**
    * Stall: same layout as storage but fifteen rows, with bagItems in the right half; the
    * inventory cell under the cursor is filled again after any locked tint so the cursor stays
    * visible.
    */
   private void paintStall(Graphics g) {
      int iCol = 0;
      int iRow = 0;
      g.setClip(9, 30, 108, 90);
      if(this.equipScroll != this.equipScrollTarget) {
         this.equipScrollDelta = this.equipScrollTarget - this.equipScroll << 2;
         this.equipScrollVelocity += this.equipScrollDelta;
         this.equipScroll += this.equipScrollVelocity >> 4;
         this.equipScrollVelocity &= 15;
         if(this.equipScroll < 0) {
            this.equipScroll = 0;
         }
      }

      while(iRow < 15) {
         g.drawImage(GameAssets.slotImage, iCol * 18 + 9, iRow * 18 + 30 - this.equipScroll, 0);
         ++iCol;
         if(iCol >= 3 && iCol <= 5) {
            g.setColor(6568449);
            g.fillRect(iCol * 18 + 9, iRow * 18 + 30 - this.equipScroll, 18, 18);
         }

         if(iCol > 5) {
            iCol = 0;
            ++iRow;
         }
      }

      g.setColor(10595790);
      g.fillRect(this.equipCol * 18 + 9, this.equipRow * 18 + 30 - this.equipScroll, 18, 18);
      iCol = 0;
      iRow = 0;
      Vector items = GameState.world.player.inventory;

      for(int i = 0; i < items.size(); ++i) {
         InventoryItem item = (InventoryItem)items.elementAt(i);
         if(item.locked) {
            g.setColor(7706352);
            g.fillRect(iCol * 18 + 9, iRow * 18 + 30 - this.equipScroll, 18, 18);
         }

         if(iCol == this.equipCol && iRow == this.equipRow) {
            g.setColor(10595790);
            g.fillRect(this.equipCol * 18 + 9, this.equipRow * 18 + 30 - this.equipScroll, 18, 18);
         }

         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 9, iRow * 18 + 33 - this.equipScroll, 0);
         ++iCol;
         if(iCol > 2) {
            iCol = 0;
            ++iRow;
         }
      }

      iCol = 3;
      iRow = 0;

      for(int i = 0; i < this.bagItems.size(); ++i) {
         InventoryItem item = (InventoryItem)this.bagItems.elementAt(i);
         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 9, iRow * 18 + 33 - this.equipScroll, 0);
         ++iCol;
         if(iCol > 5) {
            iCol = 3;
            ++iRow;
         }
      }

      g.setClip(0, 0, 200, 200);
      TextRenderer.numberFonts[0].drawString(g, GameState.world.player.attributes[0] + "$", 118, 129, 1);
   }

   /**
    * Trade: four rows of six cells, the right half tinted, with the player's offer in columns 0 to
    * 2 and the partner's in columns 3 to 5, then the inventory strip at y 102.
    */
   private void paintTrade(Graphics g) {
      int iCol = 0;
      int iRow = 0;

      while(iRow < 4) {
         g.drawImage(GameAssets.slotImage, iCol * 18 + 9, iRow * 18 + 30, 0);
         ++iCol;
         if(iCol >= 3 && iCol <= 5 && iRow < 4) {
            g.setColor(6568449);
            g.fillRect(iCol * 18 + 9, iRow * 18 + 30, 18, 18);
         }

         if(iCol > 5) {
            iCol = 0;
            ++iRow;
         }
      }

      // The grid highlight appears only for rows 0 to 3; the strip draws its own at tab 4.
      if(this.tab < 4 && GameState.frameCount % 10 > 3 && this.focused == 1) {
         g.setColor(10595790);
         g.fillRect(this.index * 18 + 9, this.tab * 18 + 30, 18, 18);
      }

      TextRenderer.numberFonts[0].drawString(g, GameState.world.player.attributes[0] + "$", 118, 129, 1);
      Vector offer = GameState.world.player.tradeOffer;
      Vector partnerOffer = GameState.world.player.partnerOffer;
      iCol = 0;
      iRow = 0;

      for(int i = 0; i < offer.size(); ++i) {
         InventoryItem item = (InventoryItem)offer.elementAt(i);
         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 9, iRow * 18 + 30, 0);
         ++iCol;
         if(iCol > 2) {
            iCol = 0;
            ++iRow;
         }
      }

      iCol = 3;
      iRow = 0;

      for(int i = 0; i < partnerOffer.size(); ++i) {
         InventoryItem item = (InventoryItem)partnerOffer.elementAt(i);
         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 9, iRow * 18 + 30, 0);
         ++iCol;
         if(iCol > 5) {
            iCol = 3;
            ++iRow;
         }
      }

      g.setClip(9, 101, 108, 20);
      if(this.hScroll != this.hScrollTarget) {
         this.hScrollStep = this.hScrollTarget - this.hScroll << 2;
         this.hScrollVelocity += this.hScrollStep;
         this.hScroll += this.hScrollVelocity >> 4;
         this.hScrollVelocity &= 15;
         if(this.hScroll < 0) {
            this.hScroll = 0;
         }
      }

      // At tab 4, tab * 18 + 30 comes to 102, the strip's row.
      if(this.tab == 4 && GameState.frameCount % 10 > 3 && this.focused == 1) {
         g.setColor(10595790);
         g.fillRect(this.index * 18 + 9 - this.hScroll, this.tab * 18 + 30, 18, 18);
      }

      int slotIndex = 0;
      Vector items = GameState.world.player.inventory;

      for(int i = 0; i < items.size(); ++i) {
         g.drawImage(GameAssets.slotImage, slotIndex * 18 + 9 - this.hScroll, 102, 0);
         InventoryItem item = (InventoryItem)items.elementAt(i);
         if(item.locked) {
            g.setColor(7706352);
            g.fillRect(slotIndex * 18 + 9 - this.hScroll, 102, 18, 18);
         }

         g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, slotIndex * 18 + 9 - this.hScroll, 103, 0);
         ++slotIndex;
      }

      // The strip shows at least six cells, padded with empty frames when the inventory is
      // shorter.
      for(int i = items.size(); i < 6; ++i) {
         g.drawImage(GameAssets.slotImage, slotIndex * 18 + 9 - this.hScroll, 102, 0);
         ++slotIndex;
      }

   }

   /**
    * Bag grid: the scrollbar follows channel 0, the bag entries are drawn seven to a row with
    * locked tint and blinking cursor, and empty frames pad the grid to ten rows.
    */
   private void paintBagPanel(Graphics g) {
      if(GameState.world.player != null) {
         int[] quantities = GameState.world.player.attributes;
         if(quantities != null) {
            g.translate(110, 129);
            TextRenderer.numberFonts[0].drawString(g, quantities[0] + "$", 0, 0, 2);
            g.translate(-110, -129);
            g.translate(108, 30);
            int barY = this.scroll[0] * 78 / this.scrollMax[0];
            g.setColor(1743238);
            g.fillRect(18, 0, 4, 93);
            g.setColor(5189377);
            g.fillRect(19, 1, 2, 91);
            g.setColor(16094086);
            g.fillRect(19, barY, 2, 12);
            g.translate(-108, -30);
            g.setColor(11908533);
            g.drawRect(-2, 28, 132, 95);
            g.setColor(16711680);
            g.translate(-3, 30);
            g.setClip(0, 0, 144, 90);
            g.translate(0, -this.scroll[0]);
            int iCol = 0;
            int iRow = 0;

            for(int i = 0; i < this.bagItems.size(); ++i) {
               InventoryItem item = (InventoryItem)this.bagItems.elementAt(i);
               if(item.locked) {
                  g.setColor(7706352);
                  g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
               }

               if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                  g.setColor(10595790);
                  g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
               }

               g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
               g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
               ++iCol;
               if(iCol > 6) {
                  iCol = 0;
                  ++iRow;
               }
            }

            while(iRow < 10) {
               if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                  g.setColor(10595790);
                  g.fillRect(iCol * 18 + 1, iRow * 18, 18, 18);
               }

               g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
               ++iCol;
               if(iCol > 6) {
                  iCol = 0;
                  ++iRow;
               }
            }

         }
      }
   }

   /**
    * Item grid: draws cells in the order the select and describe walks expect: stacks with counts,
    * consumables, materials, returned materials, inventory items, then pending buys, padded with
    * empty frames to ten rows.
    */
   private void showInventory(Graphics g) {
      if(GameState.world.player != null) {
         Vector items = GameState.world.player.inventory;
         int[] quantities = GameState.world.player.attributes;
         if(quantities != null) {
            if(items != null) {
               g.translate(110, 129);
               TextRenderer.numberFonts[0].drawString(g, quantities[0] + "x", 0, 0, 2);
               TextRenderer.numberFonts[1].drawString(g, GameState.world.player.gold + "l", -109, 0, 0);
               g.translate(-110, -129);
               g.translate(108, 30);
               int barY = this.scroll[0] * 78 / this.scrollMax[0];
               g.setColor(1743238);
               g.fillRect(18, 0, 4, 93);
               g.setColor(5189377);
               g.fillRect(19, 1, 2, 91);
               g.setColor(16094086);
               g.fillRect(19, barY, 2, 12);
               g.translate(-108, -30);
               g.setColor(11908533);
               g.drawRect(-2, 28, 132, 95);
               g.setColor(16711680);
               g.translate(-3, 30);
               g.setClip(0, 0, 144, 90);
               g.translate(0, -this.scroll[0]);
               int iCol = 0;
               int iRow = 0;

               for(int i = 1; i < quantities.length; ++i) {
                  // A stack is shown with what is held plus what was bought this session, and is
                  // skipped when that total is 0.
                  int itemCount = quantities[i] + this.purchaseCounts[i];
                  if(itemCount > 0) {
                     if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                        g.setColor(10595790);
                        g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
                     }

                     g.drawRegion(GameAssets.potionIcons, 0, itemTiers[i] << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                     // The count is drawn right-aligned near the cell's lower right corner.
                     TextRenderer.numberFonts[3].drawString(g, itemCount + "", iCol * 18 + 17, iRow * 18 + 18 - 8, 1);
                     g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
                     ++iCol;
                     if(iCol > 6) {
                        iCol = 0;
                        ++iRow;
                     }
                  }
               }

               Vector potions = GameState.world.player.consumables;

               for(int i = 0; i < potions.size(); ++i) {
                  Consumable potion = (Consumable)potions.elementAt(i);
                  if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                     g.setColor(10595790);
                     g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
                  }

                  g.drawRegion(GameAssets.potionIcons, 0, potion.iconId << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                  g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
                  ++iCol;
                  if(iCol > 6) {
                     iCol = 0;
                     ++iRow;
                  }
               }

               Vector materials = GameState.world.player.materials;

               for(int i = 0; i < materials.size(); ++i) {
                  Equipment material = (Equipment)materials.elementAt(i);
                  if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                     g.setColor(10595790);
                     g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
                  }

                  g.drawRegion(GameAssets.materialIcons, 0, material.id << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                  g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
                  ++iCol;
                  if(iCol > 6) {
                     iCol = 0;
                     ++iRow;
                  }
               }

               for(int i = 0; i < this.returnItems.size(); ++i) {
                  Equipment material = (Equipment)this.returnItems.elementAt(i);
                  if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                     g.setColor(10595790);
                     g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
                  }

                  g.drawRegion(GameAssets.materialIcons, 0, material.id << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                  g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
                  ++iCol;
                  if(iCol > 6) {
                     iCol = 0;
                     ++iRow;
                  }
               }

               for(int i = 0; i < items.size(); ++i) {
                  InventoryItem item = (InventoryItem)items.elementAt(i);
                  if(item.locked) {
                     g.setColor(7706352);
                     g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
                  }

                  if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                     g.setColor(10595790);
                     g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
                  }

                  g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                  g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
                  ++iCol;
                  if(iCol > 6) {
                     iCol = 0;
                     ++iRow;
                  }
               }

               for(int i = 0; i < this.pendingItems.size(); ++i) {
                  InventoryItem item = (InventoryItem)this.pendingItems.elementAt(i);
                  if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                     g.setColor(10595790);
                     g.fillRect(iCol * 18 + 2, iRow * 18, 18, 18);
                  }

                  g.drawRegion(GameAssets.itemIcons, 0, item.template.iconId << 4, 16, 16, 0, iCol * 18 + 1, iRow * 18 + 1, 0);
                  g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
                  ++iCol;
                  if(iCol > 6) {
                     iCol = 0;
                     ++iRow;
                  }
               }

               while(iRow < 10) {
                  if(GameState.frameCount % 10 > 3 && this.focused == 1 && iCol == this.gridCol && iRow == this.gridRow) {
                     g.setColor(10595790);
                     g.fillRect(iCol * 18 + 1, iRow * 18, 18, 18);
                  }

                  g.drawImage(GameAssets.slotImage, iCol * 18 + 2, iRow * 18, 0);
                  ++iCol;
                  if(iCol > 6) {
                     iCol = 0;
                     ++iRow;
                  }
               }

            }
         }
      }
   }

   /**
    * Quest text: shows a placeholder when no quest is active; otherwise it draws the wrapped title
    * with a colon added to its last line, then the description and the reward under a heading, all
    * 15 pixels per line, scrolled by channel 4.
    */
   private void paintQuests(Graphics g) {
      if(GameState.world.player != null) {
         Config player = GameState.world.player;
         g.translate(110, 129);
         TextRenderer.numberFonts[0].drawString(g, player.attributes[0] + "$", 0, 2, 2);
         TextRenderer.numberFonts[1].drawString(g, player.gold + "l", -109, 2, 0);
         g.translate(-110, -129);
         g.translate(108, 30);
         // maxScrollY is 0 for short text, so the thumb then stays at the top instead of dividing
         // by zero.
         int barY = this.maxScrollY > 0 ? this.scroll[4] * 78 / this.maxScrollY : 0;
         g.setColor(1743238);
         g.fillRect(17, 0, 4, 98);
         g.setColor(5189377);
         g.fillRect(18, 1, 2, 96);
         g.setColor(16094086);
         g.fillRect(18, barY, 2, 12);
         g.translate(-108, -30);
         g.setColor(11908533);
         g.drawRect(-2, 28, 132, 100);
         g.setColor(16711680);
         g.translate(-3, 30);
         g.setClip(0, 0, 130, 98);
         g.translate(0, -this.scroll[4]);
         if(!player.questActive) {
            TextRenderer.textFont.drawString(g, "Chưa nhận nhiệm vụ", 8, 1, 0);
         } else {
            String[] titleLines = TextRenderer.titleFont.wrap(TextData.questTitle, 100);
            titleLines[titleLines.length - 1] += ":";

            for(int i = 0; i < titleLines.length; ++i) {
               TextRenderer.titleFont.drawString(g, titleLines[i], 8, 1 + i * 15, 0);
            }

            int yPos = 1 + titleLines.length * 15;
            String[] descLines = TextRenderer.textFont.wrap(TextData.questDescription, 100);

            for(int i = 0; i < descLines.length; ++i) {
               TextRenderer.textFont.drawString(g, descLines[i], 8, yPos + i * 15, 0);
            }

            yPos += descLines.length * 15;
            TextRenderer.titleFont.drawString(g, "Phần thưởng:", 8, yPos, 0);
            yPos += 15;
            String[] rewardLines = TextRenderer.textFont.wrap(TextData.questReward, 100);

            for(int i = 0; i < rewardLines.length; ++i) {
               TextRenderer.textFont.drawString(g, rewardLines[i], 8, yPos + i * 15, 0);
            }

         }
      }
   }

   /**
    * Party tab. Each member takes 32 pixels: the level sits 16 pixels down and a separator 32
    * down, matching the highlight at memberIndex << 5.
    */
   private void paintGroups(Graphics g) {
      if(GameState.world.player != null) {
         Config player = GameState.world.player;
         g.translate(110, 129);
         TextRenderer.numberFonts[0].drawString(g, player.attributes[0] + "$", 0, 0, 2);
         TextRenderer.numberFonts[1].drawString(g, player.gold + "l", -109, 0, 0);
         g.translate(-110, -129);
         g.translate(108, 30);
         int barY = this.scroll[3] * 78 / this.scrollMax[3];
         g.setColor(1743238);
         g.fillRect(17, 0, 4, 93);
         g.setColor(5189377);
         g.fillRect(18, 1, 2, 91);
         g.setColor(16094086);
         g.fillRect(18, barY, 2, 12);
         g.translate(-108, -30);
         g.setColor(11908533);
         g.drawRect(-2, 28, 132, 95);
         g.setColor(16711680);
         g.translate(-3, 30);
         g.setClip(0, 0, 144, 90);
         g.translate(0, -this.scroll[3]);
         int memberCount = player.partyMembers.size();
         if(memberCount > 0) {
            if(this.focused > 0) {
               g.setClip(0, 0, 130, 90);
               g.setColor(6448384);
               g.fillRect(3, this.memberIndex << 5, 125, 32);
            }

            for(int i = 0; i < memberCount; ++i) {
               QuestEntry member = (QuestEntry)player.partyMembers.elementAt(i);
               TextRenderer.textFont.drawString(g, "NV:" + member.name, 8, i * 33, 0);
               // (2i + 1) << 4 is 32i + 16: member 1 has its name at 33, its level at 48 and its
               // separator at 64.
               TextRenderer.textFont.drawString(g, "LV: " + member.level, 8, (i << 1) + 1 << 4, 0);
               g.setColor(16777215);
               g.fillRect(3, ((i << 1) + 1 << 4) + 16, 125, 1);
            }
         } else {
            TextRenderer.textFont.drawString(g, "Chưa có nhóm", 8, 1, 0);
         }

      }
   }

   /**
    * Static entry point that reaches the private usable-skill check of a given panel.
    */
   static boolean checkUsableSkill(MainMenuPanel panel) {
      return panel.isUsableSkill();
   }

   /**
    * Drops the static state; initStatics rebuilds it.
    */
   public static void clearStatics() {
      tabLabels = null;
      statRowY = null;
      avatarImage = null;
      pendingSlots = null;
      altInventory = false;
      itemTiers = null;
      pendingIndex = 0;
      dialog = null;
   }

   static {
      Static.regClass(30);
      initStatics();
   }

   /**
    * Builds the fourteen tab labels, one per mode; the stat row positions 19 pixels apart; an
    * empty pendingSlots; and the icon row table.
    */
   public static void initStatics() {
      tabLabels = new String[]{"Gian hàng", "Hành trang", "Trang bị", "Tiềm năng", "Kỹ năng", "Thông tin", "Nhóm", "Nhiệm vụ", "Trao đổi", "Kho đồ", "Luyện đồ", "Cửa hàng", "Gian hàng", "Gian hàng"};
      statRowY = new int[]{36, 55, 74, 93, 112, 131};
      pendingSlots = new Vector();
      itemTiers = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 10, 10, 3, 3, 6, 6, 6};
      pendingIndex = -1;
      dialog = null;
   }
}
