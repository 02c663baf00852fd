/*
 * STAND-IN GAME SERVER. The game's real server is not part of this project and is not rebuilt:
 * this is a plain stand-in on the loopback address that answers every request the client sends
 * with the messages PacketDispatcher reads, from a small world it keeps for each connection (two
 * characters, item and material templates, potions, two monster groups, a quest, a party, two
 * friends, another player with a stall). The port comes from the system property game.port.
 *
 * Run with a MIDlet class name as argument, it starts the emulator window too and ends with it.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class StandInServer implements Runnable {

    private final ServerSocket serverSocket;

    public StandInServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Serves on its own daemon thread. */
    public StandInServer start() {
        Thread thread = new Thread(this, "stand-in server");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void run() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Session(socket), "stand-in session");
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
        }
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("game.port", "19128"));
        StandInServer server = new StandInServer(port).start();
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
        if (args.length > 0) {
            org.microemu.app.Main.main(args);
        } else {
            Thread.currentThread().join();
        }
    }

    /** One message being written: command, then the fields. */
    static final class Msg {
        final int command;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Msg(int command) {
            this.command = command;
        }

        Msg b(int v) throws IOException { out.writeByte(v); return this; }
        Msg s(int v) throws IOException { out.writeShort(v); return this; }
        Msg i(int v) throws IOException { out.writeInt(v); return this; }
        Msg l(long v) throws IOException { out.writeLong(v); return this; }
        Msg u(String v) throws IOException { out.writeUTF(v); return this; }
        Msg z(boolean v) throws IOException { out.writeBoolean(v); return this; }
    }

    /** An item instance: id, tier table, template index, upgrade, durability, stall price. */
    static final class Item {
        int id, table, template, upgrade, durability = 50, price;
        boolean listed;

        Item(int id, int table, int template) {
            this.id = id;
            this.table = table;
            this.template = template;
        }
    }

    static final class Monster {
        int id, template, x, y, hp;

        Monster(int id, int template, int x, int y) {
            this.id = id;
            this.template = template;
            this.x = x;
            this.y = y;
            this.hp = MONSTER_HP[template];
        }
    }

    // ---- the world's data
    static final String[] TEMPLATE_NAMES = {"Mũ vải", "Áo vải", "Quần vải", "Kiếm sắt", "Cung gỗ", "Gậy phép", "Giáp sắt"};
    static final int[] TEMPLATE_TYPES = {0, 1, 2, 3, 4, 5, 1};
    static final int[] TEMPLATE_CLASSES = {-1, -1, -1, 0, 1, 2, -1};
    static final int[] TEMPLATE_LEVELS = {1, 1, 1, 1, 2, 3, 9};
    static final int[] TEMPLATE_PRICES = {100, 150, 120, 300, 350, 400, 900};
    static final String[] MATERIAL_NAMES = {"Bảo hiểm", "Ngọc lục", "Ngọc lam"};
    static final int[] MATERIAL_TYPES = {1, 8, 9};
    static final int[] MATERIAL_PRICES = {50, 120, 200};
    static final String[] POTION_NAMES = {"Tiên đan", "Linh chi"};
    static final int[] POTION_PRICES = {5, 8};
    static final int[] POTION_AMOUNTS = {100, 50};
    static final String[] POTION_KINDS = {"HP", "MP"};
    static final String[] MONSTER_NAMES = {"Sói xám", "Nhện độc", "Gấu nâu"};
    static final int[] MONSTER_HP = {60, 90, 300};
    static final int[] MONSTER_POWER = {8, 12, 60};
    static final int[][] GROUPS = {{0, 300, 240, 0, 320, 280, 0, 280, 300, 1, 180, 300}, {2, 160, 160}};
    static final int NPC_X = 240, NPC_Y = 200, SPAWN_X = 240, SPAWN_Y = 240;
    static final int OTHER_ID = 7;
    static final int COIN_ID = 900, COIN_X = SPAWN_X + 20, COIN_Y = SPAWN_Y + 20;
    static final String OTHER_NAME = "Lan";
    /** The account's characters 1 and 2: class, level, gender, mount layer; Lan's mount and strike. */
    static final int[] CHAR_CLASSES = {0, 2}, CHAR_LEVELS = {3, 1}, CHAR_GENDERS = {1, 2}, CHAR_MOUNTS = {0, 1};
    static final int OTHER_MOUNT = 2, OTHER_POWER = 8;
    static final int POTION_TYPES = 25;

    /** A friend of the player: id, name, level and the map it is on (0: offline). */
    static final class Friend {
        final int id, level, map;
        final String name;

        Friend(int id, String name, int level, int map) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.map = map;
        }
    }

    /** One connection and the world it sees. */
    static final class Session implements Runnable {
        final Socket socket;
        DataOutputStream out;
        String account = "";
        int playerId, classId, level, gender, hp = 200, maxHp = 200, mp = 80, maxMp = 80;
        int x = SPAWN_X, y = SPAWN_Y;
        int money = 2000, gold = 50, bodyPoints = 5, spellPoints = 2, scarf;
        int[] stats = {10, 8, 6, 5, 4, 0, 0, 0, 0, 0};
        byte[] skills = {1, 0, 0, 0, 1, 0, 0, 0};
        int[] potions = new int[POTION_TYPES];
        List<Item> inventory = new ArrayList<Item>();
        List<Item> equipped = new ArrayList<Item>();
        List<Item> storage = new ArrayList<Item>();
        List<Item> stall = new ArrayList<Item>();
        List<Item> otherWearing = new ArrayList<Item>();
        List<Item> tradeOffer = new ArrayList<Item>();
        List<Integer> materials = new ArrayList<Integer>();
        List<Integer> held = new ArrayList<Integer>();
        List<Integer> imbueMaterials = new ArrayList<Integer>();
        List<Monster> monsters = new ArrayList<Monster>();
        List<int[]> party = new ArrayList<int[]>();
        List<Friend> friends = new ArrayList<Friend>();
        Item imbueItem;
        Monster otherTarget;
        boolean questActive, pk, dead;
        int kills, experience, nextItemId = 100, otherX = 330, otherY = 200;
        boolean otherHere, coin = true;
        List<Integer> removals = new ArrayList<Integer>();

        Session(Socket socket) {
            this.socket = socket;
            potions[1] = 5;
            potions[4] = 3;
            potions[14] = 1;
            inventory.add(new Item(nextItemId++, 0, 3));
            inventory.add(new Item(nextItemId++, 0, 0));
            inventory.add(new Item(nextItemId++, 0, 6));
            equipped.add(new Item(nextItemId++, 0, 1));
            equipped.add(new Item(nextItemId++, 0, 2));
            storage.add(new Item(nextItemId++, 1, 4));
            Item sale = new Item(nextItemId++, 0, 5);
            sale.price = 250;
            stall.add(sale);
            for (int t = 0; t < 3; t++) {
                otherWearing.add(new Item(nextItemId++, 0, t));
            }
            equipped.add(new Item(nextItemId++, 0, 0));
            materials.add(0);
            materials.add(1);
            held.add(0);
            party.add(new int[]{OTHER_ID, 5});
            friends.add(new Friend(OTHER_ID, OTHER_NAME, 5, 1));
            friends.add(new Friend(9, "Minh", 7, 0));
            derive();
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                startWandering();
                while (true) {
                    int command = in.readByte();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    handle(command, new DataInputStream(new java.io.ByteArrayInputStream(data)));
                }
            } catch (IOException e) {
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        synchronized void send(Msg m) throws IOException {
            byte[] data = m.bytes.toByteArray();
            out.writeByte(m.command);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        /** The other player comes, walks about, sometimes strikes a monster, and goes; then again. */
        void startWandering() {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    int step = 0;
                    long pause = Long.getLong("stub.wanderMillis", 1500L);
                    try {
                        while (!socket.isClosed()) {
                            Thread.sleep(pause);
                            if (playerId == 0) {
                                continue;
                            }
                            synchronized (Session.this) {
                                step++;
                                for (int id : removals) {
                                    send(new Msg(68).s(id));
                                }
                                removals.clear();
                                if (!otherHere) {
                                    otherHere = true;
                                    send(new Msg(4).b(0).b(0).s(OTHER_ID).s(otherX).s(otherY).b(0));
                                    send(new Msg(20).b(0).s(OTHER_ID));
                                } else if (step % 12 == 0) {
                                    otherHere = false;
                                    send(new Msg(step % 24 == 0 ? 69 : 28).s(OTHER_ID));
                                } else if (step % 5 != 0 || !otherStrikes()) {
                                    // The step before a strike takes her up beside the nearest monster.
                                    otherTarget = step % 5 == 4 ? nearOther() : null;
                                    otherX = otherTarget != null ? otherTarget.x - 30 : 300 + (step % 4) * 20;
                                    otherY = otherTarget != null ? otherTarget.y : 190 + (step % 3) * 15;
                                    send(new Msg(12).s(OTHER_ID).s(otherX).s(otherY));
                                    if (step == 2) send(new Msg(27).s(OTHER_ID).u("Xin chào!"));
                                    Monster m = monsters.isEmpty() ? null : monsters.get(0);
                                    if (step % 4 == 0 && m != null) {
                                        m.x += step % 8 == 0 ? -10 : 10;
                                        send(new Msg(12).s(m.id).s(m.x).s(m.y));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, "stand-in other player");
            thread.setDaemon(true);
            thread.start();
        }

        synchronized void handle(int command, DataInputStream in) throws IOException {
            switch (command) {
                case 1: login(in.readUTF()); break;
                case 3: enter(in.readInt()); break;
                case 4: move(in.readShort(), in.readShort()); break;
                case 5: sendPlayer(in.readShort()); break;
                case 88: sendPlayer(playerId); break;
                case 22: attack(in.readShort(), in.readByte(), in.readShort(), in.readByte()); break;
                case 23: shopPurchase(in); break;
                case 29: useItem(in.readShort()); break;
                case 31: give(in.readShort(), in.readByte(), in.readByte()); break;
                case 32: details(in.readShort()); break;
                case 40: materialPurchase(in); break;
                case 41: toggleImbueItem(in.readShort()); break;
                case 42: toggleImbueMaterial(in.readByte()); break;
                case 43: imbue(); break;
                case 44: moveItem(inventory, storage, in.readShort()); break;
                case 45: moveItem(storage, inventory, in.readShort()); break;
                case 46: addStat(in.readByte(), in.readShort()); break;
                case 47: addSkill(in.readByte()); break;
                case 48: kick(in.readShort()); break;
                case 49: case 50: party.clear(); sendParty(); send(new Msg(77).u(command == 49 ? "Nhóm đã giải tán" : "Bạn đã rời nhóm")); break;
                case 51: questActive = false; send(new Msg(51).z(false)); break;
                case 52: friendInfo(in.readShort()); break;
                case 53: drop(in.readShort()); break;
                case 55: confirm(in.readUTF()); break;
                case 56: revive(in.readByte() == 1); break;
                case 57: talk(); break;
                case 58: useHeld(in.readByte()); break;
                case 59: menuAction(in.readByte()); break;
                case 60: sellItem(in.readShort()); break;
                case 61: sellHeld(in.readByte()); break;
                case 62: sellMaterial(in.readByte()); break;
                case 66: trade(in.readByte(), in.readShort()); break;
                case 67: pk = !pk; send(new Msg(77).u(pk ? "Đã bật đồ sát" : "Đã tắt đồ sát")); break;
                case 70: send(new Msg(24)); break;
                case 85: buyPotion(in.readByte()); break;
                case 92: list(in.readBoolean(), in.readByte(), in.readByte(), in.readShort(), in.readInt()); break;
                case 95: buyFromStall(in.readByte(), in.readByte(), in.readShort(), in.readShort()); break;
                default: System.out.println("stand-in: no answer for request " + command);
            }
        }

        // ---- login and entering the world

        void login(String name) throws IOException {
            account = name;
            send(new Msg(1).b(3).s(1));
            Msg data = new Msg(25);
            for (int i = 0; i < POTION_TYPES - 4; i++) {
                data.s(i == 0 ? NPC_X : 0).s(i == 0 ? NPC_Y : 0);
            }
            for (int i = 0; i < 5; i++) {
                data.b(i * 10);
            }
            data.b(TEMPLATE_NAMES.length);
            for (int t = 0; t < TEMPLATE_NAMES.length; t++) {
                data.b(t).u(TEMPLATE_NAMES[t]).b(TEMPLATE_TYPES[t]).b(TEMPLATE_CLASSES[t]).b(0).b(TEMPLATE_LEVELS[t]).b(0).s(50);
                for (int o = 0; o < 10; o++) {
                    data.s(o == 0 ? 10 + t * 5 : 0);
                }
                data.i(TEMPLATE_PRICES[t]).b(t).b(0);
            }
            for (int tier = 0; tier < 5; tier++) {
                for (int t = 0; t < TEMPLATE_NAMES.length; t++) {
                    data.b(t).s(t * 2 + tier).s(t + tier).s(t == 6 ? 50 : t);
                }
            }
            data.b(MATERIAL_NAMES.length);
            for (int i = 0; i < MATERIAL_NAMES.length; i++) {
                data.b(i).b(MATERIAL_TYPES[i]).i(MATERIAL_PRICES[i]).u(MATERIAL_NAMES[i]).u("Dùng khi luyện đồ");
            }
            data.b(POTION_NAMES.length);
            for (int i = 0; i < POTION_NAMES.length; i++) {
                data.b(i).b(i).i(POTION_PRICES[i]).u(POTION_NAMES[i]).u("Tăng " + POTION_AMOUNTS[i] + " " + POTION_KINDS[i]);
            }
            send(data);
            Msg monsters = new Msg(26).b(MONSTER_NAMES.length);
            for (int i = 0; i < MONSTER_NAMES.length; i++) {
                monsters.b(i).u(MONSTER_NAMES[i]).b(0).b(0).i(MONSTER_HP[i]).s(i + 1).s(2).s(MONSTER_POWER[i]).s(2).z(false);
            }
            send(monsters);
            Msg skills = new Msg(35);
            for (int part = 0; part < 5; part++) {
                for (int c = 0; c < 5; c++) {
                    for (int s = 0; s < 8; s++) {
                        if (part == 2) {
                            skills.s(9);
                            continue;
                        }
                        for (int l = 0; l < (part == 4 ? 0 : 10); l++) {
                            if (part == 0) {
                                skills.s(100 + s * 10 + l * 5);
                            } else {
                                skills.b(part == 1 ? 5 + s : l * 2 + 1);
                            }
                        }
                    }
                    if (part == 4) {
                        for (int v = 0; v < 10; v++) {
                            skills.s(v * 10);
                        }
                    }
                }
            }
            send(skills);
            send(new Msg(58).b(3).s(0).s(1).s(2));
            Msg groups = new Msg(80).b(GROUPS.length);
            for (int g = 0; g < GROUPS.length; g++) {
                int n = GROUPS[g].length / 3;
                groups.b(n);
                for (int j = 0; j < n; j++) groups.b(GROUPS[g][j * 3]);
                for (int j = 0; j < n; j++) groups.s(GROUPS[g][j * 3 + 1]);
                for (int j = 0; j < n; j++) groups.s(GROUPS[g][j * 3 + 2]);
                for (int j = 0; j < n; j++) groups.s(GROUPS[g][j * 3] + 1);
            }
            send(groups);
            spawnMonsters();
            send(new Msg(13).b(2)
                .i(1).u(name).b(CHAR_CLASSES[0]).b(1).b(1).b(1).s(CHAR_LEVELS[0]).b(CHAR_GENDERS[0]).s(1)
                .i(2).u(name + "2").b(CHAR_CLASSES[1]).b(0).s(CHAR_LEVELS[1]).b(CHAR_GENDERS[1]).s(1));
        }

        void spawnMonsters() {
            monsters.clear();
            int id = 1000;
            for (int g = 0; g < GROUPS.length; g++) {
                for (int j = 0; j < GROUPS[g].length / 3; j++) {
                    monsters.add(new Monster(id++, GROUPS[g][j * 3], GROUPS[g][j * 3 + 1], GROUPS[g][j * 3 + 2]));
                }
            }
        }

        void enter(int charId) throws IOException {
            playerId = charId;
            classId = CHAR_CLASSES[charId - 1];
            level = CHAR_LEVELS[charId - 1];
            gender = CHAR_GENDERS[charId - 1];
            Msg info = new Msg(3).s(playerId).u(charName(playerId)).i(hp).i(maxHp).i(mp).i(maxMp).b(level).b(classId);
            for (int i = 0; i < 5; i++) info.s(stats[i]);
            info.b(bodyPoints).b(spellPoints).s(10).s(stats[5]).s(stats[6]).s(10).s(5).s(stats[7]).s(stats[8]).s(stats[9]);
            info.b(skills.length).out.write(skills);
            send(info.s(1).b(gender));
            sendPlayer(playerId);
            sendInventory();
            send(new Msg(71).i(gold));
            sendHeld();
            send(new Msg(59).b(scarf));
            sendParty();
            sendFriends();
            send(new Msg(51).z(false));
            send(new Msg(12).s(playerId).s(x).s(y));
            send(new Msg(7).s(COIN_ID).b(0).s(COIN_X).s(COIN_Y).i(10).b(0).b(0));
            send(new Msg(38).u("Chào mừng " + account + " đến với thế giới!"));
        }

        String charName(int id) {
            return id == OTHER_ID ? OTHER_NAME : (id == 1 ? account : account + "2");
        }

        /** Messages 5 and 15 of a character. */
        void sendPlayer(int id) throws IOException {
            boolean self = id == playerId;
            Msg stats = new Msg(5).s(id).u(charName(id)).s(self ? level : 5).s(1).i(self ? hp : 150).i(self ? maxHp : 150).i(self ? mp : 50).i(self ? maxMp : 50).b(self ? classId : 1).b(self ? gender : 1);
            List<Item> wearing = self ? equipped : otherWearing;
            // The looks, kinds 0 to 3: hair, body and legs from the worn items, then the mount.
            for (int i = 0; i < 4; i++) stats.b(i);
            for (int i = 0; i < 3; i++) stats.s(layer(wearing, i));
            stats.s(self ? CHAR_MOUNTS[playerId - 1] : OTHER_MOUNT);
            send(stats.s(0).b(0).s(0).b(0).b(0));
            Msg wear = new Msg(15).s(id).b(wearing.size());
            for (Item item : wearing) {
                wear.b(item.table).s(item.id).b(item.template).b(item.table).b(item.upgrade).s(50).s(item.durability);
            }
            send(wear);
        }

        /** The look (template level) of the worn item of that type, -1 for none. */
        int layer(List<Item> wearing, int type) {
            for (Item item : wearing) {
                if (TEMPLATE_TYPES[item.template] == type) return TEMPLATE_LEVELS[item.template];
            }
            return -1;
        }

        void sendInventory() throws IOException {
            Msg m = new Msg(16).i(money);
            for (int i = 1; i < POTION_TYPES; i++) m.s(potions[i]);
            m.b(inventory.size());
            for (Item item : inventory) {
                m.b(item.table).s(item.id).b(item.template).b(item.table).b(item.upgrade).s(50).s(item.durability).b(item.table);
            }
            send(m.i(gold));
        }

        void sendHeld() throws IOException {
            Msg m = new Msg(76).b(materials.size());
            for (int id : materials) m.b(id);
            m.b(held.size());
            for (int id : held) m.b(id);
            send(m);
        }

        void sendParty() throws IOException {
            Msg m = new Msg(49).s(party.isEmpty() ? 0 : (playerId == 1 ? playerId : OTHER_ID)).b(party.size());
            for (int[] member : party) m.s(member[0]).u(charName(member[0])).s(member[1]);
            send(m);
        }

        void sendVitals() throws IOException {
            send(new Msg(33).s(playerId).b(dead ? 3 : 0).i(hp).i(mp));
        }

        Item find(List<Item> items, int id) {
            for (Item item : items) {
                if (item.id == id) return item;
            }
            return null;
        }

        // ---- walking and fighting

        /** Walking over the coin picks it up. */
        void move(int nx, int ny) throws IOException {
            x = nx;
            y = ny;
            if (coin && Math.abs(x - COIN_X) <= 12 && Math.abs(y - COIN_Y) <= 12) {
                coin = false;
                money += 10;
                send(new Msg(8).s(COIN_ID));
                send(new Msg(19).s(playerId).s(COIN_ID).b(0).s(10));
                sendInventory();
            }
        }

        void attack(int targetId, int key, int damage, int type) throws IOException {
            Monster target = null;
            for (Monster m : monsters) {
                if (m.id == targetId) target = m;
            }
            if (target == null || dead) {
                return;
            }
            send(new Msg(48).s(targetId));
            target.hp = Math.max(0, target.hp - (type == 1 ? 0 : damage));
            send(new Msg(30).s(playerId).s(targetId).i(target.hp));
            if (target.hp == 0) {
                int dropId = kill(target, playerId);
                if (target.template == 0 && questActive) kills++;
                gainExperience(MONSTER_HP[target.template] / 3);
                inventory.add(new Item(dropId, 0, 2));
                send(new Msg(19).s(playerId).s(dropId).b(2).s(1));
                sendInventory();
                return;
            }
            int power = MONSTER_POWER[target.template];
            send(new Msg(65).s(targetId).b(power).b(0));
            hp = Math.max(0, hp - power);
            dead = hp == 0;
            if (target.template == 1 && !dead) {
                send(new Msg(67).s(playerId).b(2).s(3));
            }
            sendVitals();
        }

        /** A monster's death by killerId with its drop (returned); the map fills again once empty. */
        int kill(Monster target, int killerId) throws IOException {
            monsters.remove(target);
            int dropId = nextItemId++;
            send(new Msg(17).s(target.id).s(killerId).b(0).s(MONSTER_HP[target.template] / 3).b(0).b(1).b(0).b(0).s(dropId).s(target.x).s(target.y).b(0));
            removals.add(target.id);
            if (monsters.isEmpty()) {
                spawnMonsters();
                send(new Msg(11));
            }
            return dropId;
        }

        /** The monster nearest to Lan, or null. */
        Monster nearOther() {
            Monster near = null;
            int best = Integer.MAX_VALUE;
            for (Monster m : monsters) {
                int distance = (m.x - otherX) * (m.x - otherX) + (m.y - otherY) * (m.y - otherY);
                if (distance < best) {
                    best = distance;
                    near = m;
                }
            }
            return near;
        }

        /**
         * Every fifth step Lan strikes the monster she came up to, still there and beside her
         * (within 48 px), instead of walking, and picks up the drop of her kill. Returns whether
         * she struck.
         */
        boolean otherStrikes() throws IOException {
            Monster m = otherTarget;
            if (m == null || !monsters.contains(m) || Math.abs(m.x - otherX) > 48 || Math.abs(m.y - otherY) > 48) return false;
            m.hp = Math.max(0, m.hp - OTHER_POWER);
            send(new Msg(22).s(OTHER_ID).b(0).s(m.id).i(OTHER_POWER));
            send(new Msg(30).s(OTHER_ID).s(m.id).i(m.hp));
            if (m.hp == 0) send(new Msg(8).s(kill(m, OTHER_ID)));
            return true;
        }

        void revive(boolean village) throws IOException {
            if (village) {
                dead = false;
                hp = maxHp;
                x = SPAWN_X;
                y = SPAWN_Y;
                send(new Msg(12).s(playerId).s(x).s(y));
                sendVitals();
                return;
            }
            final long seconds = Long.getLong("stub.reviveSeconds", 60L);
            // The client's countdown for n runs n + 1 minutes, so a wait under a minute shows none.
            if (seconds >= 60) send(new Msg(82).b((int) (seconds / 60 - 1)));
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(seconds * 1000L);
                        synchronized (Session.this) {
                            dead = false;
                            hp = maxHp / 2;
                            sendVitals();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }

        // ---- items

        void useItem(int id) throws IOException {
            Item item = find(inventory, id);
            if (item == null) return;
            inventory.remove(item);
            for (Item worn : new ArrayList<Item>(equipped)) {
                if (TEMPLATE_TYPES[worn.template] == TEMPLATE_TYPES[item.template]) {
                    equipped.remove(worn);
                    inventory.add(worn);
                }
            }
            equipped.add(item);
            sendStats();
            sendPlayer(playerId);
            sendInventory();
        }

        /** A counted potion used on a target; a scarf is worn. */
        void give(int targetId, int flag, int index) throws IOException {
            if (index <= 0 || index >= POTION_TYPES || potions[index] <= 0) return;
            if (index >= 14 && index <= 18) {
                scarf = index;
                send(new Msg(59).b(scarf));
                return;
            }
            potions[index]--;
            heal(index);
            send(new Msg(10).s(-1).s(index).s(potions[index]).i(0));
            if (flag == 1) send(new Msg(77).u("Đã dùng cho cả nhóm"));
        }

        void heal(int index) throws IOException {
            if ((index - 1) / 3 % 2 == 0) {
                hp = Math.min(maxHp, hp + ((index - 1) % 3 + 1) * 100);
            } else {
                mp = Math.min(maxMp, mp + ((index - 1) % 3 + 1) * 100);
            }
            sendVitals();
        }

        void menuAction(int index) throws IOException {
            if (index == scarf && scarf > 0) {
                scarf = 0;
                send(new Msg(59).b(0));
                return;
            }
            give(playerId, 0, index);
        }

        void details(int id) throws IOException {
            Item item = find(inventory, id);
            if (item == null) item = find(equipped, id);
            if (item == null) item = find(storage, id);
            if (item == null) return;
            send(new Msg(32).s(id).b(2).u(TEMPLATE_TYPES[item.template] >= 3 ? "Tấn công" : "Phòng thủ").i(10 + item.template * 5).u("Nâng cấp").i(item.upgrade));
        }

        void drop(int id) throws IOException {
            Item item = find(inventory, id);
            if (item == null) return;
            inventory.remove(item);
            send(new Msg(61).s(playerId).s(playerId).b(0).b(0).s(id).s(x).s(y + 10));
            sendInventory();
        }

        void sellItem(int id) throws IOException {
            Item item = find(inventory, id);
            if (item == null) return;
            inventory.remove(item);
            money += TEMPLATE_PRICES[item.template] / 5;
            sendInventory();
        }

        void sellHeld(int id) throws IOException {
            if (held.remove(Integer.valueOf(id))) money += POTION_PRICES[id] / 5;
            sendHeld();
            sendInventory();
        }

        void sellMaterial(int id) throws IOException {
            if (materials.remove(Integer.valueOf(id))) money += MATERIAL_PRICES[id] / 5;
            sendHeld();
            sendInventory();
        }

        void useHeld(int id) throws IOException {
            if (!held.remove(Integer.valueOf(id))) return;
            if (POTION_KINDS[id].equals("MP")) mp = Math.min(maxMp, mp + POTION_AMOUNTS[id]);
            else hp = Math.min(maxHp, hp + POTION_AMOUNTS[id]);
            sendHeld();
            sendVitals();
        }

        // ---- shops

        void shopPurchase(DataInputStream in) throws IOException {
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                int kind = in.readByte(), id = in.readShort(), count = in.readShort();
                if (kind == 4 && id > 0 && id < 10) {
                    int price = (((id - 1) % 3) + 1) * 10 * count;
                    if (price <= money) {
                        money -= price;
                        potions[id] += count;
                    }
                } else if (kind == 3 && id >= 0 && id < TEMPLATE_NAMES.length && TEMPLATE_PRICES[id] <= money && inventory.size() < 42) {
                    money -= TEMPLATE_PRICES[id];
                    Item item = new Item(nextItemId++, 0, id);
                    inventory.add(item);
                    send(new Msg(6).s(item.id).s(id).b(3).s(1).i(TEMPLATE_PRICES[id]).b(0).b(0));
                }
            }
            sendInventory();
        }

        void materialPurchase(DataInputStream in) throws IOException {
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                int id = in.readByte();
                if (id >= 0 && id < MATERIAL_NAMES.length && MATERIAL_PRICES[id] <= money) {
                    money -= MATERIAL_PRICES[id];
                    materials.add(id);
                }
            }
            sendHeld();
            sendInventory();
        }

        void buyPotion(int id) throws IOException {
            if (id < 0 || id >= POTION_NAMES.length || gold < POTION_PRICES[id]) {
                send(new Msg(2).u("Không đủ lượng."));
                return;
            }
            gold -= POTION_PRICES[id];
            held.add(id);
            send(new Msg(71).i(gold));
            sendHeld();
            send(new Msg(85));
        }

        void moveItem(List<Item> from, List<Item> to, int id) throws IOException {
            Item item = find(from, id);
            if (item != null) {
                from.remove(item);
                to.add(item);
            }
            sendInventory();
            sendStorage();
        }

        void sendStorage() throws IOException {
            Msg m = new Msg(23).b(2).b(storage.size());
            for (Item stored : storage) {
                m.b(stored.table).s(stored.id).b(stored.template).b(stored.table).b(stored.upgrade).s(50).s(stored.durability);
            }
            send(m);
        }

        // ---- imbue

        void toggleImbueItem(int id) {
            Item item = find(inventory, id);
            imbueItem = imbueItem == item ? null : item;
        }

        void toggleImbueMaterial(int id) {
            if (id == -1) {
                imbueMaterials.clear();
            } else if (!imbueMaterials.remove(Integer.valueOf(id))) {
                imbueMaterials.add(id);
            }
        }

        /** Succeeds when a gem is placed; the cost and the placed materials are spent. */
        void imbue() throws IOException {
            boolean gem = false;
            for (int id : imbueMaterials) gem |= MATERIAL_TYPES[id] > 7;
            if (imbueItem == null || !gem || money < 100) {
                send(new Msg(2).u("Chưa đủ điều kiện để luyện."));
                send(new Msg(24));
                return;
            }
            money -= 100;
            imbueItem.upgrade++;
            for (int id : imbueMaterials) materials.remove(Integer.valueOf(id));
            Msg result = new Msg(23).b(4).b(imbueMaterials.size());
            for (int id : imbueMaterials) result.b(id);
            send(result.b(1).b(imbueItem.upgrade));
            imbueMaterials.clear();
            sendHeld();
            sendInventory();
        }

        // ---- stats, skills, party, quest, friends

        void addStat(int stat, int points) throws IOException {
            if (points <= 0 || points > bodyPoints || stat < 0 || stat > 4) {
                send(new Msg(2).u("Số điểm không hợp lệ."));
                return;
            }
            bodyPoints -= points;
            stats[stat] += points;
            sendStats();
            if (stat == 2) {
                maxHp += points * 10;
            }
            send(new Msg(32).s(playerId).b(2).u("hp").i(maxHp).u("bp").i(bodyPoints).b(0).s(levelPercent()));
            hp = maxHp;
        }

        /** Attack, defense, accuracy, evasion and critical from the stats and what is worn. */
        void derive() {
            int weapons = 0, armour = 0;
            for (Item item : equipped) {
                if (TEMPLATE_TYPES[item.template] >= 3) weapons += 10 + item.template * 5;
                else armour += 10 + item.template * 5;
            }
            stats[5] = stats[0] * 3 + weapons;
            stats[6] = stats[2] + armour;
            stats[7] = stats[1] * 2 + stats[4];
            stats[8] = stats[1] + stats[4] / 2;
            stats[9] = stats[4] + stats[3] / 5;
        }

        void sendStats() throws IOException {
            derive();
            Msg m = new Msg(21).s(playerId).s(bodyPoints);
            for (int v : stats) m.s(v);
            send(m.b(level));
        }

        /** Kills give experience; a full level's worth (100 a level) brings the next level. */
        void gainExperience(int points) throws IOException {
            experience += points;
            if (experience >= level * 100) {
                experience -= level * 100;
                level++;
                sendStats();
            }
            send(new Msg(32).s(playerId).b(0).b(0).s(levelPercent()));
        }

        int levelPercent() {
            return experience * 100 / (level * 100);
        }

        void addSkill(int skill) throws IOException {
            if (spellPoints <= 0 || skill < 0 || skill >= skills.length || skills[skill] >= 9) {
                send(new Msg(2).u("Không thể cộng thêm."));
                return;
            }
            spellPoints--;
            skills[skill]++;
            Msg m = new Msg(52).s(spellPoints);
            m.out.write(skills);
            send(m);
        }

        void kick(int id) throws IOException {
            for (int[] member : new ArrayList<int[]>(party)) {
                if (member[0] == id) party.remove(member);
            }
            sendParty();
            send(new Msg(77).u(charName(id) + " đã bị đuổi khỏi nhóm"));
        }

        void sendFriends() throws IOException {
            Msg m = new Msg(50).b(friends.size());
            for (Friend f : friends) m.s(f.id).u(f.name);
            send(m);
        }

        void friendInfo(int id) throws IOException {
            for (Friend f : friends) {
                if (f.id == id) send(new Msg(2).u(f.name + ", cấp " + f.level + ", " + (f.map > 0 ? "đang ở bản đồ " + f.map : "đang ngoại tuyến")));
            }
        }

        // ---- the NPC and its options

        void talk() throws IOException {
            String[] options = {"Cửa hàng", "Nguyên liệu", "Kho đồ", "Luyện đồ", "Gian hàng của tôi", "Gian hàng của Lan", "Trao đổi với Lan", "Nhiệm vụ", "Đổi nick", "Mua vé", "Bùa may mắn", "Sửa đồ"};
            Msg m = new Msg(2).u("2Bạn cần gì?").b(options.length);
            for (int i = 0; i < options.length; i++) m.u(options[i]).s(i + 1);
            send(m);
        }

        void confirm(String data) throws IOException {
            if (data.equals("quest")) {
                questActive = true;
                kills = 0;
                send(new Msg(51).z(true).b(0).u("Diệt sói").u("Hãy diệt 3 con Sói xám quanh làng.").u("100 xu").b(1).s(0).s(3).s(0).s(0));
                return;
            }
            int option;
            try {
                option = Integer.parseInt(data);
            } catch (NumberFormatException e) {
                return;
            }
            switch (option) {
                case 1:
                    Msg shop = new Msg(23).b(1).b(0).b(4);
                    for (int t = 0; t < 4; t++) shop.s(t);
                    send(shop);
                    break;
                case 2: send(new Msg(23).b(0).b(3).b(0).b(1).b(2)); break;
                case 3: sendInventory(); sendStorage(); break;
                case 4: send(new Msg(56).s(100)); break;
                case 5: sendStall(); break;
                case 6: sendOtherStall(); break;
                case 7: send(new Msg(78).s(OTHER_ID)); send(new Msg(66).b(0).s(OTHER_ID)); break;
                case 8:
                    if (questActive) send(new Msg(2).u("Bạn đang làm nhiệm vụ."));
                    else send(new Msg(37).u("Nhận nhiệm vụ diệt sói?").u("quest"));
                    break;
                case 9: send(new Msg(39).u(account + "_vip").z(true).u("NICK ").u("8100")); break;
                case 10: send(new Msg(82).b(5)); send(new Msg(81)); break;
                case 11:
                    send(new Msg(86).b(1).b(21));
                    Msg buffs = new Msg(83).s(playerId);
                    for (int i = 0; i < 7; i++) buffs.b(i == 0 ? 19 : 0).s(i == 0 ? 30 : 0);
                    send(buffs);
                    break;
                case 12:
                    for (Item item : equipped) item.durability = 50;
                    send(new Msg(72));
                    sendPlayer(playerId);
                    break;
                default: break;
            }
        }

        // ---- stalls

        void sendStall() throws IOException {
            Msg m = new Msg(60).b(3).b(4);
            int n = 0;
            for (Item item : inventory) if (item.listed) n++;
            m.b(n);
            for (Item item : inventory) if (item.listed) m.s(item.id);
            send(m);
        }

        void sendOtherStall() throws IOException {
            Msg m = new Msg(54).b(5).b(2).s(OTHER_ID).b(stall.size());
            for (Item item : stall) m.s(item.id).b(item.table).b(item.template).i(item.price).z(false);
            send(m);
        }

        void list(boolean listing, int sx, int sy, int id, int price) throws IOException {
            Item item = find(inventory, id);
            if (item != null) {
                item.listed = listing && price > 0;
                item.price = price;
            }
            sendStall();
            send(new Msg(77).u(item != null && item.listed ? "Đã bày bán" : "Đã ngừng bán"));
        }

        void buyFromStall(int sx, int sy, int stallId, int itemId) throws IOException {
            Item item = find(stall, itemId);
            if (item == null || item.price > money || inventory.size() >= 42) {
                send(new Msg(2).u(item == null ? "Món đồ đã được bán." : "Không đủ tiền hoặc hành trang đã đầy."));
                return;
            }
            money -= item.price;
            stall.remove(item);
            inventory.add(item);
            sendInventory();
            sendOtherStall();
        }

        // ---- trade with the other player, who offers the first item of its stall

        void trade(int sub, int value) throws IOException {
            if (sub == 1) {
                tradeOffer.clear();
                send(new Msg(66).b(1).s(OTHER_ID));
                sendOffers();
            } else if (sub == -1) {
                send(new Msg(77).u("Bạn đã từ chối trao đổi"));
            } else if (sub == 2) {
                Item item = find(inventory, value);
                if (item != null && !tradeOffer.remove(item)) tradeOffer.add(item);
                sendOffers();
            } else if (sub == 3) {
                send(new Msg(66).b(3));
                inventory.removeAll(tradeOffer);
                for (Item item : new ArrayList<Item>(stall.subList(0, Math.min(1, stall.size())))) {
                    stall.remove(item);
                    inventory.add(item);
                    send(new Msg(18).s(playerId).b(item.table).s(0).s(item.id).b(item.template).b(item.table).b(item.upgrade).s(item.durability).s(50));
                }
                stall.addAll(tradeOffer);
                tradeOffer.clear();
                sendInventory();
                send(new Msg(66).b(4));
            } else if (sub == 4) {
                tradeOffer.clear();
                send(new Msg(66).b(-1).s(OTHER_ID));
            }
        }

        void sendOffers() throws IOException {
            Msg m = new Msg(66).b(2).s(OTHER_ID).b(tradeOffer.size());
            for (Item item : tradeOffer) m.s(item.id);
            int n = Math.min(1, stall.size());
            m.b(n);
            for (Item item : stall.subList(0, n)) m.s(item.id).b(item.table).b(item.template).b(item.upgrade).s(50).s(item.durability);
            send(m);
        }
    }
}
