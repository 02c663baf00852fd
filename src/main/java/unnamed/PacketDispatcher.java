/*
 * Decodes messages from the game server by command number into game objects, and either passes
 * them to a GameHandler or writes them straight into shared static state such as GameAssets,
 * Config, TextData, SkillTable and GameState. handleMessage reads each field in wire order through
 * packet.reader(), so the order of the read calls, including the order of arguments in handler
 * calls, is the message format. Command 25 appends the item template tables that commands 15, 16,
 * 18 and 23 later index by table and template position, so those lookups depend on it having been
 * handled first. One instance is kept in a static field, and its handler must be set through
 * setHandler before messages are dispatched.
 */
package unnamed;

import game.GameMidlet;

import java.util.Vector;

/**
 * Only handleMessage and the three refresh methods use the handler; every other member manages the
 * single shared instance.
 */
public final class PacketDispatcher implements PacketHandler {
    /**
     * Receiver for most decoded commands and for the refresh calls; it stays null until setHandler
     * is called, and any call made before then throws NullPointerException.
     */
    private GameHandler handler;

    /**
     * Created lazily by getInstance and dropped by clearStatics, so the instance handed out can
     * change over the program's lifetime.
     */
    private static PacketDispatcher instance;

    static {
        Static.regClass(4);
        initStatics();
    }

    /**
     * Builds the instance on first use; after clearStatics the next call returns a fresh object
     * whose handler is null again until setHandler runs.
     */
    public static PacketDispatcher getInstance() {
        if (instance == null) {
            instance = new PacketDispatcher();
        }
        return instance;
    }

    /**
     * Passes the call on to the handler with no checks, so it needs setHandler to have been called
     * first; refreshShop and refreshBag below work the same way.
     */
    public final void refreshMenu() {
        this.handler.refreshMenu();
    }

    public final void refreshShop() {
        this.handler.refreshShop();
    }

    public final void refreshBag() {
        this.handler.refreshBag();
    }

    /**
     * Selects a case on packet.command, reads that command's fields in their fixed order, and
     * returns. Any exception a case does not catch itself reaches the outer catch, which prints it
     * and ends handling of the packet without notifying anyone. Several cases catch errors
     * themselves so that a partly read object still reaches the handler.
     */
    public final void handleMessage(Packet packet) {
        // i and subCommand are declared once and shared by several cases as a loop counter and a
        // second-level selector; no value carries over from one case to another.
        int i;
        byte subCommand;
        try {
            // Prints every incoming command number to standard output before it is dispatched.
            System.out.println(new StringBuffer("CMD NHAN TU SERVER LA : ").append(packet.command).toString());
            switch (packet.command) {
                case 1:
                    try {
                        // The first byte sets the unlock level, which is then raised to at least
                        // 3: a value of 1 becomes 3, and a value of 5 stays 5.
                        Config.unlockLevel = packet.reader().readByte();
                        if (Config.unlockLevel < 3) {
                            Config.unlockLevel = 3;
                        }
                        // A short follows the level byte; both values land in static fields rather
                        // than going to the handler.
                        TextData.configValue = packet.reader().readShort();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 2:
                    String text = packet.reader().readUTF();
                    // A leading "2" marks an option prompt. The marker is removed before display,
                    // so "2Pick one" is shown as "Pick one". Any other text is shown as a plain
                    // dialog, and no option list is read.
                    if (text.startsWith("2")) {
                        byte optionCount = packet.reader().readByte();
                        // The option count is a signed byte, so at most 127 options can arrive; a
                        // negative count makes the array allocation throw, and the outer catch
                        // absorbs the error.
                        String[] options = new String[optionCount];
                        short[] optionIds = new short[optionCount];
                        for (i = 0; i < options.length; i++) {
                            options[i] = packet.reader().readUTF();
                            // Each option is sent as a label followed by its short id,
                            // interleaved, rather than as all labels and then all ids.
                            optionIds[i] = packet.reader().readShort();
                        }
                        this.handler.showOptions(text.substring(1), options, optionIds);
                        return;
                    }
                    this.handler.showDialog(text);
                    return;
                case 3:
                    // load data char
                    CharInfo charInfo = new CharInfo();
                    // The outer catch is empty, so if reading stops part way the fields read so
                    // far are kept and the rest keep their defaults; the object is still passed to
                    // onCharInfo.
                    try {
                        charInfo.id = packet.reader().readShort();
                        charInfo.name = packet.reader().readUTF();
                        charInfo.hp = packet.reader().readInt();
                        charInfo.maxHp = packet.reader().readInt();
                        charInfo.mp = packet.reader().readInt();
                        charInfo.maxMp = packet.reader().readInt();
                        charInfo.level = packet.reader().readByte();
                        charInfo.classId = packet.reader().readByte();
                        charInfo.strength = packet.reader().readShort();
                        charInfo.agility = packet.reader().readShort();
                        charInfo.vitality = packet.reader().readShort();
                        charInfo.intelligence = packet.reader().readShort();
                        charInfo.luck = packet.reader().readShort();
                        charInfo.statPoints = packet.reader().readByte();
                        charInfo.skillPoints = packet.reader().readByte();
                        charInfo.reputation = packet.reader().readShort();
                        charInfo.attack = packet.reader().readShort();
                        charInfo.defense = packet.reader().readShort();
                        charInfo.magicAttack = packet.reader().readShort();
                        charInfo.magicDefense = packet.reader().readShort();
                        charInfo.accuracy = packet.reader().readShort();
                        charInfo.evasion = packet.reader().readShort();
                        charInfo.critical = packet.reader().readShort();
                        // The skill level count is a byte read first, and that many level bytes
                        // follow.
                        charInfo.skillLevels = new byte[packet.reader().readByte()];
                        for (int j = 0; j < charInfo.skillLevels.length; j++) {
                            charInfo.skillLevels[j] = packet.reader().readByte();
                        }
                        charInfo.mapId = packet.reader().readShort();
                        // Gender is the last field and has its own catch, so a message that ends
                        // before it still delivers everything read before it.
                        try {
                            charInfo.gender = packet.reader().readByte();
                        } catch (Exception e) {
                            System.out.println("LOI KHI DOC GENDER TU SERVER");
                        }
                    } catch (Exception e) {
                    }
                    // Runs whether or not every field was read, because both catches above swallow
                    // their exceptions.
                    this.handler.onCharInfo(charInfo);
                    return;
                case 4:
                    // Keeps reading entity records while bytes remain, so one message can carry
                    // any number of updates. Each record is byte, byte, short, short, short, byte,
                    // which is 9 bytes; a message of 27 bytes therefore gives three calls.
                    while (packet.reader().available() > 0) {
                        // Java evaluates arguments from left to right, so the argument list
                        // follows the wire order of a record; reordering the arguments would
                        // change which bytes each parameter receives.
                        this.handler.onEntityUpdate(packet.reader().readByte(), packet.reader().readByte(), packet.reader().readShort(), packet.reader().readShort(), packet.reader().readShort(), packet.reader().readByte());
                    }
                    return;
                case 5:
                    // Same approach as command 3: an empty catch keeps a partly filled CharStats
                    // and still hands it on.
                    CharStats charStats = new CharStats();
                    try {
                        charStats.id = packet.reader().readShort();
                        charStats.name = packet.reader().readUTF();
                        charStats.level = packet.reader().readShort();
                        charStats.mapId = packet.reader().readShort();
                        charStats.hp = packet.reader().readInt();
                        charStats.maxHp = packet.reader().readInt();
                        charStats.mp = packet.reader().readInt();
                        charStats.maxMana = packet.reader().readInt();
                        charStats.classId = packet.reader().readByte();
                        charStats.gender = packet.reader().readByte();
                        // The number of equipment type bytes comes from the length of the array
                        // already inside CharStats, not from the packet. Each slot then reads one
                        // short into equipIds at the same index, so equipIds has to be at least as
                        // long as equipTypes.
                        packet.reader().read(charStats.equipTypes, 0, charStats.equipTypes.length);
                        for (i = 0; i < charStats.equipTypes.length; i++) {
                            charStats.equipIds[i] = packet.reader().readShort();
                        }
                        charStats.clanId = packet.reader().readShort();
                        charStats.clanRank = packet.reader().readByte();
                        charStats.titleId = packet.reader().readShort();
                        charStats.pkState = packet.reader().readByte();
                        charStats.hidden = packet.reader().readByte();
                    } catch (Exception e) {
                    }
                    this.handler.onCharStats(charStats);
                    return;
                case 6:
                    // Commands 6 and 9 use the same seven-field item layout and differ only in the
                    // handler method they call; command 10 sends a shorter form with no kind,
                    // level or color.
                    ItemData itemData = new ItemData();
                    itemData.id = packet.reader().readShort();
                    itemData.templateId = packet.reader().readShort();
                    itemData.kind = packet.reader().readByte();
                    itemData.amount = packet.reader().readShort();
                    itemData.price = packet.reader().readInt();
                    itemData.level = packet.reader().readByte();
                    itemData.color = packet.reader().readByte();
                    this.handler.onItemAdded(itemData);
                    return;
                case 7:
                    MapItem mapItem = new MapItem();
                    mapItem.id = packet.reader().readShort();
                    mapItem.kind = packet.reader().readByte();
                    mapItem.x = packet.reader().readShort();
                    mapItem.y = packet.reader().readShort();
                    mapItem.value = packet.reader().readInt();
                    mapItem.level = packet.reader().readByte();
                    mapItem.color = packet.reader().readByte();
                    this.handler.onMapItem(mapItem);
                    return;
                case 8:
                    // One short id is the whole payload.
                    this.handler.onRemove(packet.reader().readShort());
                    return;
                case 9:
                    ItemData updatedItem = new ItemData();
                    updatedItem.id = packet.reader().readShort();
                    updatedItem.templateId = packet.reader().readShort();
                    updatedItem.kind = packet.reader().readByte();
                    updatedItem.amount = packet.reader().readShort();
                    updatedItem.price = packet.reader().readInt();
                    updatedItem.level = packet.reader().readByte();
                    updatedItem.color = packet.reader().readByte();
                    this.handler.onItemUpdated(updatedItem);
                    return;
                case 10:
                    // Only id, template, amount and price are read here; the other ItemData fields
                    // keep their defaults.
                    ItemData changedItem = new ItemData();
                    changedItem.id = packet.reader().readShort();
                    changedItem.templateId = packet.reader().readShort();
                    changedItem.amount = packet.reader().readShort();
                    changedItem.price = packet.reader().readInt();
                    this.handler.onItemChanged(changedItem);
                    return;
                case 11:
                    // This command has no payload and acts on the world directly instead of going
                    // through the handler.
                    GameState.world.refresh();
                    return;
                case 12:
                    // The three shorts reach the handler in wire order because arguments are
                    // evaluated from left to right.
                    this.handler.onMove(packet.reader().readShort(), packet.reader().readShort(), packet.reader().readShort());
                    return;
                case 13:
                    byte charCount = packet.reader().readByte();
                    // A count of -1 means the character list could not be loaded; in that case a
                    // text message follows and no entries are read.
                    if (charCount == -1) {
                        // khong load dc char list
                        GameState.showMessage(packet.reader().readUTF(), false);
                        return;
                    }
                    System.out.println(new StringBuffer("THONG TIN DANH SACH CHAR ").append(charCount).toString());
                    // Any other negative count makes the array allocation throw, and the outer
                    // catch absorbs the error.
                    CharEntry[] charEntries = new CharEntry[charCount];
                    for (i = 0; i < charCount; i++) {
                        charEntries[i] = new CharEntry();
                        charEntries[i].id = packet.reader().readInt();
                        charEntries[i].name = packet.reader().readUTF();
                        charEntries[i].classId = packet.reader().readByte();
                        // Each entry carries its own part count, followed by that many (type, id)
                        // byte pairs.
                        byte partCount = packet.reader().readByte();
                        charEntries[i].partTypes = new byte[partCount];
                        charEntries[i].partIds = new byte[partCount];
                        for (int j = 0; j < partCount; j++) {
                            charEntries[i].partTypes[j] = packet.reader().readByte();
                            charEntries[i].partIds[j] = packet.reader().readByte();
                        }
                        // Level, gender and map id come after the parts, so the part count must be
                        // read correctly for these three fields to line up.
                        charEntries[i].level = packet.reader().readShort();
                        charEntries[i].gender = packet.reader().readByte();
                        charEntries[i].mapId = packet.reader().readShort();
                    }
                    this.handler.onCharList(charEntries);
                    return;
                case 14:
                    GameState.showMessage("Xin chọn tên nhân vật khác", false);
                    return;
                case 15:
                    System.out.println("GET WEARING");
                    Vector wearing = new Vector();
                    // The wearer id comes before the item count; each item is then table index,
                    // item id, template index, grade, upgrade, max durability and durability.
                    short wearerId = packet.reader().readShort();
                    byte wearCount = packet.reader().readByte();
                    // Logs the wear count next to the number of template tables loaded so far,
                    // which shows whether command 25 has filled GameAssets.templateTables.
                    System.out.println(new StringBuffer(String.valueOf(wearCount)).append(" >>> ").append(GameAssets.templateTables.size()).toString());
                    for (i = 0; i < wearCount; i++) {
                        try {
                            InventoryItem item = new InventoryItem();
                            byte tableIndex = packet.reader().readByte();
                            item.id = packet.reader().readShort();
                            byte templateIndex = packet.reader().readByte();
                            item.template = new ItemTemplate();
                            // A failed template lookup, such as a table or template index out of
                            // range, is logged here and the item keeps an empty ItemTemplate. The
                            // remaining fields are still read, so the stream stays aligned for the
                            // next item.
                            try {
                                ((ItemTemplate[]) GameAssets.templateTables.elementAt(tableIndex))[templateIndex].copyTo(item.template);
                            } catch (Exception e) {
                                e.printStackTrace();
                                System.out.println(new StringBuffer(String.valueOf(tableIndex)).append(" LOI ROI NE ").append(templateIndex).toString());
                            }
                            item.tableIndex = tableIndex;
                            // Grade is written after copyTo, so the value sent by the server
                            // replaces whatever the template copy held.
                            item.template.grade = packet.reader().readByte();
                            item.upgrade = packet.reader().readByte();
                            item.maxDurability = packet.reader().readShort();
                            item.durability = packet.reader().readShort();
                            wearing.addElement(item);
                        } catch (Exception e) {
                            System.out.println("LOI CHARWEARINg");
                            e.printStackTrace();
                        }
                    }
                    this.handler.onWearing(wearerId, wearing);
                    return;
                case 16:
                    // get INV
                    System.out.println("GET INV");
                    // The number of slot values is fixed by Config.slotCount, not sent in the
                    // message.
                    int[] slots = new int[Config.slotCount];
                    // Only the first slot is a 4-byte int; every later slot is a 2-byte short
                    // widened to int.
                    slots[0] = packet.reader().readInt();
                    for (i = 1; i < slots.length; i++) {
                        slots[i] = packet.reader().readShort();
                    }
                    Vector inventory = new Vector();
                    byte inventoryCount = packet.reader().readByte();
                    // Inventory items have no catch of their own, so one bad table or template
                    // index sends the whole command to the outer catch, and neither the gold nor
                    // onInventory below is reached.
                    for (int j = 0; j < inventoryCount; j++) {
                        InventoryItem item = new InventoryItem();
                        byte tableIndex = packet.reader().readByte();
                        item.id = packet.reader().readShort();
                        item.template = new ItemTemplate();
                        byte templateIndex = packet.reader().readByte();
                        ((ItemTemplate[]) GameAssets.templateTables.elementAt(tableIndex))[templateIndex].copyTo(item.template);
                        item.template.grade = packet.reader().readByte();
                        item.upgrade = packet.reader().readByte();
                        item.maxDurability = packet.reader().readShort();
                        item.durability = packet.reader().readShort();
                        // Unlike command 15, the table index is sent again as the last field of
                        // the item and overwrites nothing else; the first table index byte is used
                        // only for the lookup.
                        item.tableIndex = packet.reader().readByte();
                        inventory.addElement(item);
                    }
                    // Gold comes after the item list and is stored on the player before the
                    // handler sees the inventory.
                    GameState.world.player.gold = packet.reader().readInt();
                    this.handler.onInventory(slots, inventory);
                    return;
                case 17:
                    MonsterDie monsterDie = new MonsterDie();
                    monsterDie.monsterId = packet.reader().readShort();
                    monsterDie.playerId = packet.reader().readShort();
                    monsterDie.type = packet.reader().readByte();
                    monsterDie.exp = packet.reader().readShort();
                    monsterDie.bonus = packet.reader().readByte();
                    // The drop list and the trailing state byte are optional; if they are missing,
                    // the monster death is still reported with the fields already read.
                    try {
                        // Each drop is type, class, id, x and y, which is 8 bytes per drop.
                        monsterDie.drops = new ItemDrop[packet.reader().readByte()];
                        for (int j = 0; j < monsterDie.drops.length; j++) {
                            monsterDie.drops[j] = new ItemDrop();
                            monsterDie.drops[j].type = packet.reader().readByte();
                            monsterDie.drops[j].classId = packet.reader().readByte();
                            monsterDie.drops[j].id = packet.reader().readShort();
                            monsterDie.drops[j].x = packet.reader().readShort();
                            monsterDie.drops[j].y = packet.reader().readShort();
                        }
                        monsterDie.state = packet.reader().readByte();
                    } catch (Exception e) {
                        System.out.println("LOI DOC DANH SACH ITEM TU SERVER KHI MONSTER_DIE");
                    }
                    this.handler.onMonsterDie(monsterDie);
                    return;
                case 18:
                    short receiverId = packet.reader().readShort();
                    InventoryItem receivedItem = new InventoryItem();
                    // Here the table index comes first and is stored on the item, followed by a
                    // slot short and then the item id.
                    receivedItem.tableIndex = packet.reader().readByte();
                    receivedItem.slot = packet.reader().readShort();
                    receivedItem.id = packet.reader().readShort();
                    receivedItem.template = new ItemTemplate();
                    ((ItemTemplate[]) GameAssets.templateTables.elementAt(receivedItem.tableIndex))[packet.reader().readByte()].copyTo(receivedItem.template);
                    receivedItem.template.grade = packet.reader().readByte();
                    receivedItem.upgrade = packet.reader().readByte();
                    // This command sends durability before max durability, the reverse of commands
                    // 15, 16 and 23.
                    receivedItem.durability = packet.reader().readShort();
                    receivedItem.maxDurability = packet.reader().readShort();
                    this.handler.onItemReceived(receiverId, receivedItem);
                    return;
                case 19:
                    short gainerId = packet.reader().readShort();
                    ItemGain itemGain = new ItemGain();
                    itemGain.itemId = packet.reader().readShort();
                    itemGain.type = packet.reader().readByte();
                    itemGain.amount = packet.reader().readShort();
                    // Prints the gained amount for each pickup.
                    System.out.println(new StringBuffer(String.valueOf(itemGain.amount)).append(" VAN NHAT DC").toString());
                    this.handler.onItemGain(gainerId, itemGain);
                    return;
                case 20:
                    // The state byte comes first on the wire but is passed as the second argument,
                    // so it has to be read into a local before the id short is read.
                    byte state = packet.reader().readByte();
                    this.handler.onStateChange(packet.reader().readShort(), state);
                    return;
                case 21:
                    StatUpdate statUpdate = new StatUpdate();
                    statUpdate.id = packet.reader().readShort();
                    statUpdate.points = packet.reader().readShort();
                    // The stat block is always ten shorts, with no count sent, and values must
                    // hold at least ten entries.
                    for (int j = 0; j < 10; j++) {
                        statUpdate.values[j] = packet.reader().readShort();
                    }
                    try {
                        // The level byte is optional, and its absence is ignored.
                        statUpdate.level = packet.reader().readByte();
                    } catch (Exception e) {
                    }
                    this.handler.onStatUpdate(statUpdate);
                    return;
                case 22:
                    // The four values are read in argument order: short, byte, short, int.
                    this.handler.onAction(packet.reader().readShort(), packet.reader().readByte(), packet.reader().readShort(), packet.reader().readInt());
                    return;
                case 23:
                    // Each subcommand is tested with its own if rather than else-if, but since
                    // only one value can match, at most one block runs for a given packet.
                    subCommand = packet.reader().readByte();
                    if (subCommand == 0) {
                        byte indexCount = packet.reader().readByte();
                        // The index count is a signed byte; the indices are collected and passed
                        // on as they are.
                        byte[] indices = new byte[indexCount];
                        for (i = 0; i < indexCount; i++) {
                            indices[i] = packet.reader().readByte();
                        }
                        this.handler.onMaterialShop(indices);
                    }
                    if (subCommand == 1) {
                        // init shop
                        MainMenuPanel.shopClass = packet.reader().readByte();
                        System.out.println(new StringBuffer(String.valueOf(MainMenuPanel.shopClass)).append(" >>>> CLASS MUA DO").toString());
                        Vector shopItems = new Vector();
                        byte shopCount = packet.reader().readByte();
                        for (int j = 0; j < shopCount; j++) {
                            InventoryItem item = new InventoryItem();
                            item.shopItem = true;
                            item.buyable = true;
                            // Shop items send only a template id; every other field is taken from
                            // the template tables.
                            int templateId = packet.reader().readShort();
                            // shop class -1: table index comes from the template id
                            item.template = ((ItemTemplate[]) GameAssets.templateTables.elementAt(MainMenuPanel.shopClass == (byte) -1 ? (templateId - 79) / 7 : MainMenuPanel.shopClass))[templateId];
                            item.tableIndex = (byte) (MainMenuPanel.shopClass == (byte) -1 ? (templateId - 79) / 7 : MainMenuPanel.shopClass);
                            // Upgrade, durability and options 5 to 7 are copied from the template
                            // onto the item, because a shop entry carries no per-item values.
                            item.upgrade = item.template.upgrade;
                            item.durability = item.template.durability;
                            item.options[5] = item.template.options[5];
                            item.options[6] = item.template.options[6];
                            item.options[7] = item.template.options[7];
                            shopItems.addElement(item);
                        }
                        this.handler.onShopItems(shopItems);
                    }
                    // Only the storage listing has its own catch, so a bad entry there is logged
                    // and the handler is skipped, while errors in the other subcommands reach the
                    // outer catch.
                    try {
                        if (subCommand == 2) {
                            Vector storedItems = new Vector();
                            byte storedCount = packet.reader().readByte();
                            for (int j = 0; j < storedCount; j++) {
                                InventoryItem item = new InventoryItem();
                                byte tableIndex = packet.reader().readByte();
                                System.out.println(new StringBuffer(String.valueOf(tableIndex)).append(" CLASS ITEM").toString());
                                item.id = packet.reader().readShort();
                                item.template = new ItemTemplate();
                                ((ItemTemplate[]) GameAssets.templateTables.elementAt(tableIndex))[packet.reader().readByte()].copyTo(item.template);
                                item.template.grade = packet.reader().readByte();
                                item.upgrade = packet.reader().readByte();
                                item.maxDurability = packet.reader().readShort();
                                item.durability = packet.reader().readShort();
                                // The table index is stored after the item is built, from the byte
                                // read at the start of the entry.
                                item.tableIndex = tableIndex;
                                storedItems.addElement(item);
                            }
                            this.handler.onStorageItems(storedItems);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("LOI NHAN ITEM TRONG KHO DO");
                    }
                    if (subCommand == 3) {
                        // Subcommand 3 carries no data.
                        this.handler.onListCleared();
                    }
                    if (subCommand == 4) {
                        byte resultCount = packet.reader().readByte();
                        // The array has two slots beyond the count for two trailing bytes: a count
                        // of 3 gives a 5-byte array, with loop bytes at 0 to 2 and the extra bytes
                        // at 3 and 4.
                        byte[] results = new byte[resultCount + 2];
                        for (i = 0; i < resultCount; i++) {
                            results[i] = packet.reader().readByte();
                        }
                        results[resultCount] = packet.reader().readByte();
                        results[resultCount + 1] = packet.reader().readByte();
                        this.handler.onImbueResult(results);
                    }
                    return;
                case 24:
                    // Commands 24, 34 and 36 carry no payload and only end the waiting state.
                    GameState.stopWaiting();
                    return;
                case 25:
                    // Loads Config.slotCount - 4 coordinate pairs, each two shorts, into
                    // GameAssets.points.
                    for (int j = 0; j < Config.slotCount - 4; j++) {
                        GameAssets.points[j] = new Point(packet.reader().readShort(), packet.reader().readShort());
                    }
                    for (int j = 0; j < 5; j++) {
                        // Five tier bytes follow the points, one for each derived table built
                        // below.
                        GameAssets.tierValues[j] = packet.reader().readByte();
                    }
                    byte templateCount = packet.reader().readByte();
                    // Each array gets one slot more than the count because templates are stored by
                    // the index byte sent with them, not by loop position; an index of
                    // templateCount or more would throw and be caught per template.
                    ItemTemplate[] baseTemplates = new ItemTemplate[templateCount + 1];
                    // five derived template tables, built from each base template
                    ItemTemplate[] tierTemplates0 = new ItemTemplate[templateCount + 1];
                    ItemTemplate[] tierTemplates1 = new ItemTemplate[templateCount + 1];
                    ItemTemplate[] tierTemplates2 = new ItemTemplate[templateCount + 1];
                    ItemTemplate[] tierTemplates3 = new ItemTemplate[templateCount + 1];
                    ItemTemplate[] tierTemplates4 = new ItemTemplate[templateCount + 1];
                    for (i = 0; i < templateCount; i++) {
                        // The index byte is read outside the try, so if a template fails part way
                        // the next loop pass starts at whatever byte comes next.
                        byte index = packet.reader().readByte();
                        try {
                            baseTemplates[index] = new ItemTemplate();
                            baseTemplates[index].index = index;
                            baseTemplates[index].name = packet.reader().readUTF();
                            baseTemplates[index].type = packet.reader().readByte();
                            baseTemplates[index].classId = packet.reader().readByte();
                            baseTemplates[index].gender = packet.reader().readByte();
                            baseTemplates[index].level = packet.reader().readByte();
                            baseTemplates[index].upgrade = packet.reader().readByte();
                            baseTemplates[index].durability = packet.reader().readShort();
                            for (int j = 0; j < 10; j++) {
                                baseTemplates[index].options[j] = packet.reader().readShort();
                            }
                            baseTemplates[index].price = packet.reader().readInt();
                            baseTemplates[index].iconId = packet.reader().readByte();
                            baseTemplates[index].color = packet.reader().readByte();
                            // Each base template produces five derived templates, one per tier
                            // from 0 to 4; only these derived arrays are stored, and baseTemplates
                            // is used only inside this case.
                            tierTemplates0[index] = GameAssets.deriveTemplate(baseTemplates[index], 0);
                            tierTemplates1[index] = GameAssets.deriveTemplate(baseTemplates[index], 1);
                            tierTemplates2[index] = GameAssets.deriveTemplate(baseTemplates[index], 2);
                            tierTemplates3[index] = GameAssets.deriveTemplate(baseTemplates[index], 3);
                            tierTemplates4[index] = GameAssets.deriveTemplate(baseTemplates[index], 4);
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("LOI NHAN TEMPLATE");
                        }
                    }
                    // Appended in tier order. Any later item lookup by table index counts
                    // positions in this Vector, and handling this command again adds five more
                    // tables after the existing ones.
                    GameAssets.templateTables.addElement(tierTemplates0);
                    GameAssets.templateTables.addElement(tierTemplates1);
                    GameAssets.templateTables.addElement(tierTemplates2);
                    GameAssets.templateTables.addElement(tierTemplates3);
                    GameAssets.templateTables.addElement(tierTemplates4);
                    // A second pass sends options 5, 6 and 7 for each template of each tier in
                    // turn, overwriting the values from deriveTemplate. Each record is an index
                    // byte and three shorts, and a single catch around all five loops means one
                    // failure skips whatever remains of the pass.
                    try {
                        for (i = 0; i < templateCount; i++) {
                            byte index = packet.reader().readByte();
                            tierTemplates0[index].options[5] = packet.reader().readShort();
                            tierTemplates0[index].options[6] = packet.reader().readShort();
                            tierTemplates0[index].options[7] = packet.reader().readShort();
                        }
                        for (i = 0; i < templateCount; i++) {
                            byte index = packet.reader().readByte();
                            tierTemplates1[index].options[5] = packet.reader().readShort();
                            tierTemplates1[index].options[6] = packet.reader().readShort();
                            tierTemplates1[index].options[7] = packet.reader().readShort();
                        }
                        for (i = 0; i < templateCount; i++) {
                            byte index = packet.reader().readByte();
                            tierTemplates2[index].options[5] = packet.reader().readShort();
                            tierTemplates2[index].options[6] = packet.reader().readShort();
                            tierTemplates2[index].options[7] = packet.reader().readShort();
                        }
                        for (i = 0; i < templateCount; i++) {
                            byte index = packet.reader().readByte();
                            tierTemplates3[index].options[5] = packet.reader().readShort();
                            tierTemplates3[index].options[6] = packet.reader().readShort();
                            tierTemplates3[index].options[7] = packet.reader().readShort();
                        }
                        for (i = 0; i < templateCount; i++) {
                            byte index = packet.reader().readByte();
                            tierTemplates4[index].options[5] = packet.reader().readShort();
                            tierTemplates4[index].options[6] = packet.reader().readShort();
                            tierTemplates4[index].options[7] = packet.reader().readShort();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("LOI NHAN TIEM NANG TEMPLATE");
                    }
                    // Item groups and consumables are appended to their Vectors, so repeated
                    // handling accumulates entries rather than replacing them.
                    byte groupCount = packet.reader().readByte();
                    for (i = 0; i < groupCount; i++) {
                        Equipment itemGroup = new Equipment();
                        itemGroup.id = packet.reader().readByte();
                        itemGroup.type = packet.reader().readByte();
                        itemGroup.price = packet.reader().readInt();
                        itemGroup.name = packet.reader().readUTF();
                        itemGroup.description = packet.reader().readUTF();
                        GameAssets.itemGroups.addElement(itemGroup);
                    }
                    byte consumableCount = packet.reader().readByte();
                    for (i = 0; i < consumableCount; i++) {
                        Consumable consumable = new Consumable();
                        consumable.id = packet.reader().readByte();
                        consumable.type = packet.reader().readByte();
                        consumable.price = packet.reader().readInt();
                        consumable.name = packet.reader().readUTF();
                        consumable.description = packet.reader().readUTF();
                        GameAssets.shopConsumables.addElement(consumable);
                    }
                    return;
                case 26:
                    // Updates existing entries of GameAssets.monsterTemplates in place; the
                    // entries must already exist at each index sent.
                    int monsterCount = packet.reader().readByte();
                    for (i = 0; i < monsterCount; i++) {
                        byte monsterIndex = packet.reader().readByte();
                        try {
                            GameAssets.monsterTemplates[monsterIndex].name = packet.reader().readUTF();
                            // The two bytes here and the boolean at the end of the record are read
                            // and discarded so that the stream stays aligned for the next monster.
                            packet.reader().readByte();
                            packet.reader().readByte();
                            GameAssets.monsterTemplates[monsterIndex].maxHp = packet.reader().readInt();
                            GameAssets.monsterTemplates[monsterIndex].level = packet.reader().readShort();
                            GameAssets.monsterTemplates[monsterIndex].speed = packet.reader().readShort();
                            GameAssets.monsterTemplates[monsterIndex].attack = packet.reader().readShort();
                            GameAssets.monsterTemplates[monsterIndex].defense = packet.reader().readShort();
                            packet.reader().readBoolean();
                        } catch (Exception e) {
                            System.out.println(new StringBuffer("LOI NHAN MONSTER TEMPLATE ").append(monsterIndex).toString());
                            e.printStackTrace();
                        }
                    }
                    return;
                case 27:
                    this.handler.onChat(packet.reader().readShort(), packet.reader().readUTF());
                    return;
                case 28:
                    this.handler.onLeave(packet.reader().readShort());
                    return;
                case 30:
                    // Arguments are read in order: two shorts, then an int.
                    this.handler.onDamage(packet.reader().readShort(), packet.reader().readShort(), packet.reader().readInt());
                    return;
                case 32:
                    short detailId = packet.reader().readShort();
                    byte valueCount = packet.reader().readByte();
                    // The count is a signed byte; each value is a UTF name followed by an int.
                    NamedValue[] namedValues = new NamedValue[valueCount];
                    int valueIndex = 0;
                    while (valueIndex < valueCount) {
                        namedValues[valueIndex] = new NamedValue();
                        namedValues[valueIndex].name = packet.reader().readUTF();
                        namedValues[valueIndex].value = packet.reader().readInt();
                        valueIndex++;
                    }
                    // Two extra fields follow the value list only when the id is the local
                    // player's, so the layout of the message depends on that comparison.
                    if (detailId == GameState.world.player.id) {
                        GameState.world.player.status = packet.reader().readByte();
                        GameState.world.player.statusValue = packet.reader().readShort();
                    }
                    this.handler.onNamedValues(detailId, namedValues);
                    return;
                case 33:
                    this.handler.onVitals(packet.reader().readShort(), packet.reader().readByte(), packet.reader().readInt(), packet.reader().readInt());
                    return;
                case 34:
                    GameState.stopWaiting();
                    return;
                case 35:
                    // Loads five groups of eight entries, each holding ten shorts, which is 400
                    // reads in all; the loop bounds must match the array sizes in SkillTable.
                    for (i = 0; i < 5; i++) {
                        for (int j = 0; j < 8; j++) {
                            for (int k = 0; k < 10; k++) {
                                SkillTable.effectValues[i][j][k] = packet.reader().readShort();
                            }
                        }
                    }
                    for (i = 0; i < 5; i++) {
                        for (int j = 0; j < 8; j++) {
                            for (int k = 0; k < 10; k++) {
                                // Each unsigned byte from 0 to 255 is multiplied by 100, so the
                                // largest value, 25500, still fits in a short; for example, 7
                                // becomes 700.
                                SkillTable.scaledValues[i][j][k] = (short) (packet.reader().readUnsignedByte() * 100);
                                System.out.print(new StringBuffer(String.valueOf(SkillTable.scaledValues[i][j][k])).append(" | ").toString());
                            }
                        }
                    }
                    for (i = 0; i < 5; i++) {
                        for (int j = 0; j < 8; j++) {
                            // Forty shorts, one for each group and entry.
                            SkillTable.maxLevels[i][j] = packet.reader().readShort();
                        }
                    }
                    for (i = 0; i < 5; i++) {
                        for (int j = 0; j < 8; j++) {
                            for (int k = 0; k < 10; k++) {
                                // Another 400 unsigned bytes, stored as they are.
                                SkillTable.requirements[i][j][k] = packet.reader().readUnsignedByte();
                            }
                        }
                    }
                    // Five rows of ten shorts end the message.
                    for (i = 0; i < 5; i++) {
                        for (int j = 0; j < 10; j++) {
                            SkillTable.classValues[i][j] = packet.reader().readShort();
                        }
                    }
                    return;
                case 36:
                    GameState.stopWaiting();
                    return;
                case 37:
                    String message = packet.reader().readUTF();
                    String confirmData = packet.reader().readUTF();
                    // An empty confirm payload means a plain message with no confirm dialog.
                    if (confirmData.equals("")) {
                        GameState.showMessage(message, false);
                        return;
                    }
                    // The world is marked busy while the confirm dialog is up, and the dialog is
                    // made non-closable so the user must pick one of its items.
                    GameState.world.busy = true;
                    ConfirmListener confirmListener = new ConfirmListener(this, confirmData);
                    GameState.confirmDialog.closable = false;
                    // The first two items share one ConfirmListener built with confirmData, the
                    // second having an empty label, and the third uses a CloseListener.
                    GameState.confirmDialog.show(message, new MenuItem("OK", confirmListener), new MenuItem("", confirmListener), new MenuItem("Đóng", new CloseListener(this)));
                    // The dialog becomes the active dialog, which lets other GameState code route
                    // input to it.
                    GameState.activeDialog = GameState.confirmDialog;
                    return;
                case 38:
                    // Each message is appended to a shared Vector, so messages accumulate across
                    // calls.
                    TextData.messages.addElement(packet.reader().readUTF());
                    return;
                case 39:
                    String nick = packet.reader().readUTF();
                    boolean nickAvailable = packet.reader().readBoolean();
                    String smsPrefix = packet.reader().readUTF();
                    String smsNumber = packet.reader().readUTF();
                    // All four strings are read before the check, so the whole payload is consumed
                    // even when the nick is rejected.
                    if (!nickAvailable) {
                        GameState.showMessage("Xin chọn nick khác", false);
                        return;
                    }
                    GameMidlet.sendSms(new StringBuffer(String.valueOf(smsPrefix)).append(nick).append(" ").append(GameState.login.userField.getText()).toString(), new StringBuffer("sms://").append(smsNumber).toString(), new SmsSuccessCallback(this), new SmsFailureCallback(this));
                    return;
                case 48:
                    // Commands that pass the whole packet to the handler below leave the handler
                    // to read the rest of the payload itself.
                    this.handler.onSelectTarget(packet.reader().readShort());
                    return;
                case 49:
                    this.handler.onParty(packet);
                    return;
                case 50:
                    this.handler.onFriends(packet);
                    return;
                case 51:
                    this.handler.onQuest(packet);
                    return;
                case 52:
                    this.handler.onSkillLevels(packet);
                    return;
                case 54:
                    this.handler.onStall(packet);
                    return;
                case 56:
                    this.handler.onImbueTable(packet);
                    return;
                case 58:
                    byte idCount = packet.reader().readByte();
                    // Shorts are widened to int before the whole list is passed to
                    // GameAssets.loadIds.
                    int[] ids = new int[idCount];
                    for (int j = 0; j < idCount; j++) {
                        ids[j] = packet.reader().readShort();
                    }
                    GameAssets.loadIds(ids);
                    return;
                case 59:
                    this.handler.onScarf(packet);
                    return;
                case 60:
                    this.handler.onOwnStall(packet);
                    return;
                case 61:
                    // The source id and target id come before the 8-byte drop record, which uses
                    // the same layout as the drops in command 17.
                    short sourceId = packet.reader().readShort();
                    short targetId = packet.reader().readShort();
                    ItemDrop itemDrop = new ItemDrop();
                    itemDrop.type = packet.reader().readByte();
                    itemDrop.classId = packet.reader().readByte();
                    itemDrop.id = packet.reader().readShort();
                    itemDrop.x = packet.reader().readShort();
                    itemDrop.y = packet.reader().readShort();
                    this.handler.onDrop(sourceId, targetId, itemDrop);
                    return;
                case 64:
                    // read but not used
                    ItemDrop[] dropList = new ItemDrop[packet.reader().readByte()];
                    for (int j = 0; j < dropList.length; j++) {
                        dropList[j] = new ItemDrop();
                        dropList[j].type = packet.reader().readByte();
                        dropList[j].classId = packet.reader().readByte();
                        dropList[j].id = packet.reader().readShort();
                        dropList[j].x = packet.reader().readShort();
                        dropList[j].y = packet.reader().readShort();
                    }
                    return;
                case 65:
                    // The arguments are read in order: short, byte, byte.
                    this.handler.onAttack(packet.reader().readShort(), packet.reader().readByte(), packet.reader().readByte());
                    return;
                case 66:
                    // trade
                    subCommand = packet.reader().readByte();
                    if (subCommand == 0) {
                        this.handler.onTradeRequest(packet.reader().readShort());
                        return;
                    }
                    if (subCommand == -2) {
                        GameState.showMessage("Người bạn mời đang trao đổi với người khác", false);
                        return;
                    }
                    if (subCommand == 1) {
                        this.handler.onTradeAccepted(packet.reader().readShort());
                        return;
                    }
                    if (subCommand == -1) {
                        this.handler.onTradeDeclined(packet.reader().readShort());
                        return;
                    }
                    if (subCommand == 2) {
                        // The handler receives the packet after the id short, so it reads the
                        // traded items from that point on.
                        this.handler.onTradeItems(packet.reader().readShort(), packet);
                        return;
                    }
                    if (subCommand == 3) {
                        this.handler.onTradeLocked();
                        return;
                    }
                    if (subCommand == 4) {
                        this.handler.onTradeDone();
                        return;
                    }
                    return;
                case 67:
                    this.handler.onHit(packet.reader().readShort(), packet.reader().readByte(), packet.reader().readShort());
                    return;
                case 68:
                    // Commands 68 and 69 remove an entity and then end the waiting state, in that
                    // order.
                    this.handler.onRemoveMonster(packet.reader().readShort());
                    GameState.stopWaiting();
                    return;
                case 69:
                    this.handler.onRemovePlayer(packet.reader().readShort());
                    GameState.stopWaiting();
                    return;
                case 71:
                    this.handler.onGold(packet);
                    return;
                case 72:
                    GameState.showMessage("Đã sửa xong.", false);
                    return;
                case 73:
                    this.handler.onCommand73(packet);
                    return;
                case 76:
                    this.handler.onMaterials(packet);
                    return;
                case 77:
                    this.handler.onNotice(packet.reader().readUTF());
                    return;
                case 78:
                    this.handler.onSelect(packet.reader().readShort());
                    return;
                case 80:
                    // Replaces the whole monster group array, dropping any earlier groups.
                    GameAssets.monsterGroups = new MonsterGroup[packet.reader().readByte()];
                    for (i = 0; i < GameAssets.monsterGroups.length; i++) {
                        GameAssets.monsterGroups[i] = new MonsterGroup();
                        // Each group sends its member count once, then all template id bytes, then
                        // all x shorts, then all y shorts, then all level shorts, as separate runs
                        // rather than one record per member.
                        byte memberCount = packet.reader().readByte();
                        GameAssets.monsterGroups[i].templateIds = new int[memberCount];
                        for (int j = 0; j < GameAssets.monsterGroups[i].templateIds.length; j++) {
                            GameAssets.monsterGroups[i].templateIds[j] = packet.reader().readByte();
                        }
                        GameAssets.monsterGroups[i].xs = new int[memberCount];
                        for (int j = 0; j < GameAssets.monsterGroups[i].xs.length; j++) {
                            GameAssets.monsterGroups[i].xs[j] = packet.reader().readShort();
                        }
                        GameAssets.monsterGroups[i].ys = new int[memberCount];
                        for (int j = 0; j < GameAssets.monsterGroups[i].ys.length; j++) {
                            GameAssets.monsterGroups[i].ys[j] = packet.reader().readShort();
                        }
                        GameAssets.monsterGroups[i].levels = new int[memberCount];
                        for (int j = 0; j < GameAssets.monsterGroups[i].levels.length; j++) {
                            GameAssets.monsterGroups[i].levels[j] = packet.reader().readShort();
                        }
                    }
                    return;
                case 81:
                    GameState.showMessage("Đã mua được vé", false);
                    return;
                case 82:
                    GameState.activeDialog = null;
                    // A new duration is taken only when none is left; otherwise the byte is not
                    // read and the current timer continues. Max minutes and the start time are set
                    // together so the remaining time can be measured from spawnTime.
                    if (GameState.world.player.remainingMinutes <= 0) {
                        GameState.world.player.remainingMinutes = packet.reader().readByte();
                        GameState.world.player.maxMinutes = GameState.world.player.remainingMinutes;
                        GameState.world.player.spawnTime = System.currentTimeMillis();
                    }
                    return;
                case 83:
                    this.handler.onTimedEffects(packet);
                    return;
                case 85:
                    GameState.showMessage("Đã mua, món đồ đang ở trong hành trang.", false);
                    return;
                case 86:
                    subCommand = packet.reader().readByte();
                    if (subCommand == 1) {
                        GameState.world.player.dailyResetTime = System.currentTimeMillis();
                        // The server sends the effect index counted from one, so a byte of 1
                        // becomes index 0. Subcommand 1 starts the timer now, subcommand 0 clears
                        // it, and subcommand 2 takes both the index and the time from the message.
                        Config.effectIndex = packet.reader().readByte() - 1;
                    } else if (subCommand == 0) {
                        GameState.world.player.dailyResetTime = 0;
                    } else if (subCommand == 2) {
                        Config.effectIndex = packet.reader().readByte() - 1;
                        GameState.world.player.dailyResetTime = packet.reader().readLong();
                    }
                    return;
                case 89:
                    this.handler.onCommand89(packet);
                    return;
                case 90:
                    this.handler.onCommand90(packet);
                    return;
                // Command 91 is acknowledged with no action and its payload is left unread.
                case 91:
                    return;
                case 92:
                    this.handler.onCommand92(packet);
                    return;
                case 94:
                    this.handler.onCommand94(packet);
                    return;
                case 95:
                    this.handler.onCommand95(packet);
                    return;
                case 101:
                    this.handler.onCommand101(packet);
                    return;
                case 102:
                    this.handler.onCommand102(packet);
                    return;
                case 103:
                    this.handler.onCommand103(packet);
                    return;
                // Unlisted commands are ignored without logging.
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before handleMessage or the refresh methods, and again after clearStatics,
     * because a new instance starts with no handler.
     */
    public final void setHandler(GameHandler handler) {
        this.handler = handler;
    }

    /**
     * Called from the static initializer and does nothing here.
     */
    public static void initStatics() {
    }

    /**
     * Drops the shared instance so the next getInstance builds a new one; references already
     * handed out keep the old object and its handler.
     */
    public static void clearStatics() {
        instance = null;
    }
}
