/*
 * The callback contract that the game world implements. Most methods receive values the dispatcher
 * has already decoded, as primitives or data objects. The methods that take a Packet read its
 * payload themselves and declare IOException for a payload that ends early or is malformed. The
 * three refresh methods take no data at all.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/** What PacketDispatcher hands each server message to: the game world. */
public interface GameHandler {

    void showOptions(String text, String[] options, short[] optionIds);

    void showDialog(String text);

    void onCharInfo(CharInfo info);

    /**
     * kind, index and state arrive as bytes and x, y as shorts, so coordinates are limited to
     * -32768..32767.
     */
    void onEntityUpdate(byte kind, byte index, short id, short x, short y, byte state);

    void onCharStats(CharStats stats);

    void onItemAdded(ItemData item);

    void onMapItem(MapItem item);

    void onRemove(short id);

    void onItemUpdated(ItemData item);

    void onItemChanged(ItemData item);

    void onMove(short id, short x, short y);

    void onCharList(CharEntry[] entries);

    void onWearing(short wearerId, Vector wearing);

    void onInventory(int[] slots, Vector inventory);

    void onMonsterDie(MonsterDie die);

    void onItemReceived(short receiverId, InventoryItem item);

    void onItemGain(short gainerId, ItemGain gain);

    void onStateChange(short id, byte state);

    void onStatUpdate(StatUpdate update);

    void onAction(short actorId, byte action, short targetId, int value);

    void onMaterialShop(byte[] indices);

    void onShopItems(Vector items);

    void onStorageItems(Vector items);

    void onListCleared();

    void onImbueResult(byte[] results);

    void onChat(short id, String text);

    void onLeave(short id);

    void onDamage(short attackerId, short targetId, int hp);

    void onNamedValues(short id, NamedValue[] values);

    void onVitals(short id, byte state, int hp, int mp);

    void onSelectTarget(short id);

    void onDrop(short sourceId, short targetId, ItemDrop drop);

    void onAttack(short monsterId, int damage, int skill);

    void onTradeRequest(short playerId);

    void onTradeAccepted(short playerId);

    void onTradeDeclined(short playerId);

    /**
     * Unlike the other trade callbacks it gets the raw packet, so the implementation decodes the
     * item list itself.
     */
    void onTradeItems(short playerId, Packet packet) throws IOException;

    void onTradeLocked();

    void onTradeDone();

    void onHit(int id, int type, short damage);

    void onRemoveMonster(short id);

    void onRemovePlayer(short id);

    void onNotice(String text);

    void onSelect(short id);

    /**
     * This method and every later one that takes a Packet decode their own payload; a read past
     * its end reaches the caller as an IOException.
     */
    void onParty(Packet packet) throws IOException;

    void onFriends(Packet packet) throws IOException;

    void onQuest(Packet packet) throws IOException;

    void onSkillLevels(Packet packet) throws IOException;

    void onStall(Packet packet) throws IOException;

    void onImbueTable(Packet packet) throws IOException;

    void onScarf(Packet packet) throws IOException;

    void onOwnStall(Packet packet) throws IOException;

    void onGold(Packet packet) throws IOException;

    void onCommand73(Packet packet) throws IOException;

    void onMaterials(Packet packet) throws IOException;

    void onTimedEffects(Packet packet) throws IOException;

    void onCommand89(Packet packet) throws IOException;

    void onCommand90(Packet packet) throws IOException;

    void onCommand92(Packet packet) throws IOException;

    void onCommand94(Packet packet) throws IOException;

    void onCommand95(Packet packet) throws IOException;

    void onCommand101(Packet packet) throws IOException;

    void onCommand102(Packet packet) throws IOException;

    void onCommand103(Packet packet) throws IOException;

    /**
     * The refresh methods take no arguments and return nothing.
     */
    void refreshMenu();

    void refreshShop();

    void refreshBag();
}
