/*
 * Keeps one shared client that owns the connection and turns each game request into a Packet: a
 * command byte from the constants below, followed by fields written as bytes, shorts, ints or UTF
 * strings. Incoming packets and the lost-connection marker reach the queue through received, and
 * dispatchPending must be called repeatedly to drain them in arrival order. Every outgoing path
 * ends in send, which swallows write errors and cleans up the packet afterwards. As a result, a
 * request made before connect succeeds fails inside send's catch and is silently dropped.
 */
package unnamed;

import game.GameMidlet;

import java.util.Vector;

/**
 * The network client. Messages the connection reads wait in a queue until the game loop hands them
 * to PacketDispatcher, so every handler runs on the game thread. The command numbers of the
 * requests sent from here, the world and the actions are written here once; the menu panel, the
 * player and the main menu write theirs as literals.
 */
public final class NetworkManager {

    public static final byte LOGIN = 1;
    public static final byte SELECT_CHAR = 3;
    public static final byte MOVE = 4;
    public static final byte PLAYER_INFO = 5;
    public static final byte ATTACK = 22;
    public static final byte SHOP_PURCHASE = 23;
    public static final byte GIVE_ITEM = 31;
    public static final byte ITEM_DETAILS = 32;
    public static final byte MATERIAL_PURCHASE = 40;
    public static final byte IMBUE_ITEM = 41;
    public static final byte IMBUE_MATERIAL = 42;
    public static final byte IMBUE_CONFIRM = 43;
    public static final byte DEPOSIT = 44;
    public static final byte WITHDRAW = 45;
    public static final byte ADD_STAT = 46;
    public static final byte ADD_SKILL = 47;
    public static final byte PARTY_KICK = 48;
    public static final byte PARTY_DISBAND = 49;
    public static final byte PARTY_LEAVE = 50;
    public static final byte QUEST_ABANDON = 51;
    public static final byte FRIEND_INFO = 52;
    public static final byte DROP_ITEM = 53;
    public static final byte CONFIRM = 55;
    public static final byte REVIVE = 56;
    public static final byte TALK = 57;
    public static final byte USE_CONSUMABLE = 58;
    public static final byte MENU_ACTION = 59;
    public static final byte SELL_ITEM = 60;
    public static final byte SELL_CONSUMABLE = 61;
    public static final byte SELL_MATERIAL = 62;
    public static final byte TRADE = 66;

    /**
     * Created lazily by getInstance, which also wires in PacketDispatcher as the handler before
     * any packet can be dispatched.
     */
    private static NetworkManager instance;
    public Connection connection;
    public PacketHandler handler;
    public Packet lastSent;
    private Vector queue = new Vector();

    static {
        Static.regClass(3);
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
            instance.handler = PacketDispatcher.getInstance();
        }
        return instance;
    }

    /** The server's host and port: system property, then MIDlet property, then this machine. */
    public static String setting(String name, String fallback) {
        String value = System.getProperty(name);
        // Before the MIDlet instance exists, only the system property is consulted. For example,
        // with neither source setting "game.port", the result is "19128".
        if (value == null && GameMidlet.instance != null) {
            value = GameMidlet.instance.getAppProperty(name);
        }
        return value == null ? fallback : value;
    }

    public final void connect() throws java.io.IOException {
        // Calling connect while already connected does nothing, so a repeated login reuses the
        // existing connection. A non-numeric port setting makes parseInt throw, and that exception
        // propagates to the caller.
        if (connection == null) {
            connection = new Connection(this, setting("game.host", "127.0.0.1"), Integer.parseInt(setting("game.port", "19128")));
        }
    }

    public final void close() {
        if (connection != null) {
            connection.close();
            // Clearing the field lets the next connect open a fresh connection.
            connection = null;
        }
    }

    final void received(Packet packet) {
        // Vector's methods are synchronized, so packets added on the reading side and removed on
        // the game thread do not corrupt the queue.
        queue.addElement(packet);
    }

    final void connectionLost() {
        // Clearing the connection first means a later connect builds a new one. The null queued
        // next marks the loss for dispatchPending.
        connection = null;
        received(null);
    }

    /** Hands the queued messages to the handler; a lost connection ends in a message. */
    public final void dispatchPending() {
        // The loop drains the queue in FIFO order, including entries added while earlier ones are
        // handled. For example, [A, null, B] handles A, shows the lost-connection message, then
        // handles B.
        while (queue.size() > 0) {
            Packet packet = (Packet) queue.elementAt(0);
            // The packet is removed before it is handled, so a handler that calls dispatchPending
            // again cannot see it twice.
            queue.removeElementAt(0);
            if (packet == null) {
                GameState.showMessage("Mất kết nối với máy chủ", true);
            } else {
                handler.handleMessage(packet);
            }
        }
    }

    private void send(Packet packet) {
        try {
            connection.send(packet);
        } catch (Exception e) {
        }
        // Cleanup runs whether or not the write succeeded.
        packet.cleanup();
    }

    /** A request of values written as bytes (size 1), shorts (2) or ints (4). */
    public final void sendValues(byte command, int[] values, int[] sizes) {
        // sizes runs parallel to values and must have an entry for each value; any size other than
        // 1 or 2 writes an int. For example, move(100, 50) writes MOVE followed by two shorts.
        Packet packet = new Packet(command);
        try {
            for (int i = 0; i < values.length; i++) {
                if (sizes[i] == 1) {
                    packet.writer().writeByte(values[i]);
                } else if (sizes[i] == 2) {
                    packet.writer().writeShort(values[i]);
                } else {
                    packet.writer().writeInt(values[i]);
                }
            }
        } catch (Exception e) {
        }
        send(packet);
    }

    /** A request that carries one short. */
    public final void sendShort(byte command, int value) {
        sendValues(command, new int[]{value}, new int[]{2});
    }

    /** A request that carries one byte. */
    public final void sendByte(byte command, int value) {
        sendValues(command, new int[]{value}, new int[]{1});
    }

    /** A request with nothing but its command. */
    public final void request(byte command) {
        // Used for requests such as PARTY_LEAVE, where the command byte alone is enough.
        send(new Packet(command));
    }

    public final void login(String name) {
        Packet packet = new Packet(LOGIN);
        try {
            packet.writer().writeUTF(name);
        } catch (Exception e) {
        }
        send(packet);
    }

    /** The answer to the server's question (message 37) or the chosen option (message 2). */
    public final void confirm(String data) {
        Packet packet = new Packet(CONFIRM);
        try {
            packet.writer().writeUTF(data);
        } catch (Exception e) {
        }
        send(packet);
    }

    public final void selectChar(int charId) {
        // The character id goes out as a 4-byte int.
        sendValues(SELECT_CHAR, new int[]{charId}, new int[]{4});
    }

    public final void move(int x, int y) {
        sendValues(MOVE, new int[]{x, y}, new int[]{2, 2});
    }

    public final void attack(int targetId, int skillKey, int damage, int type) {
        // Layout: a short target, a byte skill key, a short damage and a byte type.
        sendValues(ATTACK, new int[]{targetId, skillKey, damage, type}, new int[]{2, 1, 2, 1});
    }

    public final void requestPlayerInfo(int id) {
        sendShort(PLAYER_INFO, id);
    }

    /** Sends the last request again. */
    public final void retry() {
        if (lastSent != null) {
            send(lastSent);
        }
    }

    public final void giveItem(int targetId, byte flag, byte itemId, short amount) {
        // Layout: a short target, a byte flag, a byte item and a short amount. The party action
        // passes flag 1, the self action passes flag 0, and both pass amount 0.
        sendValues(GIVE_ITEM, new int[]{targetId, flag, itemId, amount}, new int[]{2, 1, 1, 2});
    }

    public final void requestItemDetails(short itemId) {
        sendShort(ITEM_DETAILS, itemId);
    }

    public final void sendShopPurchase(Vector requests) {
        Packet packet = new Packet(SHOP_PURCHASE);
        try {
            // A count byte comes first, then a byte kind, short id and short count for each
            // request. For example, two requests give 1 + 2 × 5 = 11 payload bytes.
            packet.writer().writeByte(requests.size());
            for (int i = 0; i < requests.size(); i++) {
                ShopRequest request = (ShopRequest) requests.elementAt(i);
                packet.writer().writeByte(request.kind);
                packet.writer().writeShort(request.id);
                packet.writer().writeShort(request.count);
            }
        } catch (Exception e) {
        }
        send(packet);
    }

    public final void sendMaterialPurchase(Vector materials) {
        Packet packet = new Packet(MATERIAL_PURCHASE);
        try {
            // A count byte comes first, then one byte per material id.
            packet.writer().writeByte(materials.size());
            for (int i = 0; i < materials.size(); i++) {
                packet.writer().writeByte(((Equipment) materials.elementAt(i)).id);
            }
        } catch (Exception e) {
        }
        send(packet);
    }

    public final void toggleImbueItem(short itemId) {
        sendShort(IMBUE_ITEM, itemId);
    }

    public final void toggleImbueMaterial(int materialId) {
        sendByte(IMBUE_MATERIAL, materialId);
    }

    public final void depositItem(short itemId) {
        sendShort(DEPOSIT, itemId);
    }

    public final void withdrawItem(short itemId) {
        sendShort(WITHDRAW, itemId);
    }

    /** Trade requests: 0 ask, 1 accept, -1 decline, 2 offer or take back an item, 3 confirm, 4 cancel. */
    public final void trade(int sub, int value) {
        // The sub-command goes out as a byte and the value as a short. For example,
        // toggleTradeItem(7) sends TRADE, then 2, then 7.
        sendValues(TRADE, new int[]{sub, value}, new int[]{1, 2});
    }

    public final void toggleTradeItem(short itemId) {
        trade(2, itemId);
    }

    public final void confirmTrade(int playerId) {
        trade(3, playerId);
    }

    public final void cancelTrade(int playerId) {
        trade(4, playerId);
    }
}
