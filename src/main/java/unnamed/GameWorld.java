/*
 * Runs the world screen and handles every server message for it. The constructor registers the
 * screen with PacketDispatcher, so decoded messages land in the on* methods, which update the
 * shared player, players, monsters, mapItems and menuPanel state. Each frame, update sends keys to
 * exactly one of the main menu, the open panel or the world keys, then advances all entities and
 * drops finished monsters and particles. paint draws the map through a camera clamped to the map,
 * then the HUD and overlays in screen space. Until onCharInfo sets player, update and paint do
 * nothing, and handlers such as onItemAdded expect it to be set.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world screen: the player, the other players, the monsters and what lies on the map, and
 * the handler of every server message. Arrow keys walk, fire attacks the nearest monster in reach
 * (or talks to a nearby NPC), the left softkey opens the menu, digits use their shortcuts.
 */
public final class GameWorld extends Screen implements GameHandler {

    /**
     * The map is a 480 by 480 square; walkTo clamps to it, paint clamps the camera and fills it,
     * and new characters start at its center (240, 240).
     */
    public static final int MAP_WIDTH = 480;
    public static final int MAP_HEIGHT = 480;
    /**
     * Locally spawned monsters get ids counting up from here in spawn order, so a second spawn
     * reuses the same ids for the same places.
     */
    public static final int MONSTER_BASE_ID = 1000;

    /**
     * Null until the first onCharInfo; it is never stored in players, and findPlayer checks it
     * before that list.
     */
    public Config player;
    public NetworkManager network;
    public MainMenuPanel menuPanel = new MainMenuPanel();
    /**
     * Rebuilt by onMaterialShop and onShopItems, emptied by onListCleared.
     */
    public Vector shopItems = new Vector();
    /**
     * Only paint reads this: value 2 hides monster names.
     */
    public int viewMode;
    public boolean busy;
    /**
     * Set from each onCharInfo message.
     */
    public int mapId;
    /**
     * Other characters only; entries are added by onEntityUpdate and onCharStats when an id is
     * unknown, and removed by onRemovePlayer or refresh.
     */
    public Vector players = new Vector();
    /**
     * Rebuilt by spawnMonsters; update removes a monster once it reports finished, and
     * onRemoveMonster removes one by id.
     */
    public Vector monsters = new Vector();
    /**
     * Drops on the ground, added by onDrop and onMapItem and removed one id at a time by onRemove.
     */
    public Vector mapItems = new Vector();
    /**
     * Rising hit texts and death sparks; update removes each once it reports done.
     */
    public Vector particles = new Vector();
    /** Shortcut keys 0..9: a potion index on 1, 3 and 5, a skill index on 7 and 9; -1 none. */
    public int[] shortcuts = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * The id set by onSelect; paint looks it up every frame, trying players before monsters, and
     * draws a ring under the match.
     */
    public short selectedId = -1;
    /**
     * The text under the status bar, shown while noticeTicks is above zero.
     */
    String notice = "";
    /**
     * Counts update frames down from 60 per notice; queued chat lines wait until it reaches zero.
     */
    private int noticeTicks;
    /**
     * The top-left world point shown on screen, recomputed at the start of each paint.
     */
    private int cameraX;
    private int cameraY;

    /**
     * Registering here means server messages reach this screen from construction on, even before
     * player exists.
     */
    public GameWorld() {
        network = NetworkManager.getInstance();
        PacketDispatcher.getInstance().setHandler(this);
    }

    // ---- the screen

    public final void update() {
        // No character has been loaded yet, so there is nothing to move or draw.
        if (player == null) {
            return;
        }
        // Only one layer takes keys per frame: the main menu, else the open panel, else the world,
        // so walking and attacking stop while either menu is up.
        if (MainMenu.instance.visible) {
            MainMenu.instance.update();
        } else if (menuPanel.isOpen()) {
            menuPanel.handleInput();
        } else {
            handleWorldKeys();
        }
        // The bubble belongs to the open panel only.
        if (menuPanel.isOpen()) {
            menuPanel.update();
        } else {
            SpeechBubble.instance.hide();
        }
        // Runs after any hide call, so a hidden bubble updates in its hidden state in the same
        // frame.
        SpeechBubble.instance.update();
        // Characters, monsters and particles keep moving whether or not a menu is open.
        player.update();
        for (int i = players.size() - 1; i >= 0; i--) {
            ((Config) players.elementAt(i)).update();
        }
        // Walking backwards lets removeElementAt drop the current monster without shifting any
        // monster not yet visited.
        for (int i = monsters.size() - 1; i >= 0; i--) {
            SkillEffect monster = (SkillEffect) monsters.elementAt(i);
            monster.update();
            if (monster.finished) {
                monsters.removeElementAt(i);
            }
        }
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) particles.elementAt(i);
            particle.update();
            if (particle.done) {
                particles.removeElementAt(i);
            }
        }
        // One queued message is shown at a time: when the 60-tick countdown ends, the next frame
        // takes the head of TextData.messages, so chat lines appear about a second apart at most
        // one per notice.
        if (noticeTicks > 0) {
            noticeTicks--;
        } else if (TextData.messages.size() > 0) {
            showNotice((String) TextData.messages.elementAt(0));
            TextData.messages.removeElementAt(0);
        }
    }

    private void handleWorldKeys() {
        // Key 12 shows the main menu and ends the handling for this frame, so no attack, shortcut
        // or step happens with it.
        if (GameState.keyPressed[12]) {
            MainMenu.instance.show();
            return;
        }
        // Fire tries an attack first; only if attackNearest did nothing (no reachable monster or
        // NPC, or player state 2 or 3) does a potion on shortcut 5 get used.
        if (GameState.keyPressed[5]) {
            if (!attackNearest(0) && shortcuts[5] >= 0) {
                useShortcut(5);
            }
        }
        // Each of these digits that is pressed and has a shortcut fires, so several shortcuts can
        // act in one frame.
        int[] digits = {1, 3, 7, 9};
        for (int i = 0; i < digits.length; i++) {
            if (GameState.keyPressed[digits[i]] && shortcuts[digits[i]] >= 0) {
                useShortcut(digits[i]);
            }
        }
        // Walking is allowed only in states 0 and 1. Each frame a held key aims 12 px beyond the
        // current position; key 4 beats 6 and key 2 beats 8 when both are held, and one of each
        // axis gives a diagonal step.
        if (player.state == 0 || player.state == 1) {
            int dx = GameState.keyHeld[4] ? -12 : (GameState.keyHeld[6] ? 12 : 0);
            int dy = GameState.keyHeld[2] ? -12 : (GameState.keyHeld[8] ? 12 : 0);
            if (dx != 0 || dy != 0) {
                walkTo(player.posX + dx, player.posY + dy);
            }
        }
    }

    /** Sets the player walking to (x, y) within the map and tells the server. */
    public final void walkTo(int x, int y) {
        // Keeps the target inside x 8..472 and y 16..472; for example a player at x 5 holding key
        // 4 aims at -7, which becomes 8.
        x = Math.max(8, Math.min(MAP_WIDTH - 8, x));
        y = Math.max(16, Math.min(MAP_HEIGHT - 8, y));
        // Skips the network message when the target has not changed, such as while holding a
        // direction against the map edge.
        if (x == player.targetX && y == player.targetY) {
            return;
        }
        player.setTarget((short) x, (short) y);
        network.move(x, y);
    }

    /**
     * Attacks the nearest living monster within 48 px with the skill type (0 the basic attack).
     * With none in reach, fire talks to an NPC within 32 px. Returns whether anything was done.
     */
    public final boolean attackNearest(int skillType) {
        // Returns false rather than true, which lets handleWorldKeys fall back to shortcut 5.
        if (player.state == 2 || player.state == 3) {
            return false;
        }
        SkillEffect nearest = null;
        // Distances stay squared to avoid a square root; 48 * 48 is 2304. A monster 30 px across
        // and 40 px down is at 900 + 1600 = 2500, out of reach though each axis is under 48.
        // Because the test uses <=, an equally near later monster replaces an earlier one.
        int best = 48 * 48;
        for (int i = 0; i < monsters.size(); i++) {
            SkillEffect monster = (SkillEffect) monsters.elementAt(i);
            int dx = monster.posX - player.posX;
            int dy = monster.posY - player.posY;
            // States 4 and 5 and monsters with no hp left are never targets.
            if (monster.state != 4 && monster.state != 5 && monster.currentValue > 0 && dx * dx + dy * dy <= best) {
                best = dx * dx + dy * dy;
                nearest = monster;
            }
        }
        if (nearest == null) {
            // Only the basic attack falls back to talking; a skill shortcut with no monster in
            // reach returns false.
            return skillType == 0 && talkToNpc();
        }
        // An unlearned skill still returns true: the message counts as the action, so fire does
        // not also use shortcut 5.
        if (player.skillLevels != null && skillType > 0 && player.skillLevels[skillType] <= 0) {
            GameState.showMessage("Chưa học kỹ năng này", false);
            return true;
        }
        // Without skillLevels the key is 0, the basic attack.
        byte key = player.skillLevels == null ? 0 : player.computeSkillKey((byte) skillType);
        // The hit is computed and played here before the server hears of it; the damage sent is
        // whatever player.lastDamage holds after calcAttack and useSkill have run.
        AttackResult result = player.calcAttack(nearest, key);
        player.useSkill(nearest, result, key);
        // Faces 2 when the monster is to the left and 3 otherwise, including when both share an x.
        player.facing = (byte) (nearest.posX < player.posX ? 2 : 3);
        network.attack(nearest.id, key, player.lastDamage, result.type);
        return true;
    }

    /**
     * Talks to the first NPC, in GameAssets.points order, inside a 64 px square around the player
     * (32 px on each axis, not a circle); the index sent is that point's array index. Entries that
     * are null or have x of 0 or less are skipped, the same test paint uses to draw NPCs.
     */
    private boolean talkToNpc() {
        for (int i = 0; i < GameAssets.points.length; i++) {
            Point point = GameAssets.points[i];
            if (point != null && point.x > 0 && GameState.abs(point.x - player.posX) <= 32 && GameState.abs(point.y - player.posY) <= 32) {
                network.sendByte(NetworkManager.TALK, i);
                return true;
            }
        }
        return false;
    }

    /** Puts a potion (keys 1, 3, 5) or a skill (keys 7, 9) on a shortcut key. */
    public final void setShortcut(int key, int id) {
        // key indexes shortcuts directly, so it must be 0..9.
        shortcuts[key] = id;
        showNotice("Đã gán vào phím " + key);
    }

    /** A potion shortcut is used as a menu action; a skill shortcut attacks with that skill. */
    public final void useShortcut(int key) {
        // Keys 7 and up hold skill indices and attack; lower keys, including 5 from fire, send the
        // stored index as a menu action.
        if (key >= 7) {
            attackNearest(shortcuts[key]);
        } else {
            MainMenuPanel.sendMenuAction(shortcuts[key]);
        }
    }

    /** Uses the counted potion of that index. */
    public final void performAction(byte actionId) {
        // actionId indexes both the counted amounts in player.attributes and
        // GameAssets.potionNames; with none left only the notice is shown and nothing is sent.
        if (player.attributes[actionId] <= 0) {
            showNotice("Hết " + GameAssets.potionNames[actionId]);
            return;
        }
        network.sendByte(NetworkManager.MENU_ACTION, actionId);
    }

    /**
     * Ten sparks start 16 px above the given point.
     */
    public final void showDeath(int x, int y) {
        for (int i = 0; i < 10; i++) {
            particles.addElement(new Spark(x, y - 16, 1));
        }
    }

    /** A number or word rising over what was hit. */
    public final void showHit(Entity target, String text, int color) {
        // Starts 36 px above the target's feet.
        particles.addElement(new Particle(target.posX, target.posY - 36, text, color));
    }

    public final void showNotice(String text) {
        notice = text;
        noticeTicks = 60;
    }

    /** The map is laid anew: others and drops go, the monsters stand again at their places. */
    public final void refresh() {
        // Clearing players and drops here and respawning with ids from 1000 means an old
        // selectedId can now match a new monster at the same list position.
        players.removeAllElements();
        mapItems.removeAllElements();
        spawnMonsters();
    }

    /**
     * Flattens every group into one list: templateIds, xs, ys and levels are parallel per group,
     * and ids run on across groups, so groups of 3 and 2 monsters get ids 1000 to 1002 and 1003 to
     * 1004. Each starts in state 2 with currentValue and targetValue at the template's maxHp, a
     * full bar.
     */
    private void spawnMonsters() {
        monsters.removeAllElements();
        int id = MONSTER_BASE_ID;
        for (int i = 0; i < GameAssets.monsterGroups.length; i++) {
            MonsterGroup group = GameAssets.monsterGroups[i];
            for (int j = 0; j < group.templateIds.length; j++) {
                Sprite template = GameAssets.monsterTemplates[group.templateIds[j]];
                SkillEffect monster = new SkillEffect();
                monster.id = (short) id++;
                monster.assetIndex = group.templateIds[j];
                monster.name = template.name;
                monster.posX = (short) group.xs[j];
                monster.posY = (short) group.ys[j];
                monster.level = group.levels[j];
                monster.maxHp = template.maxHp;
                monster.currentValue = monster.targetValue = template.maxHp;
                monster.attack = template.attack;
                monster.defense = template.defense;
                monster.speed = template.speed;
                monster.state = 2;
                monsters.addElement(monster);
            }
        }
    }

    /**
     * The own player is checked first, so its id always resolves to player even if another entry
     * shares it.
     */
    public final Config findPlayer(int id) {
        if (player != null && player.id == id) {
            return player;
        }
        for (int i = 0; i < players.size(); i++) {
            Config other = (Config) players.elementAt(i);
            if (other.id == id) {
                return other;
            }
        }
        return null;
    }

    public final SkillEffect findMonster(int id) {
        for (int i = 0; i < monsters.size(); i++) {
            SkillEffect monster = (SkillEffect) monsters.elementAt(i);
            if (monster.id == id) {
                return monster;
            }
        }
        return null;
    }

    /**
     * A null vector is treated as empty, since the loop condition rechecks it; onNamedValues
     * relies on this for storage.
     */
    private InventoryItem findItem(Vector items, int id) {
        for (int i = 0; items != null && i < items.size(); i++) {
            InventoryItem item = (InventoryItem) items.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public final void paint(Graphics g) {
        if (player == null) {
            return;
        }
        // Centers the player but keeps the view inside the map: with a 240 px wide screen and
        // centerX 120, a player at x 400 gives 280, clamped to 480 - 240 = 240. A screen wider
        // than the map gives a negative bound, which max turns into 0.
        cameraX = Math.max(0, Math.min(MAP_WIDTH - GameState.screenWidth, player.posX - GameState.centerX));
        cameraY = Math.max(0, Math.min(MAP_HEIGHT - GameState.screenHeight, player.posY - GameState.centerY));
        // From here everything draws in map coordinates until the matching translate back.
        g.translate(-cameraX, -cameraY);
        g.setColor(3832372);
        g.fillRect(0, 0, MAP_WIDTH, MAP_HEIGHT);
        g.setColor(4425530);
        // One loop draws both vertical and horizontal lines every 32 px, which works because the
        // map is square.
        for (int i = 0; i <= MAP_WIDTH; i += 32) {
            g.drawLine(i, 0, i, MAP_HEIGHT);
            g.drawLine(0, i, MAP_WIDTH, i);
        }
        // Each NPC point is a 16 by 24 box standing on the point, labeled 38 px above it.
        for (int i = 0; i < GameAssets.points.length; i++) {
            Point point = GameAssets.points[i];
            if (point != null && point.x > 0) {
                g.setColor(16763904);
                g.fillRect(point.x - 8, point.y - 24, 16, 24);
                TextRenderer.defaultFont.drawString(g, "NPC", point.x, point.y - 38, 2);
            }
        }
        // Drops are 8 by 8 squares centered on their point.
        for (int i = 0; i < mapItems.size(); i++) {
            MapItem item = (MapItem) mapItems.elementAt(i);
            g.setColor(16777215);
            g.fillRect(item.x - 4, item.y - 4, 8, 8);
        }
        // Monster names sit 48 px above and hp bars 34 px above; the bar width scales 24 px by
        // currentValue over maxHp, so 30 of 120 hp draws 6 px.
        for (int i = 0; i < monsters.size(); i++) {
            SkillEffect monster = (SkillEffect) monsters.elementAt(i);
            monster.paint(g);
            if (viewMode != 2 && monster.state != 5 && monster.name != null) {
                TextRenderer.idleFont.drawString(g, monster.name, monster.posX, monster.posY - 48, 2);
            }
            if (monster.state != 5 && monster.maxHp > 0) {
                g.setColor(16711680);
                g.fillRect(monster.posX - 12, monster.posY - 34, 24 * monster.currentValue / monster.maxHp, 2);
            }
        }
        // Other players are drawn before the own player, so the own figure ends up on top.
        for (int i = 0; i < players.size(); i++) {
            ((Config) players.elementAt(i)).paint(g);
        }
        player.paint(g);
        // Players are tried before monsters, so an id held by both selects the player.
        Entity selected = selectedId < 0 ? null : (findPlayer(selectedId) != null ? (Entity) findPlayer(selectedId) : findMonster(selectedId));
        if (selected != null) {
            g.setColor(16776960);
            g.drawArc(selected.posX - 12, selected.posY - 4, 24, 8, 0, 360);
        }
        // Particles come last in the world pass so numbers and sparks show above everything else.
        for (int i = 0; i < particles.size(); i++) {
            ((Particle) particles.elementAt(i)).paint(g);
        }
        // Undoes the camera shift and resets the clip so the HUD and overlays draw in screen
        // coordinates.
        g.translate(cameraX, cameraY);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        paintStatus(g);
        // Later calls draw over earlier ones: status, then the panel, the main menu and the speech
        // bubble on top.
        menuPanel.paint(g);
        MainMenu.instance.paint(g);
        SpeechBubble.instance.paint(g);
    }

    /**
     * Both bars are 60 px wide and 4 px tall; hp below zero counts as zero and a zero maximum
     * draws nothing, so 45 of 90 hp gives 30 px.
     */
    private void paintStatus(Graphics g) {
        g.setColor(0);
        g.fillRect(2, 2, 62, 12);
        g.setColor(16711680);
        g.fillRect(3, 3, player.maxHp > 0 ? 60 * Math.max(0, player.hp) / player.maxHp : 0, 4);
        g.setColor(255);
        g.fillRect(3, 8, player.maxMana > 0 ? 60 * Math.max(0, player.mp) / player.maxMana : 0, 4);
        TextRenderer.defaultFont.drawString(g, "Lv " + player.level, 68, 1, 0);
        // Shows the two parts as a minutes-style pair with the second padded to two digits, so {5,
        // 7} reads 5:07.
        if (player.remainingMinutes >= 0) {
            int[] left = player.getRemainingTime();
            TextRenderer.altFont.drawString(g, left[0] + ":" + (left[1] < 10 ? "0" : "") + left[1], GameState.screenWidth - 4, 1, 1);
        }
        if (player.dailyResetTime > 0) {
            // Names the effect at Config.effectIndex + 1 next to its reset countdown.
            TextRenderer.altFont.drawString(g, GameAssets.potionNames[Config.effectIndex + 1] + " " + player.getResetCountdown(), GameState.screenWidth - 4, 15, 1);
        }
        if (player.progressText.length() > 0 && player.questActive) {
            TextRenderer.altFont.drawString(g, player.progressText, 4, 15, 0);
        }
        if (noticeTicks > 0) {
            TextRenderer.normalFont.drawString(g, notice, GameState.centerX, 30, 2);
        }
        // The Menu label appears only when no panel, main menu, popup or dialog is showing.
        if (!menuPanel.isOpen() && !MainMenu.instance.visible && !GameState.popupMenu.menuOpen && GameState.activeDialog == null) {
            TextRenderer.softkeyFont.drawString(g, "Menu", 5, GameState.screenHeight - Screen.softKeyBarHeight, 0);
        }
    }

    // ---- the server's messages

    public final void showOptions(String text, String[] options, short[] optionIds) {
        // options and optionIds are parallel; each item carries its id as a string for the
        // dispatcher's ConfirmListener, so optionIds must be at least as long as options. The
        // prompt text goes to the notice line, not the popup.
        Vector items = new Vector();
        for (int i = 0; i < options.length; i++) {
            items.addElement(new MenuItem(options[i], new ConfirmListener(PacketDispatcher.getInstance(), String.valueOf(optionIds[i]))));
        }
        showNotice(text);
        GameState.popupMenu.show(items, 6);
    }

    public final void showDialog(String text) {
        GameState.showMessage(text, false);
    }

    /**
     * One popup row per character, labeled with its name and level; choosing one runs
     * SelectCharAction with that character's id.
     */
    public final void onCharList(CharEntry[] entries) {
        Vector items = new Vector();
        for (int i = 0; i < entries.length; i++) {
            items.addElement(new MenuItem(entries[i].name + " (Lv " + entries[i].level + ")", new SelectCharAction(this, entries[i].id)));
        }
        GameState.stopWaiting();
        GameState.popupMenu.show(items, 4);
    }

    public final void onCharInfo(CharInfo info) {
        // A new Config is made only when there is no player or the id differs; it starts at the
        // map center and refresh clears the world. The same id keeps its position and everything
        // this message does not carry.
        if (player == null || player.id != info.id) {
            player = new Config();
            player.posX = player.targetX = (short) (MAP_WIDTH / 2);
            player.posY = player.targetY = (short) (MAP_HEIGHT / 2);
            player.lastMoveTime = System.currentTimeMillis();
            refresh();
        }
        player.id = info.id;
        player.name = info.name;
        player.hp = info.hp;
        player.maxHp = info.maxHp;
        player.mp = info.mp;
        player.maxMana = info.maxMp;
        player.level = info.level;
        player.classId = info.classId;
        player.strength = info.strength;
        player.agility = info.agility;
        player.vitality = info.vitality;
        player.intellect = info.intelligence;
        // The message's luck value is stored in spirit, and intelligence in intellect.
        player.spirit = info.luck;
        player.bodyPoints = info.statPoints;
        player.spellPoints = info.skillPoints;
        player.reputation = info.reputation;
        player.attack = info.attack;
        player.defense = info.defense;
        player.accuracy = info.accuracy;
        player.evasion = info.evasion;
        player.critical = info.critical;
        player.skillLevels = info.skillLevels;
        player.gender = info.gender;
        mapId = info.mapId;
        // Arriving with no hp puts the player straight into state 3.
        if (player.hp <= 0) {
            player.state = 3;
        }
        GameState.stopWaiting();
        // Makes this the current screen once the character data is in.
        GameState.current = this;
    }

    public final void onEntityUpdate(byte kind, byte facing, short id, short x, short y, byte state) {
        // Kind 1 is a monster: it jumps to the new point without walking, and an unknown monster
        // id is ignored.
        if (kind == 1) {
            SkillEffect monster = findMonster(id);
            if (monster != null) {
                monster.posX = x;
                monster.posY = y;
            }
            return;
        }
        Config other = findPlayer(id);
        // An unknown character is created standing at the reported point and its details are
        // requested; it is added before the reply so later messages find it.
        if (other == null) {
            other = new Config();
            other.id = id;
            other.posX = other.targetX = x;
            other.posY = other.targetY = y;
            players.addElement(other);
            network.requestPlayerInfo(id);
        }
        other.facing = facing;
        // Known characters walk to the new point through setTarget instead of jumping.
        other.setTarget(x, y);
    }

    public final void onCharStats(CharStats stats) {
        Config other = findPlayer(stats.id);
        if (other == null) {
            other = new Config();
            other.id = stats.id;
            players.addElement(other);
            other.posX = (short) (MAP_WIDTH / 2);
            other.posY = (short) (MAP_HEIGHT / 2);
        }
        // The position, defense, reputation and effect slots already known are written into stats
        // before loadFromData, so loading keeps them instead of taking the message's values.
        stats.x = other.posX;
        stats.y = other.posY;
        stats.defense = other.defense;
        stats.reputation = other.reputation;
        // Message 5 carries no timed effects (message 83 does): the known ones stay.
        stats.slotIds = other.slotIds;
        stats.slotTimers = other.slotTimers;
        // Its looks: a kind (0 hair, 1 body, 2 legs, 3 mount) and that layer in each slot.
        for (int i = 0; i < stats.equipTypes.length; i++) {
            if (stats.equipTypes[i] == 3) {
                stats.mountLayer = stats.equipIds[i];
            }
        }
        other.loadFromData(stats);
        // The bar's maximum is the message's own, not the hp left.
        other.maxHp = stats.maxHp;
        // The own player's mp comes from other messages, so only other characters take it from
        // here.
        if (other != player) {
            other.mp = stats.mp;
        }
        other.gender = stats.gender;
    }

    /**
     * data.level selects the template table and data.templateId the entry; the item gets a fresh
     * ItemTemplate filled by copyTo, and starts at full durability from the template.
     */
    private InventoryItem toItem(ItemData data) {
        InventoryItem item = new InventoryItem();
        item.id = data.id;
        item.tableIndex = data.level;
        item.template = new ItemTemplate();
        ((ItemTemplate[]) GameAssets.templateTables.elementAt(data.level))[data.templateId].copyTo(item.template);
        item.durability = item.maxDurability = item.template.durability;
        return item;
    }

    public final void onItemAdded(ItemData data) {
        player.inventory.addElement(toItem(data));
    }

    /**
     * The new item takes the old one's index, keeping inventory order; unknown ids are ignored.
     */
    public final void onItemUpdated(ItemData data) {
        InventoryItem old = findItem(player.inventory, data.id);
        if (old != null) {
            player.inventory.setElementAt(toItem(data), player.inventory.indexOf(old));
        }
    }

    /** The amount of a counted potion (templateId its index), or an item's price, changed. */
    public final void onItemChanged(ItemData data) {
        // A negative id means a counted potion, whose amount is stored at attributes[templateId].
        if (data.id < 0) {
            player.attributes[data.templateId] = data.amount;
        } else {
            InventoryItem item = findItem(player.inventory, data.id);
            if (item != null) {
                // The item gets a new template object before the price is set, so the price lands
                // on that new object and the template the item held before is left as it was.
                ItemTemplate template = new ItemTemplate();
                item.template.copyTo(template);
                item.template = template;
                item.template.price = data.price;
            }
        }
    }

    public final void onMapItem(MapItem item) {
        mapItems.addElement(item);
    }

    /**
     * Only the first drop with the id is removed.
     */
    public final void onRemove(short id) {
        for (int i = 0; i < mapItems.size(); i++) {
            if (((MapItem) mapItems.elementAt(i)).id == id) {
                mapItems.removeElementAt(i);
                return;
            }
        }
    }

    public final void onMove(short id, short x, short y) {
        Config other = findPlayer(id);
        // The own position is snapped, target included, rather than walked, and the move time is
        // reset.
        if (other == player) {
            player.posX = player.targetX = x;
            player.posY = player.targetY = y;
            player.lastMoveTime = System.currentTimeMillis();
        } else if (other != null) {
            other.setTarget(x, y);
        } else {
            SkillEffect monster = findMonster(id);
            if (monster != null) {
                monster.posX = x;
                monster.posY = y;
            }
        }
    }

    public final void onWearing(short wearerId, Vector wearing) {
        Config wearer = findPlayer(wearerId);
        if (wearer != null) {
            wearer.setEquipment(wearing);
        }
        // The own equipment also fills the panel's slots.
        if (wearer == player) {
            menuPanel.setSlots(wearing);
        }
    }

    public final void onInventory(int[] slots, Vector inventory) {
        // The purchases the open shop has queued are paid on closing: until then the money shown is less them.
        if (menuPanel.isOpen()) {
            // slots[0] is the money. Each potion i from 1 on costs purchaseCounts[i] times its
            // price, so 2 of a 50-price potion take off 100; purchaseCounts and potionInfo must be
            // at least as long as slots.
            for (int i = 1; i < slots.length; i++) {
                slots[0] -= menuPanel.purchaseCounts[i] * GameAssets.potionInfo[i].price;
            }
            for (int i = 0; i < menuPanel.pendingItems.size(); i++) {
                slots[0] -= ((InventoryItem) menuPanel.pendingItems.elementAt(i)).template.price;
            }
            for (int i = 0; i < menuPanel.returnItems.size(); i++) {
                slots[0] -= ((Equipment) menuPanel.returnItems.elementAt(i)).price;
            }
        }
        player.setAttributes(slots, inventory);
        GameState.stopWaiting();
    }

    public final void onMonsterDie(MonsterDie die) {
        // A known monster drops to zero hp and its timer is cleared before trigger(0, 0) plays its
        // death.
        SkillEffect monster = findMonster(die.monsterId);
        if (monster != null) {
            monster.currentValue = monster.targetValue = monster.timer = 0;
            monster.trigger(0, 0);
            // Kill progress counts only for the own player's kills.
            if (die.playerId == player.id) {
                player.addKillProgress(monster.assetIndex);
            }
        }
        // Drops are added even when the monster is not known locally.
        for (int i = 0; i < die.drops.length; i++) {
            onDrop(die.monsterId, die.playerId, die.drops[i]);
        }
        if (die.playerId == player.id && die.exp > 0) {
            showNotice("+" + die.exp + " kinh nghiệm");
        }
    }

    /**
     * Items given to anyone else are ignored.
     */
    public final void onItemReceived(short receiverId, InventoryItem item) {
        if (receiverId == player.id) {
            player.inventory.addElement(item);
            showNotice("Nhận được " + item.template.name);
        }
    }

    public final void onItemGain(short gainerId, ItemGain gain) {
        if (gainerId == player.id) {
            // The picked-up drop leaves the map and counts toward collect progress by its type.
            onRemove(gain.itemId);
            player.addCollectProgress(gain.type);
            showNotice("Nhặt được " + gain.amount);
        }
    }

    public final void onStateChange(short id, byte state) {
        Config other = findPlayer(id);
        if (other != null) {
            // Characters restart their animation at frame 0; monsters only take the new state.
            other.state = state;
            other.frameIndex = 0;
        } else if (findMonster(id) != null) {
            findMonster(id).state = state;
        }
    }

    public final void onStatUpdate(StatUpdate update) {
        Config target = findPlayer(update.id);
        if (target == null) {
            return;
        }
        // values must hold ten entries in this order; a level of 0 or less keeps the current
        // level.
        target.bodyPoints = update.points;
        target.strength = update.values[0];
        target.agility = update.values[1];
        target.vitality = update.values[2];
        target.intellect = update.values[3];
        target.spirit = update.values[4];
        target.attack = update.values[5];
        target.defense = update.values[6];
        target.accuracy = update.values[7];
        target.evasion = update.values[8];
        target.critical = update.values[9];
        if (update.level > 0) {
            target.level = update.level;
        }
    }

    /** Another player attacks targetId with the skill key action for value damage. */
    public final void onAction(short actorId, byte action, short targetId, int value) {
        // Monster ids are tried before characters here, the opposite of paint's order.
        Config actor = findPlayer(actorId);
        Entity target = findMonster(targetId) != null ? (Entity) findMonster(targetId) : findPlayer(targetId);
        // The own player's attacks are skipped because attackNearest already played them; the
        // target may be null when neither list knows the id.
        if (actor != null && actor != player) {
            AttackResult result = new AttackResult();
            result.damage = (short) value;
            actor.useSkill(target, result, action);
        }
    }

    /** The material shop: the materials of message 25 at these indices. */
    public final void onMaterialShop(byte[] indices) {
        // Each index picks a material from GameAssets.itemGroups.
        shopItems.removeAllElements();
        for (int i = 0; i < indices.length; i++) {
            shopItems.addElement(GameAssets.itemGroups.elementAt(indices[i]));
        }
        // The material shop sets altInventory true and onShopItems sets it false, so the panel can
        // tell the two shops apart.
        MainMenuPanel.altInventory = true;
        menuPanel.open(0, true);
    }

    /** The shop: its items, then the counted potions 1 to 9. */
    public final void onShopItems(Vector items) {
        shopItems.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            shopItems.addElement(items.elementAt(i));
        }
        // Nine placeholder entries of kind 4 follow the server's items, one for each potion index
        // 1 to 9, with empty templates.
        for (int i = 1; i < 10; i++) {
            InventoryItem potion = new InventoryItem();
            potion.kind = 4;
            potion.potionIndex = i;
            potion.template = new ItemTemplate();
            shopItems.addElement(potion);
        }
        MainMenuPanel.altInventory = false;
        menuPanel.open(0, true);
    }

    public final void onStorageItems(Vector items) {
        player.storage = items;
        // With the panel already open the storage is only replaced, not reopened on tab 9.
        if (!menuPanel.isOpen()) {
            openTab(9);
        }
    }

    public final void openTab(int tab) {
        menuPanel.open(tab, false);
        // Every tab opened this way starts with focus 1.
        menuPanel.focused = 1;
    }

    public final void onListCleared() {
        shopItems.removeAllElements();
        GameState.stopWaiting();
    }

    /** The imbue result: the last two values are success and the item's new upgrade. */
    public final void onImbueResult(byte[] results) {
        // results needs at least two entries; the upgrade is applied only on success and with an
        // item selected, while the used materials are cleared either way.
        boolean success = results[results.length - 2] == 1;
        if (player.selectedItem != null && success) {
            player.selectedItem.upgrade = results[results.length - 1];
        }
        player.imbueMaterials.removeAllElements();
        GameState.stopWaiting();
        GameState.showMessage(success ? "Luyện thành công, cấp +" + results[results.length - 1] : "Luyện thất bại", false);
    }

    public final void onChat(short id, String text) {
        Config speaker = findPlayer(id);
        // Chat is queued, not shown at once; update shows one line per notice, and an unknown
        // speaker gives the bare text.
        TextData.messages.addElement((speaker != null ? speaker.getName() + ": " : "") + text);
    }

    public final void onLeave(short id) {
        onRemovePlayer(id);
    }

    public final void onDamage(short attackerId, short targetId, int hp) {
        SkillEffect monster = findMonster(targetId);
        if (monster != null) {
            // A monster's displayed hp is not set here: targetValue and timer 3 are left for the
            // monster's own update, while the bar follows currentValue.
            monster.targetValue = hp;
            monster.timer = 3;
            return;
        }
        Config target = findPlayer(targetId);
        if (target != null) {
            // Characters take the new hp at once.
            target.hp = hp;
        }
    }

    /** Values of the player (hp, mp, bp, sp), or the details of one of its items. */
    public final void onNamedValues(short id, NamedValue[] values) {
        // An id equal to the player's is always read as the player's values, even if an item
        // shares it.
        if (id == player.id) {
            for (int i = 0; i < values.length; i++) {
                player.applyStat(values[i]);
            }
            return;
        }
        // Items are searched in inventory, then equipment, then storage; the first match takes the
        // details.
        InventoryItem item = findItem(player.inventory, id);
        if (item == null) {
            item = findItem(player.equipment, id);
        }
        if (item == null) {
            item = findItem(player.storage, id);
        }
        if (item != null) {
            item.details = values;
            item.detailsLoaded = true;
            // An actionTimer of 1 is the same signal refreshMenu gives.
            menuPanel.actionTimer = 1;
        }
    }

    public final void onVitals(short id, byte state, int hp, int mp) {
        Config target = findPlayer(id);
        if (target == null) {
            return;
        }
        target.hp = hp;
        target.mp = mp;
        // A character reaching zero hp resets its battle state and animation once; a character
        // already in state 3 is left alone.
        if (hp <= 0 && target.state != 3) {
            target.resetBattle();
            target.frameIndex = 0;
        }
    }

    public final void onSelectTarget(short id) {
        // Monster first, then character; the target becomes null when neither is known.
        player.target = findMonster(id) != null ? (Entity) findMonster(id) : findPlayer(id);
    }

    public final void onDrop(short sourceId, short targetId, ItemDrop drop) {
        MapItem item = new MapItem();
        item.id = drop.id;
        item.kind = drop.type;
        item.x = drop.x;
        // Every drop becomes a new map item, even if one with the same id exists.
        item.y = drop.y;
        mapItems.addElement(item);
    }

    /** A monster strikes the player with damage. */
    public final void onAttack(short monsterId, int damage, int skill) {
        SkillEffect monster = findMonster(monsterId);
        if (monster != null) {
            // The monster plays its attack on the own player with the server's damage and skill.
            monster.start(player, damage, (byte) skill, (byte) 0);
        }
    }

    public final void onTradeRequest(short playerId) {
        Config other = findPlayer(playerId);
        // Yes answers with 1, no with -1; an unknown requester is shown under a generic label.
        GameState.showYesNo((other != null ? other.getName() : "Người chơi") + " muốn trao đổi với bạn", new TradeAnswerAction(this, playerId, 1), new TradeAnswerAction(this, playerId, -1));
    }

    public final void onTradeAccepted(short playerId) {
        // Both offers start empty and the trade tab 8 opens.
        player.isTrading = true;
        player.tradeOffer.removeAllElements();
        player.partnerOffer.removeAllElements();
        openTab(8);
    }

    public final void onTradeDeclined(short playerId) {
        player.isTrading = false;
        if (menuPanel.isOpen()) {
            menuPanel.close();
        }
        GameState.stopWaiting();
        GameState.showMessage("Giao dịch đã bị hủy", false);
    }

    /** Both offers: the ids of the player's offered items, then the partner's items whole. */
    public final void onTradeItems(short playerId, Packet packet) throws IOException {
        // Reads a byte count, then that many shorts naming the player's own items; unknown ids are
        // skipped but still read, so the stream stays aligned.
        player.tradeOffer.removeAllElements();
        int count = packet.reader().readByte();
        for (int i = 0; i < count; i++) {
            InventoryItem item = findItem(player.inventory, packet.reader().readShort());
            if (item != null) {
                player.tradeOffer.addElement(item);
            }
        }
        player.partnerOffer.removeAllElements();
        // Each partner item is a short id, a byte table, a byte template index, a byte upgrade,
        // then short max and current durability; the template object is taken straight from the
        // table.
        count = packet.reader().readByte();
        for (int i = 0; i < count; i++) {
            InventoryItem item = new InventoryItem();
            item.id = packet.reader().readShort();
            item.tableIndex = packet.reader().readByte();
            item.template = ((ItemTemplate[]) GameAssets.templateTables.elementAt(item.tableIndex))[packet.reader().readByte()];
            item.upgrade = packet.reader().readByte();
            item.maxDurability = packet.reader().readShort();
            item.durability = packet.reader().readShort();
            player.partnerOffer.addElement(item);
        }
    }

    public final void onTradeLocked() {
        showNotice("Đối phương đã khóa giao dịch");
    }

    public final void onTradeDone() {
        player.isTrading = false;
        player.tradeOffer.removeAllElements();
        player.partnerOffer.removeAllElements();
        GameState.stopWaiting();
        GameState.showMessage("Giao dịch thành công", false);
    }

    /** Damage over time on a character: damage every type seconds. */
    public final void onHit(int id, int type, short damage) {
        Config target = findPlayer(id);
        if (target != null) {
            // The effect runs for 36 of its ticks from now.
            target.decay = damage;
            target.duration = type;
            target.timeLeft = 36;
            target.timestamp = System.currentTimeMillis();
        }
    }

    public final void onRemoveMonster(short id) {
        SkillEffect monster = findMonster(id);
        if (monster != null) {
            monsters.removeElement(monster);
        }
    }

    public final void onRemovePlayer(short id) {
        Config other = findPlayer(id);
        // The own player is never removed from this list, since it is not in it.
        if (other != null && other != player) {
            players.removeElement(other);
        }
    }

    public final void onNotice(String text) {
        showNotice(text);
    }

    public final void onSelect(short id) {
        selectedId = id;
    }

    /** The party: leader id, then each member's id, name and level. */
    public final void onParty(Packet packet) throws IOException {
        // Reads a short leader id and a byte count, then per member a short id, a UTF name and a
        // short level.
        player.leaderId = packet.reader().readShort();
        player.partyMembers.removeAllElements();
        int count = packet.reader().readByte();
        for (int i = 0; i < count; i++) {
            QuestEntry member = new QuestEntry();
            member.id = packet.reader().readShort();
            member.name = packet.reader().readUTF();
            member.level = packet.reader().readShort();
            player.partyMembers.addElement(member);
        }
    }

    /** The friends: each id and name. */
    public final void onFriends(Packet packet) throws IOException {
        // Ids are stored as strings, parallel by index to the names.
        player.friendIds.removeAllElements();
        player.friendNames.removeAllElements();
        int count = packet.reader().readByte();
        for (int i = 0; i < count; i++) {
            player.friendIds.addElement(String.valueOf(packet.reader().readShort()));
            player.friendNames.addElement(packet.reader().readUTF());
        }
    }

    /** The quest: active, type, title, description, reward and its rows; inactive ends it. */
    public final void onQuest(Packet packet) throws IOException {
        // An inactive quest clears the state, the three texts and the progress line; an active one
        // reads the type, three texts, a byte row count and four shorts per row.
        if (!packet.reader().readBoolean()) {
            player.resetQuestState();
            TextData.questTitle = TextData.questDescription = TextData.questReward = "";
            player.progressText = "";
        } else {
            player.questActive = true;
            player.questType = packet.reader().readByte();
            TextData.questTitle = packet.reader().readUTF();
            TextData.questDescription = packet.reader().readUTF();
            TextData.questReward = packet.reader().readUTF();
            player.questTable = new int[packet.reader().readByte()][];
            for (int i = 0; i < player.questTable.length; i++) {
                player.questTable[i] = new int[4];
                for (int j = 0; j < 4; j++) {
                    player.questTable[i][j] = packet.reader().readShort();
                }
            }
        }
        // Runs in both cases so the panel's scrolling matches the new quest text.
        menuPanel.updateScrollRange();
    }

    /** The skill levels and the skill points left. */
    public final void onSkillLevels(Packet packet) throws IOException {
        player.spellPoints = packet.reader().readShort();
        // Reads as many bytes as skillLevels already has, so it depends on an earlier onCharInfo
        // having set that array.
        for (int i = 0; i < player.skillLevels.length; i++) {
            player.skillLevels[i] = packet.reader().readByte();
        }
    }

    /** Another player's stall: its place, its owner and the items on sale. */
    public final void onStall(Packet packet) throws IOException {
        menuPanel.stallX = packet.reader().readByte();
        menuPanel.stallY = packet.reader().readByte();
        menuPanel.stallId = packet.reader().readShort();
        // Reading the items before opening keeps the tab from opening on the old list; tab 13
        // opens only if the panel is closed.
        menuPanel.bagItems = readItems(packet);
        GameState.stopWaiting();
        if (!menuPanel.isOpen()) {
            openTab(13);
        }
    }

    /**
     * Per item: a short id, a byte table, a byte template index, an int price and a boolean lock,
     * after a byte count.
     */
    private Vector readItems(Packet packet) throws IOException {
        Vector items = new Vector();
        int count = packet.reader().readByte();
        for (int i = 0; i < count; i++) {
            InventoryItem item = new InventoryItem();
            item.id = packet.reader().readShort();
            item.tableIndex = packet.reader().readByte();
            item.template = new ItemTemplate();
            ((ItemTemplate[]) GameAssets.templateTables.elementAt(item.tableIndex))[packet.reader().readByte()].copyTo(item.template);
            item.template.price = packet.reader().readInt();
            item.locked = packet.reader().readBoolean();
            items.addElement(item);
        }
        return items;
    }

    /** The imbue table: the cost of one try; it opens the imbue tab. */
    public final void onImbueTable(Packet packet) throws IOException {
        // The cost of one try is read before the imbue tab 10 opens.
        menuPanel.trainCost = packet.reader().readShort();
        openTab(10);
        // The strip of items and materials is the one row of the imbue tab that takes keys.
        menuPanel.tab = 4;
    }

    /** The scarf worn: its potion index, 0 for none. */
    public final void onScarf(Packet packet) throws IOException {
        // A byte that indexes the potions; 0 means no scarf.
        player.scarfId = packet.reader().readByte();
    }

    /** The player's own stall: its place and which items are listed; it opens the stall tab. */
    public final void onOwnStall(Packet packet) throws IOException {
        menuPanel.stallX = packet.reader().readByte();
        menuPanel.stallY = packet.reader().readByte();
        int count = packet.reader().readByte();
        // Every inventory item is unlocked first, so only the ids in this message end up locked
        // and listed.
        for (int i = 0; i < player.inventory.size(); i++) {
            ((InventoryItem) player.inventory.elementAt(i)).locked = false;
        }
        menuPanel.bagItems = new Vector();
        for (int i = 0; i < count; i++) {
            InventoryItem item = findItem(player.inventory, packet.reader().readShort());
            if (item != null) {
                item.locked = true;
                menuPanel.bagItems.addElement(item);
            }
        }
        GameState.stopWaiting();
        // Tab 12 opens only when the panel is closed.
        if (!menuPanel.isOpen()) {
            openTab(12);
        }
    }

    /** The second currency. */
    public final void onGold(Packet packet) throws IOException {
        player.gold = packet.reader().readInt();
    }

    /** The materials and potions the player holds: ids of message 25's materials, then potions. */
    public final void onMaterials(Packet packet) throws IOException {
        // Each byte indexes GameAssets.itemGroups, the same list the material shop uses.
        player.materials.removeAllElements();
        int count = packet.reader().readByte();
        for (int i = 0; i < count; i++) {
            player.materials.addElement(GameAssets.itemGroups.elementAt(packet.reader().readByte()));
        }
        player.consumables.removeAllElements();
        count = packet.reader().readByte();
        for (int i = 0; i < count; i++) {
            byte id = packet.reader().readByte();
            // Every shop consumable with a matching id is added, so matching entries count once
            // each.
            for (int j = 0; j < GameAssets.shopConsumables.size(); j++) {
                Consumable potion = (Consumable) GameAssets.shopConsumables.elementAt(j);
                if (potion.id == id) {
                    player.consumables.addElement(potion);
                }
            }
        }
    }

    /** The timed effects on a character: its id, then seven slots and their seconds. */
    public final void onTimedEffects(Packet packet) throws IOException {
        // All seven slot and timer pairs are read even for an unknown id, keeping the packet fully
        // consumed.
        Config target = findPlayer(packet.reader().readShort());
        byte[] slots = new byte[7];
        short[] timers = new short[7];
        for (int i = 0; i < 7; i++) {
            slots[i] = packet.reader().readByte();
            timers[i] = packet.reader().readShort();
        }
        if (target != null) {
            // The arrays are stored for onCharStats to carry over, then updateSlots applies them.
            target.slotIds = slots;
            target.slotTimers = timers;
            target.updateSlots(slots, timers);
        }
    }

    // The stand-in sends no message of the numbers below; their data comes with the ones above.

    public final void onCommand73(Packet packet) {
    }

    public final void onCommand89(Packet packet) {
    }

    public final void onCommand90(Packet packet) {
    }

    public final void onCommand92(Packet packet) {
    }

    public final void onCommand94(Packet packet) {
    }

    public final void onCommand95(Packet packet) {
    }

    public final void onCommand101(Packet packet) {
    }

    public final void onCommand102(Packet packet) {
    }

    public final void onCommand103(Packet packet) {
    }

    /**
     * Only an open panel is told to refresh; the shop and bag refreshes below do the same.
     */
    public final void refreshMenu() {
        if (menuPanel.isOpen()) {
            menuPanel.actionTimer = 1;
        }
    }

    public final void refreshShop() {
        refreshMenu();
    }

    public final void refreshBag() {
        refreshMenu();
    }
}
