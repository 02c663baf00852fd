/*
 * A player character built on Entity: it holds stats, equipment, buff slots, quest progress and
 * several item lists, and it moves, animates and paints itself as a layered sprite. update runs
 * once per game tick and drives a state machine on state: 0 idle, 1 walking toward
 * targetX/targetY, 2 running the current SkillGroup, 3 the death pose and 4 charging. setTarget
 * must run before walking, and useSkill before state 2, since it sets skillGroup. calcAttack
 * builds an AttackResult that useSkill then scales and stores in lastDamage. The static
 * initializer runs initStatics to fill the class-wide tables, and clearStatics empties them again.
 */
package unnamed;

import game.GameMidlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Config extends Entity {
	
	/**
	 * Set true by update when both axes reach the target; nothing in this class sets it back to
	 * false.
	 */
	public boolean arrived = false;// vua toi vi tri target
	public short frame;//currentframe
	public String name;
	public Entity target;
	private SkillGroup skillGroup;
	/**
	 * Set by useSkill to key / 10; paintWeaponLayer also uses it as the column of weaponPoses.
	 */
	private byte skillGroupIndex;
	/**
	 * Walking step in pixels per tick before the distance bonus; copied from baseSpeed when the
	 * object is built.
	 */
	private int baseStep;
	private int cooldownTicks;
	public int rank;
	public static int slotCount;
	/**
	 * Indexed by skill group; useSkill ignores an index outside the eight entries.
	 */
	public long[] lastHitTimes = new long[8];// last attack time
	public long attackStartTime;
	private static Image flagImage;
	public long lastActionTime;
	/**
	 * Per skill group, filled by useSkill from SkillTable.getCooldown for the skill's current
	 * level.
	 */
	public long[] cooldowns = new long[8];
	public short state;//trạng thái
	/**
	 * Counts ticks through the current state's frame table; in state 3 it counts ticks since death
	 * instead.
	 */
	public short frameIndex;// frame index khi bien trang thai
	public short targetX;
	public short targetY;

	/**
	 * -1 means no animation frame has been chosen yet, and paintWeaponLayer draws nothing until
	 * update sets one.
	 */
	public short animFrame = -1;
	public short bodyPoints;
	public short spellPoints;
	public short strength;//stats
	public short agility;
	public short intellect;
	public short vitality;
	public short spirit;
	/**
	 * Indexes into the GameAssets part arrays; -1 means not known yet, so the layer is not drawn
	 * and update keeps asking for player info.
	 */
	public int hairLayer = -1;
	public int bodyLayer = -1;
	public int legLayer = -1;
	public int mountLayer = -1;

	public int lastDamage;//Dame set up tu skill
	public byte classId;
	public short power;
	/**
	 * Indexed by skill type; computeSkillKey packs an index and its level from this array into one
	 * key.
	 */
	public byte[] skillLevels;

	public Vector equipment;//trang bi
	
	public int equipIndex = -1;
	public int equipKind = -1;
	
	/**
	 * Sized from slotCount when the instance is built, so initStatics must already have set
	 * slotCount; potionSlotCount skips index 0.
	 */
	public int[] attributes = new int[slotCount];
	public long[] timestamps = new long[slotCount];

	public long[] skillDelays = new long[]{0, 300, 400, 500, 300, 400, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 500, 500, 500, 500};
	/**
	 * Read by getAttackSpeed with classId as the index; five entries cover classId 0 to 4.
	 */
	private byte[] rankBonusTable = {6, 6, 8, 6, 6};
	public Vector inventory = new Vector();
	public Vector effects = new Vector();
	public Vector storage = new Vector();
	public int reputation;
	public int maxMana;
	public byte attackKind;
	public int stunTicks;
	/**
	 * Seven buff slots, -1 when empty, lined up with the seven entries of statIds used by
	 * updateSlots.
	 */
	public byte[] slotIds = {-1, -1, -1, -1, -1, -1, -1};
	public byte[] slotLevels = new byte[7];
	public short[] slotTimers = new short[7];

	public boolean questActive = false;
	public boolean questDone = false;//nhan thuong nhiem vu
	/**
	 * One row per target. addKillProgress matches column 0 and counts in column 2;
	 * addCollectProgress matches column 2 and counts in column 3; both compare the count with
	 * column 1.
	 */
	public int[][] questTable;
	public int[] questRewards;
	public int[] questTargets;
	
	public int questStep = 0;
	public String[][] questText;
	public String[] questLabels;
	/**
	 * addKillProgress only acts when this is 0 and addCollectProgress only when it is 2;
	 * resetQuestState sets -1, which matches neither.
	 */
	public int questType = 3;
	
	public boolean hasBonus;
	
	public boolean locked = false;
	public Vector pending = new Vector();
	public Vector recipes = new Vector();
	public Vector consumables = new Vector();

	public Vector materials = new Vector();
	public Vector imbueMaterials = new Vector();
	public InventoryItem selectedItem;
	public long spawnTime;
	public long dailyResetTime;

	/**
	 * -1 turns the countdown in update off; otherwise update sets it each tick to maxMinutes less
	 * the whole minutes since spawnTime.
	 */
	public int remainingMinutes = -1;

	public static int unlockLevel;
	public static String[] expOptions;
	public static int baseSpeed;
	public long lastMoveTime;
	private static short[] idleFrames;
	private static short[] walkFrames;
	protected static int[] rankBonus;
	public boolean charging = false;
	public int maxMinutes = 0;
	/**
	 * The constructor sets it to the creation time, so the first info request waits 10 s.
	 */
	long lastInfoRequestTime = 0L;
	/**
	 * Width in pixels of the filled part of the 32-pixel charge bar, so it stays in 0..32.
	 */
	private int chargePercent = 0;
	private static Image lightImage;
	
	/**
	 * Goes 0,1,2,3,2,1 and back, so the weapon glow pulses up and down; animStep moves one place
	 * every second frame.
	 */
	private int[] animCycle = new int[]{0, 1, 2, 3, 2, 1};
	private int animStep;
	/**
	 * Indexed [classId][skillGroupIndex] to pick the weapon pose while attacking; the third row
	 * has seven entries, the others six.
	 */
	private byte[][] weaponPoses = new byte[][]{
		{0, 1, 2, 0, 0, 2},
		{0, 1, 2, 0, 0, 2},
		{0, 1, 2, 0, 0, 0, 2},
		{0, 1, 2, 0, 0, 2},
		{0, 1, 2, 0, 0, 2},
	};
	public String progressText = "";
	public int mp;
	public int gold;// lượng, the second currency
	public byte gender;
	public int scarfId;// potion index of the scarf worn, 0 none
	public byte status;
	public short statusValue;// percent of the way to the next level
	public short accuracy;
	public short evasion;
	public short critical;
	public short leaderId;
	public boolean isTrading;
	public Vector partyMembers = new Vector();// QuestEntry
	public Vector friendIds = new Vector();// ids as strings
	public Vector friendNames = new Vector();
	public Vector tradeOffer = new Vector();
	public Vector partnerOffer = new Vector();
	public static int effectIndex;
	/**
	 * Maps buff slot index to the Effect id that updateSlots adds or removes for that slot.
	 */
	public static int[] statIds;
	
	static {
		Static.regClass(11);
		// Runs at class load, so slotCount is already 25 when the first instance sizes attributes
		// and timestamps.
		initStatics();
	}

	/**
	 * Sets the class-wide tables and loads the two images; a failed image load is ignored and
	 * leaves the images unset.
	 */
	public static void initStatics() {
		slotCount = 25;
		flagImage = null;
		try {
			if (flagImage == null) {
				flagImage = Image.createImage("/flg.png");
				lightImage = Image.createImage("/light.png");
			}
		} catch (Exception e) {
		}
		unlockLevel = 0;
		expOptions = new String[]{"50%xp", "100%xp"};
		baseSpeed = 3;
		idleFrames = new short[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
		walkFrames = new short[]{2, 2, 2, 0, 0, 3, 3, 3, 0, 0};
		rankBonus = new int[]{1, 1, 2, 1, 2};
		statIds = new int[]{19, 20, 22, 23, 24, 25, 27};
	}
	
	/**
	 * hp and maxHp start at 1, so update neither treats a new character as dead nor revives it
	 * before loadFromData fills in real values.
	 */
	public Config() {
		entityType = 0;
		baseStep = baseSpeed;
		cooldownTicks = 0;
		radius = 32;
		hp = 1;
		maxHp = 1;
		lastInfoRequestTime = System.currentTimeMillis();
	}
	/**
	 * Clears every quest field; with questType -1 both progress methods return false until a new
	 * quest is set.
	 */
	public final void resetQuestState() {
		questStep = 0;
		questActive = false;
		questDone = false;
		questLabels = null;
		questText = null;
		questType = -1;
		questTable = null;
		questRewards = null;
		questTargets = null;
	}
	
	public final boolean isInventoryFull() {
			// Inventory, materials, filled attribute slots and consumables share one limit; more than
			// 42 in total counts as full.
			return inventory.size() + materials.size() + potionSlotCount() + consumables.size()> 42;
	}
	/**
	 * Looks up rankBonusTable with classId, so classId must be 0 to 4 or the lookup throws.
	 */
	public final byte getAttackSpeed() {
		return this.rankBonusTable[this.classId];
	}
	/**
	 * Hours and minutes left of the 24 hours since dailyResetTime, as "h : m", and empty once time
	 * is up or under a minute is left. Example: 90 minutes after the reset, remaining is
	 * 81,000,000 ms, which gives 22 hours and 1,800,000 ms left over, that is 30 minutes, so the
	 * result is "22 : 30".
	 */
	public final String getResetCountdown() {
		String s = "";
		long remaining = 86400000L - (System.currentTimeMillis() - this.dailyResetTime);
		if (remaining > 0L) {
			long hours = remaining / 3600000L;
			long minutes = remaining % 3600000L / 1000L / 60L;
			s = new StringBuffer(String.valueOf(hours)).append(" : ").append(minutes).toString();
			if (hours == 0L && minutes == 0L) {
				s = "";
			}
		}
		return s;
	}

	/**
	 * Counts imbue materials whose type is above 7; insuranceCount counts those below 5, so types
	 * 5 to 7 fall in neither count.
	 */
	public final int gemCount() {
		int count = 0;
		for (int i = 0; i < this.imbueMaterials.size(); i++) {
			if (((Equipment) this.imbueMaterials.elementAt(i)).type > 7) {
				count++;
			}
		}
		return count;
	}

	public final int insuranceCount() {
		int count = 0;
		for (int i = 0; i < this.imbueMaterials.size(); i++) {
			if (((Equipment) this.imbueMaterials.elementAt(i)).type < 5) {
				count++;
			}
		}
		return count;
	}

	/**
	 * True as soon as any material has a type above 7, the same test gemCount uses.
	 */
	public final boolean hasGemMaterial() {
		for (int i = 0; i < this.materials.size(); i++) {
			if (((Equipment) this.materials.elementAt(i)).type > 7) {
				return true;
			}
		}
		return false;
	}

	public final boolean hasImbueGem() {
		for (int i = 0; i < this.imbueMaterials.size(); i++) {
			if (((Equipment) this.imbueMaterials.elementAt(i)).type > 7) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by id, not by reference, and returns the first match or -1; slot must not be null.
	 */
	public static int indexOfEquip(Vector vector, InventoryItem slot) {
		for (int i = 0; i < vector.size(); i++) {
			if (((InventoryItem) vector.elementAt(i)).id == slot.id) {
				return i;
			}
		}
		return -1;
	}

	public static int indexOfMaterial(Vector vector, Equipment group) {
		for (int i = 0; i < vector.size(); i++) {
			if (((Equipment) vector.elementAt(i)).id == group.id) {
				return i;
			}
		}
		return -1;
	}
	public final void setDead() {
		state = 3;
	}

	public final String getName() {
		if (this.name != null) {
			return this.name;
		}
		return "";
	}

	/**
	 * Shifts the origin so that drawing at posX, posY lands at dx, dy, draws only the mount and
	 * legs, then shifts the origin back so later drawing is not moved.
	 */
	public final void paintMountAndLegs(Graphics graphics, int dx, int dy) {
		graphics.translate(-this.posX + dx, -this.posY + dy);
		if (mountLayer != -1) {
			GameAssets.mountParts[mountLayer].paint(graphics, posX, posY, facing, frame);
		}
		if (legLayer != -1) {
			GameAssets.legParts[legLayer].paint(graphics, posX, posY, facing, frame);
		}
		graphics.translate(this.posX - dx, this.posY - dy);
	}

	/**
	 * At the target already, a walking or idle character goes to state 0 while an attack (2) or
	 * death (3) is kept; anywhere else it starts walking with animFrame reset.
	 */
	public final void setTarget(short x, short y) {
		this.targetX = x;
		this.targetY = y;
		if (posX == x && posY == y) {
			lastMoveTime = System.currentTimeMillis();
			if (state == 2) {
				return;
			} else if (state != 3) {
				state = 0;
				return;
			}
		} else {
			animFrame = -1;
			state = 1;
		}
	}

	/**
	 * i-- after a removal keeps the next effect from being skipped; a live effect follows the
	 * character, and a raised effect sits 12 px higher.
	 */
	public final void updateEffects() {
		for (int i = 0; i < this.effectSprites.size(); i++) {
			Effect effect = (Effect) this.effectSprites.elementAt(i);
			effect.update();
			if (effect.finished) {
				this.slotIds[i] = -1;
				this.slotLevels[i] = -1;
				this.effectSprites.removeElementAt(i--);
			} else {
				effect.setPosition(this.posX, effect.isRaised() ? this.posY - 12 : this.posY);
			}
		}
	}
	public final void removeEffect(int id) {
		for (int i = 0; i < this.effectSprites.size(); i++) {
			if (((Effect) this.effectSprites.elementAt(i)).id == id) {
				this.effectSprites.removeElementAt(i);
				return;
			}
		}
	}
	public final boolean hasEffect(int id) {
		for (int i = 0; i < this.effectSprites.size(); i++) {
			if (((Effect) this.effectSprites.elementAt(i)).id == id) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns remaining minutes and a seconds countdown. Example: 75,000 ms since spawn gives 75
	 * s, 75 % 60 = 15, so the second value is 59 - 15 = 44.
	 */
	public final int[] getRemainingTime() {
		long elapsed = System.currentTimeMillis() - this.spawnTime;
		return new int[]{this.remainingMinutes, 59 - (int) elapsed / 1000 % 60};
	}
	/**
	 * Puts the character in state 3 with zero hp and sets the decay timer back to its resting
	 * values, with timeLeft 36 and no duration.
	 */
	public final void resetBattle() {
		hp = 0;
		timestamp = 0L;
		duration = 0;
		timeLeft = 36;
		state = 3;
		decay = 0;
	}
	/**
	 * Every duration seconds, subtracts decay from hp and duration from timeLeft. Example:
	 * duration 6 and decay 10 remove 60 hp over six ticks, until timeLeft reaches 0 and the timer
	 * stops. The decay never kills: if hp drops to 0 or less while the character is alive, hp is
	 * set to 1 and the decay is cleared.
	 */
	public final void tickTimers() {
		if (System.currentTimeMillis() - this.timestamp >= this.duration * 1000 && duration > 0) {
			this.hp -= this.decay;
			this.timeLeft -= this.duration;
			this.timestamp = System.currentTimeMillis();
			if (this.timeLeft == 0) {
				this.duration = 0;
				this.timeLeft = 36;
			}
			if (this.hp <= 0 && this.state != 3) {
				this.hp = 1;
				this.decay = 0;
				this.duration = 0;
				this.timeLeft = 36;
			}
		}
	}
	
	/**
	 * Order matters: shield expiry, info requests, the decay timer and the countdown run even
	 * while stunned; the stun return then skips the movement, animation and effect updates for
	 * that tick.
	 */
	public final void update() {
		if (shielded && System.currentTimeMillis() > this.shieldUntil) {
			this.shielded = false;
		}
		// every 10 s, ask for equipment info again until body, hair and mount layers are known
		if (System.currentTimeMillis() - this.lastInfoRequestTime > 10000L) {
			// layerStatus is 0 while the body or hair layer is unknown, 2 when both are known but the
			// mount is not, and 1 when all three are known; only 1 stops the request.
			int layerStatus = bodyLayer != -1 && hairLayer != -1 ? (mountLayer == -1? 2:1) : 0;
			if(layerStatus != 1) {						
					// Other players are requested by id; for the local player a bare Packet of
					// type 88 is sent on the connection, a send failure is ignored, and the packet
					// is cleaned up either way.
					if(this.id != GameState.world.player.id) {
						NetworkManager.getInstance().requestPlayerInfo(id);
					} else {
						NetworkManager networkClient = NetworkManager.getInstance();
						Packet message = new Packet((byte) 88);
						try {networkClient.connection.send(message);}
						catch (Exception e) {}
						message.cleanup();
					}
					this.lastInfoRequestTime = System.currentTimeMillis();
			}
		}
		tickTimers();
		
		if (this.remainingMinutes >= 0) {
			int minutes = (int) (System.currentTimeMillis() - this.spawnTime) / 60000;
			this.remainingMinutes = maxMinutes - minutes;
		}
		// While stunned, the return also skips updateEffects, so effect sprites freeze for those
		// ticks.
		if (this.stunTicks > 0) {
			this.stunTicks--;
			return;
		}
		super.update();
		if (GameState.frameCount % 2 == 0) {
			this.animStep = (this.animStep + 1) % this.animCycle.length;
		}
		// When timer runs out, hp is refilled to maxHp, with maxHp first raised to 0 if it is
		// negative.
		if (this.timer > 0) {
			this.timer--;
			if (this.timer == 0) {
				if (this.maxHp < 0) {
					this.maxHp = 0;
				}
				this.hp = this.maxHp;
			}
		}
		
		// A character with maxHp at or below 0 and a nonzero attack goes to state 3 once, since
		// the check skips characters already in state 3.
		if (this.state != 3 && this.maxHp <= 0 && this.attack != 0) {
			this.state = 3;
			this.frameIndex = 0;
			GameState.world.showDeath(this.posX, this.posY);
		}
		
		switch (state) {
			case 0:
				if (entityType == 0) {
					long now = System.currentTimeMillis();
					// Other players count as idle after 5 minutes without moving.
					if (now - lastMoveTime > 300000L && GameState.world.player != null && id != GameState.world.player.id) {
						idle = true;
					}
					// close the game after 10 minutes without moving
					if (now - lastMoveTime > 600000L && lastMoveTime > 0L && GameState.world.player != null && id == GameState.world.player.id) {
							GameMidlet.instance.notifyDestroyed();
					}
				}
				// idleFrames holds 12 entries: 8 ticks on frame 0, then 4 on frame 1.
				frameIndex++;
				if (frameIndex >= idleFrames.length) {
					frameIndex = 0;
				}
				frame = idleFrames[frameIndex];
				animFrame = frame;
				break;
			case 1:
				frameIndex++;
				if (frameIndex >= walkFrames.length) {
					frameIndex = 0;
				}
				frame = walkFrames[frameIndex];
				
				boolean reachedX = false;
				boolean reachedY = false;
				// Step example: with baseStep 3 and a target 80 px away on x, distX > 70 gives a
				// step of 6, so far targets are reached in fewer ticks.
				int distX = GameState.abs( posX - targetX);
				int distY = GameState.abs(posY - targetY);
				// the farther from the target, the bigger the step
				int step = this.baseStep;
				if ((distX > 100) || (distY > 100)) {step = baseStep + 4;} 
				else if ((distX > 70) || (distY > 70)) {step = baseStep + 3;}
				else if ((distX > 50) || (distY > 50)) {step = baseStep + 2;}
				else if ((distX > 30) || (distY > 30)) {step = baseStep + 1;}
				// An axis snaps to the target once within the step; x snaps at a distance equal to
				// the step, y only below it, so y takes one more move when it is exactly one step
				// away.
				if (distX <= step) {
					posX = targetX;
					reachedX = true;
				}
				if (distY < step) {
					posY = targetY;
					reachedY = true;
				}
				if (reachedX && reachedY) {
					frameIndex = 0;
					state = 0;
					arrived = true;
					lastMoveTime = System.currentTimeMillis();
				} else {
					// x is closed first and y only once x matches, so the path is L-shaped; facing
					// follows the axis being moved.
					if (posX < targetX) {
						posX += step;
						facing = 3;
					} else if (posX > targetX) {
						posX -= step;
						facing = 2;
					} else if (posY > targetY) {
						posY -= step;
						facing = 1;
					} else if (posY < targetY) {
						posY += step;
						facing = 0;
					}
					animFrame = frame;
				}
				break;
			case 2:
				// skillGroup is only set in useSkill, which must therefore have run before state 2
				// is entered.
				skillGroup.update(this);
				break;
			case 3:
				// A revive from outside, with hp and maxHp both positive, returns the character to
				// idle.
				if ((this.hp > 0 && this.maxHp > 0)) {
					this.state = 0;
				}
				frameIndex++;
				// Exactly 40 ticks after death, the local player gets a dialog that cannot be
				// closed and offers its two choices.
				if (frameIndex == 40 && id == GameState.world.player.id) {
					GameState.confirmDialog.closable = false;
					remainingMinutes = -1;
					GameState.confirmDialog.show("Bạn đã bị thương và mất một số điểm kinh nghiệm.", null, new MenuItem("Về làng",new ReturnAction(this)), new MenuItem("Chờ",new WaitAction(this)));
					GameState.activeDialog = GameState.confirmDialog;
				}
				break;
			case 4:
			      if (this.charging) {
			        // After 10 s of charging, the waiting message is shown, effects are cleared,
			        // the network is retried and charging stops. chargePercent is seconds × 32 /
			        // 10, capped at 32; example: 5 s gives 160 / 10 = 16 px of the bar.
			        long elapsed = System.currentTimeMillis() - this.attackStartTime;
			        if (elapsed > 10000L) {
			          GameState.showWaiting("Xin chờ..", true);
			          clearEffects();
			          NetworkManager.getInstance().retry();
					  this.charging = false;
			        }
			        this.chargePercent = (int) (elapsed / 1000L);
			        this.chargePercent = (this.chargePercent << 5) / 10;
			        if (this.chargePercent > 32) {
			          this.chargePercent = 32;
			        }
			      }
			      break;
		}		
		updateEffects();
	}
	
	
	
	/**
	 * Removes every effect sprite and empties all seven buff slots, their levels and their timers.
	 */
	public final void clearEffects() {
		this.effectSprites.removeAllElements();
		for (int i = 0; i < this.slotIds.length; i++) {
			this.slotIds[i] = -1;
			this.slotLevels[i] = 0;
			this.slotTimers[i] = 0;
		}
	}

	/**
	 * In state 3 only the death images are drawn; the mark blinks off on frames 13 and 17 of every
	 * 20.
	 */
	public final void paint(Graphics graphics) {
		if (this.state == 3) {
			graphics.drawImage(GameAssets.deadImage, this.posX - 10, this.posY - 27, 0);
			if (GameState.frameCount % 20 != 17 && GameState.frameCount % 20 != 13) {
				graphics.drawImage(GameAssets.deadMarkImage, this.posX - 4, this.posY - 19, 0);
			}
			return;
		}
		// the weapon is drawn behind the body unless facing up
		boolean weaponBehind = (this.facing == 0 || this.facing == 2 || this.facing == 3) && frame < 4;
		if (weaponBehind) {
			// paintWeaponLayer runs exactly once, either here or after the body layers.
			paintWeaponLayer(graphics);
		}
		// Later layers are drawn over earlier ones: body, hair, mount, legs, then the weapon
		// unless it went behind.
		if (bodyLayer != -1) {
			GameAssets.bodyParts[this.bodyLayer].paint(graphics, this.posX, this.posY + yOffset, facing, frame);
		}
		if (this.hairLayer != -1) {
			GameAssets.hairParts[this.hairLayer].paint(graphics, this.posX, this.posY + yOffset, facing, frame);
		}
		if (mountLayer != -1) {
			GameAssets.mountParts[mountLayer].paint(graphics, posX, posY + yOffset, facing, frame);
		}
		if (legLayer != -1) {
			GameAssets.legParts[legLayer].paint(graphics, posX, posY + yOffset, facing, frame);
		}
		if (!weaponBehind) {
			paintWeaponLayer(graphics);
		}
		// The badge picks a 10-pixel row of flagImage at (badge - 14) × 10, so badge 15 reads from
		// y 10; without a badge, a positive badgeCount or hasBonus uses the row at y 50.
		if (this.name != null && GameState.world.viewMode != 2) {
			TextRenderer.defaultFont.drawString(graphics, this.name, posX, this.posY - 40, 2);
			if (this.badge > 0) {
				graphics.drawRegion(flagImage, 0, (this.badge - 14) * 10, 11, 10, 0, this.posX, this.posY - 41, 33);
			} else if (this.badgeCount > 0 || hasBonus) {
				graphics.drawRegion(flagImage, 0, 50, 11, 10, 0, this.posX, this.posY - 41, 33);
			}
		}
		// A 32 × 4 bar above the name: a black background, then a fill chargePercent pixels wide,
		// then the outline.
		if (this.charging) {// progress bar
			graphics.setColor(0);
			graphics.fillRect(this.posX - 16, this.posY - 46, 32, 4);
			graphics.setColor(1165236);
			graphics.fillRect(this.posX - 16, this.posY - 46, chargePercent, 4);
			graphics.setColor(3363085);
			graphics.drawRect(this.posX - 16, this.posY - 46, 32, 4);
		}
		
		for (int i = 0; i < this.effectSprites.size(); i++) {
			((Effect) this.effectSprites.elementAt(i)).paint(graphics);
		}
	}

	/**
	 * equipKind 3 to 7 maps to weapon sets 0 to 4, and any other value draws nothing; outside
	 * state 2 the weapon uses pose 0.
	 */
	private void paintWeaponLayer(Graphics graphics) {
		int weaponSet = this.equipKind - 3;
		if (weaponSet < 0 || weaponSet >= 5) {
			return;
		}
		byte pose = this.weaponPoses[this.classId][skillGroupIndex];
		if (this.state != 2) {
			pose = 0;
		}
		if (this.animFrame != -1) {
			SpriteFrame weaponFrame = GameAssets.weaponFrames[weaponSet][pose];
			graphics.drawRegion(weaponFrame.image, weaponFrame.srcX[facing][animFrame], weaponFrame.srcY[facing][animFrame], weaponFrame.width[facing][animFrame], weaponFrame.height[facing][animFrame], 0, this.posX + weaponFrame.offsetX[facing][animFrame], this.posY + weaponFrame.offsetY[facing][animFrame] + yOffset, 0);
			// The glow is drawn only while idle, walking or charging; the weapon level comes from
			// the first equipped item of type 3 to 7.
			if (this.state == 0 || this.state == 1 || this.state == 4) {
				int weaponLevel = -1;
				for (int i = 0; i < this.equipment.size(); i++) {
					InventoryItem slot = (InventoryItem) this.equipment.elementAt(i);
					if (slot.template.type == 3
							|| slot.template.type == 4
							|| slot.template.type == 5
							|| slot.template.type == 6
							|| slot.template.type == 7) {
						weaponLevel = slot.template.level;
						break;
					}
				}
				
				// weapons above level 1 get a glow
				if (weaponLevel > 1) {
					// lightImage has a 28-pixel row per glow level, with four 7-pixel frames in
					// it. Example: level 3 gives row 2, and with the cycle at value 3 the source y
					// is 2 × 28 + 21 = 77.
					int lightRow = weaponLevel - 1;
					if (lightRow > 3) {
						lightRow = 3;
					}
					int lightX;
					int lightY;
					// Each class has its own glow offset per facing; class 1 ties y to the weapon
					// frame's offset, and a classId outside 0 to 4 gets no glow.
					switch (this.classId) {
						case 0:
							lightX = this.posX - 12;
							lightY = this.posY - 10;
							switch (this.facing) {
								case 1:
									lightX = this.posX + 6;
									lightY = this.posY - 5;
									break;
								case 2:
									lightX = this.posX + 5;
									break;
							}
						
							graphics.drawRegion(lightImage, 0, lightRow * 28 + this.animCycle[this.animStep] * 7, 7, 7, 0, lightX, lightY, 0);
							break;
						case 1:
							lightX = this.posX + 8;
							switch (this.facing) {
								case 1:
									lightX = this.posX - 17;
									break;
								case 2:
									lightX = this.posX + 10;
									break;
								case 3:
									lightX = this.posX + 2;
									break;
							}

							graphics.drawRegion(lightImage, 0, lightRow * 28 + this.animCycle[this.animStep] * 7, 7, 7, 0, lightX, 5 + this.posY + weaponFrame.offsetY[this.facing][this.animFrame], 0);
							break;
						case 2:
							lightX = this.posX - 12;
							lightY = this.posY - 10;
							switch (this.facing) {
								case 1:
									lightX = this.posX + 6;
									lightY = this.posY - 5;
									break;
								case 2:
									lightX = this.posX + 5;
									break;
							}

							graphics.drawRegion(lightImage, 0, lightRow * 28 + this.animCycle[this.animStep] * 7, 7, 7, 0, lightX, lightY, 0);
							break;
						case 3:
							lightX = this.posX - 12;
							lightY = this.posY - 10;
							switch (this.facing) {
								case 1:
									lightX = this.posX + 6;
									lightY = this.posY - 5;
									break;
								case 2:
									lightX = this.posX + 5;
									break;
							}

							graphics.drawRegion(lightImage, 0, lightRow * 28 + this.animCycle[this.animStep] * 7, 7, 7, 0, lightX, lightY, 0);
							break;
						case 4:
							lightX = this.posX - 12;
							lightY = this.posY - 10;
							switch (this.facing) {
								case 1:
									lightX = this.posX + 2;
									lightY = this.posY - 10;
									break;
								case 2:
									lightX = this.posX + 5;
									break;
							}

							graphics.drawRegion(lightImage, 0, lightRow * 28 + this.animCycle[this.animStep] * 7, 7, 7, 0, lightX, lightY, 0);
							break;
					}
				}
			}
		}
	}

	/**
	 * Draws at a fixed x, y with no facing and no origin shift; the weapon icon drops 1 px on
	 * frame 1 to follow the idle bob.
	 */
	public final void paintAvatar(Graphics graphics, short x, short y) {
		if (this.bodyLayer != -1) {
			GameAssets.bodyParts[this.bodyLayer].paint(graphics, x, y, frame);
		}

		if (this.hairLayer != -1) {
			GameAssets.hairParts[this.hairLayer].paint(graphics, x, y, frame);
		}

		if (this.mountLayer != -1) {
			GameAssets.mountParts[this.mountLayer].paint(graphics, x, y, frame);
		}

		if (this.legLayer != -1) {
			GameAssets.legParts[this.legLayer].paint(graphics, x, y, frame);
		}

		if (this.equipKind != -1 && this.equipIndex != -1 && GameAssets.weaponIcons[this.equipKind][this.equipIndex] != null) {
			Sprite sprite = GameAssets.weaponIcons[this.equipKind][this.equipIndex];
			graphics.drawImage(sprite.image, x + sprite.offsetX, y + sprite.offsetY + (frame == 1 ? 1 : 0), 0);
		}

	}

	public final void moveTo(short x, short y) {
		 setTarget(x, y);
	}

	/**
	 * Packs a skill type and its level as type × 10 + level; example: type 2 at level 3 gives 23.
	 * useSkill and calcAttack split it back with / 10 and % 10, so levels must stay below 10 and
	 * the sum within byte range.
	 */
	public final byte computeSkillKey(byte type) {//index,level
		return (byte) (type * 10 + this.skillLevels[type]);
	}

	/**
	 * Only for class 2 with buff slot 3 active: a percent of damage taken from
	 * SkillTable.effectValues, capped at maxMana; any lookup failure gives 0.
	 */
	public final int getDamageReduction(int damage) {
		int reduction = 0;

		try {
			if (this.classId == 2 && this.slotIds[3] != -1) {
				reduction = damage * SkillTable.effectValues[this.classId][7][this.slotLevels[3]] / 100;
				if (reduction > this.maxMana) {
					reduction = this.maxMana;
				}
			}
		} catch (Exception e) {
		}

		return reduction;
	}

	/**
	 * Sets the skill group and its cooldown from the key, enters state 2 and rewinds frameIndex.
	 * It then scales result.damage by the group's factor, makes a negative product positive, and
	 * stores it in lastDamage less the target's reduction when the target's entityType is 0.
	 */
	public final void useSkill(Entity target, AttackResult result, byte key) {
		this.skillGroupIndex = (byte) (key / 10);
		this.skillGroup = SkillTable.getSkillGroup(this.skillGroupIndex, this.classId);

		try {this.cooldowns[this.skillGroupIndex] = SkillTable.getCooldown(this.skillGroupIndex, this.classId, this.skillLevels[key / 10]);} 
		catch (Exception e) {}
		skillGroup.setLevel(key % 10);
		this.target = target;

		try {
			lastHitTimes[skillGroupIndex] = System.currentTimeMillis();//last attack time
		} catch (Exception e) {
		}
		state = 2;
		result.damage *= skillGroup.getDamageFactor();
		if (result.damage < 0) {
			result.damage = (short) -result.damage;
		}

		this.lastDamage = result.damage;
		if(target != null) {if (target.entityType == 0) {this.lastDamage -= target.getDamageReduction(lastDamage);}}
		attackKind = result.type;
		frameIndex = 0;
	}

	/**
	 * Only class 0 with skill 4 learned can return 0, with a percent chance read from
	 * SkillTable.effectValues for that level; every other case falls through to -1. Each call
	 * builds a new Random seeded from the current time.
	 */
	private int rollSkillResult() {
		Random random = new Random(System.currentTimeMillis());

		switch (this.classId) {
			case 0:
				if (this.skillLevels[4] > 0 && random.nextInt(100) < SkillTable.effectValues[0][4][this.skillLevels[4]]) {
					return 0;
				}
			default:
				return -1;
		}
	}

	/**
	 * A later item of the same type overrides an earlier one, and layers for types not in the list
	 * keep their old values rather than going back to -1.
	 */
	public final void setEquipment(Vector items) {
		equipment = items;
		for (int i = 0; i < items.size(); ++i) {
			InventoryItem slot = (InventoryItem) items.elementAt(i);
			if (slot.template.type == 0) {
				hairLayer = slot.template.level;
			}

			if (slot.template.type == 1) {
				bodyLayer = slot.template.level;
			}

			if (slot.template.type == 2) {
				legLayer = slot.template.level;
			}

			if (slot.template.type == 3
					|| slot.template.type == 4
					|| slot.template.type == 5
					|| slot.template.type == 6
					|| slot.template.type == 7) {
				equipKind = slot.template.type;
				equipIndex = slot.template.level;
			}
		}

		if (hp <= 0) {
			state = 3;
		}

	}

	/**
	 * The old inventory vector is emptied before being replaced, so anything else still holding it
	 * sees it empty.
	 */
	public final void setAttributes(int[] attrs, Vector items) {
		this.attributes = attrs;
		this.inventory.removeAllElements();
		this.inventory = items;
	}

	/**
	 * Counts attributes above 0 from index 1 on; isInventoryFull adds this to the other item
	 * counts.
	 */
	public final int potionSlotCount() {
		int count = 0;
		for (int i = 1; i < this.attributes.length; i++) {
			if (this.attributes[i] > 0) {
				count++;
			}
		}
		return count;
	}

	public final int getBaseAttack() {
		return this.attack;
	}

	/**
	 * Example: attack 50 against defense 20 gives 30, then 27 plus a small random amount. With
	 * element 1 against defender element 3, (1 + 2) % 5 = 3 adds 25%, so 28 becomes 35, and a
	 * skill percent of 150 gives 52. A critical hit doubles this, and only skill type 0 can miss.
	 */
	public final AttackResult calcAttack(Entity defender, byte key) {
		byte skillType = (byte) (key / 10);
		int percent = SkillTable.getDamagePercent(skillType, key % 10, this.classId);
		
		AttackResult result = new AttackResult();
		int damage = this.getBaseAttack() - defender.defense;
		// For class 0, a successful roll ignores defense entirely; the floor of 5 holds either
		// way.
		if (this.rollSkillResult() >= 0 && this.classId == 0) {damage = this.getBaseAttack();}
		if (damage < 5) {damage = 5;}
		
		int scaled = damage * 90 / 100 + Entity.randomInt(5);
		// element advantage: +25% or -25%
		if ((this.element + 2) % 5 == defender.element) {
			scaled += scaled * 25 / 100;
		} else if ((this.element + 3) % 5 == defender.element) {
			scaled -= scaled * 25 / 100;
		}

		if (scaled <= 0) {
			scaled = 1;
		}

		scaled = scaled * percent / 100;
		if (scaled <= 0) {
			scaled = 1;
		}

		boolean criticalHit = isCritical();
		boolean miss = isMiss(defender);
		if (skillType != 0) {
			miss = false;
		}

		if (miss) {
			result.type = 1;
			result.damage = 0;
		} else if (criticalHit) {
			result.type = 2;
			result.damage = (short) (scaled << 1);
		} else {
			result.type = 0;
			result.damage = (short) scaled;
		}

		result.effect = this.rollSkillResult();
		return result;
	}

	/**
	 * Matches by exact name; "hp" sets both hp and maxHp, and any other name is ignored.
	 */
	public final void applyStat(NamedValue value) {
		if (value.name.equals("hp")) {maxHp = hp = value.value;}
		if (value.name.equals("mp")) {maxMana = value.value;}
		if (value.name.equals("bp")) {bodyPoints = (short) value.value;}
		if (value.name.equals("sp")) {spellPoints = (short) value.value;}
	}

	/**
	 * A positive slot value adds that slot's effect with its timer if missing, and zero or less
	 * removes it; slots must not be longer than statIds.
	 */
	public final void updateSlots(byte[] slots, short[] timers) {
		for (int index = 0; index < slots.length; ++index) {			
			if (slots[index] <= 0) {
				if (hasEffect(statIds[index])) {
					removeEffect(statIds[index]);
				}
			} else if (!hasEffect(statIds[index])) {
				Effect effect = new Effect(this.posX, this.posY, statIds[index]);
				effect.setDuration(timers[index]);
				this.effectSprites.addElement(effect);
			}
		}

	}

	/**
	 * Position and target are set equal, so the character does not start walking. The slot arrays
	 * are assigned from stats, not copied, and updateSlots then builds the effects from them.
	 */
	public final void loadFromData(CharStats stats) {
		this.mountLayer = stats.mountLayer;
		this.posX = this.targetX = stats.x;
		this.posY = this.targetY = stats.y;
		this.name = stats.name;
		this.maxHp = this.hp = stats.hp;
		this.speed = stats.speed;
		this.classId = stats.classId;
		this.rank = rankBonus[this.classId];
		this.maxMana = stats.maxMana;
		this.reputation = stats.reputation;
		this.slotIds = stats.slotIds;
		this.slotTimers = stats.slotTimers;
		this.updateSlots(this.slotIds, this.slotTimers);
		this.badgeCount = stats.badgeCount;
		if (this.badgeCount > 0) {
			this.hasBonus = true;
		}

		this.badge = stats.badge;
		this.defense = stats.defense;
		this.level = stats.level;
		this.element = (byte) stats.element;
		if (this.hp <= 0) {
			this.state = 3;
		}

	}

	/**
	 * Only the first row with a matching id counts; the result is true only when the count grew,
	 * and progressText becomes, for example, "3/5".
	 */
	public final boolean addKillProgress(int id) {//kill
		if (this.questTable != null && this.questActive && this.questType == 0) {
			for (int i = 0; i < this.questTable.length; i++) {
				if (id == this.questTable[i][0]) {
					if (this.questTable[i][2] < this.questTable[i][1]) {
						this.questTable[i][2]++;
						this.progressText = new StringBuffer(String.valueOf(this.questTable[i][2])).append("/").append(this.questTable[i][1]).toString();
						return true;
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	public final boolean addCollectProgress(int id) {//collect
		if (this.questTable != null && this.questActive && this.questType == 2) {
			for (int i = 0; i < this.questTable.length; i++) {
				if (id == this.questTable[i][2]) {
					if (this.questTable[i][3] < this.questTable[i][1]) {
						this.questTable[i][3]++;
						this.progressText = new StringBuffer(String.valueOf(this.questTable[i][3])).append("/").append(this.questTable[i][1]).toString();
						return true;
					}
					return false;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns the durability of the first equipped item whose type is above 2, or 0 when there is
	 * none.
	 */
	public final int getEquipDurability() {
		for (int i = 0; i < this.equipment.size(); i++) {
			InventoryItem slot = (InventoryItem) this.equipment.elementAt(i);
			if (slot.template.type > 2) {
				return slot.durability;
			}
		}
		return 0;
	}

	/**
	 * Each stat is divided by 10 before summing, so fractions are lost per item; example: stats 25
	 * and 37 give 2 + 3 = 5.
	 */
	public final int getStatTotal(int kind) {
		int wornTotal = 0;
		int weaponTotal = 0;
		for (int i = 0; i < this.equipment.size(); i++) {
			InventoryItem slot = (InventoryItem) this.equipment.elementAt(i);
			if (slot.template.type >= 3) {
				weaponTotal += slot.template.stat / 10;
			} else {
				wornTotal += slot.template.stat / 10;
			}
		}
		
		int total;
		if (kind == 0) {
			total = wornTotal;
		} else if (kind == 1) {
			total = weaponTotal;
		} else {
			total = wornTotal + weaponTotal;
		}
		return total;
	}
	
	/**
	 * Each call takes one tick from every weapon-type item, and one durability point each time the
	 * ticks reach a multiple of 10; example: going from 21 ticks down to 20 costs one point.
	 */
	public final void decayDurabilityHigh() {
		for (int i = 0; i < this.equipment.size(); i++) {
			InventoryItem slot = (InventoryItem) this.equipment.elementAt(i);
			if (slot.template.type >= 3 && slot.durabilityTicks > 0) {
				slot.durabilityTicks--;
				if (slot.durabilityTicks % 10 == 0) {
					slot.durability--;
				}
			}
		}
	}

	public final void decayDurabilityLow() {
		for (int i = 0; i < this.equipment.size(); i++) {
			InventoryItem slot = (InventoryItem) this.equipment.elementAt(i);
			if (slot.template.type < 3 && slot.durabilityTicks > 0) {
				slot.durabilityTicks--;
				if (slot.durabilityTicks % 10 == 0) {
					slot.durability--;
				}
			}
		}
	}
	
	public final int levelPercent() {
		return statusValue;
	}

	public final int skillCount() {
		return skillLevels == null ? 0 : skillLevels.length;
	}

	/**
	 * The lines under a skill's name in the skill tab: what it does at its level, the highest
	 * level, the level needed for the next one and its cooldown.
	 */
	public final String[] skillDescription(int index) {
		// next is capped at 9, so the requirements lookup stays in 0 to 9 even at the last level.
		int level = skillLevels[index];
		int next = level + 1 < 10 ? level + 1 : 9;
		String text = "Hiệu quả: " + SkillTable.getDamagePercent(index, level, classId) + "%"
				+ "\nCấp tối đa: " + SkillTable.maxLevels[classId][index]
				+ "\nCần cấp: " + SkillTable.requirements[classId][index][next]
				+ "\nHồi chiêu: " + SkillTable.getCooldown(index, classId, level) + " ms";
		return TextRenderer.textFont.wrap(text, 128);
	}

	/** critical is the chance in percent. */
	public final boolean isCritical() {
		return Entity.randomInt(100) < critical;
	}

	/** 10% against an equal level, 2% more for each level the defender is above, less 1% for each 10 accuracy. */
	public final boolean isMiss(Entity defender) {
		// Example: a defender 3 levels higher and accuracy 25 give 10 + 6 - 2 = 14, a 14% chance.
		int chance = 10 + (defender.level - level) * 2 - accuracy / 10;
		return Entity.randomInt(100) < chance;
	}

	/**
	 * After this, initStatics must run again before creating a Config: baseSpeed 0 gives a zero
	 * walk step and slotCount 0 gives empty attribute arrays.
	 */
	public static void clearStatics() {
		slotCount = 0;
		flagImage=null;
		lightImage=null;
		unlockLevel=0;
		expOptions=null;
		baseSpeed=0;
		idleFrames=null;
		walkFrames=null;
		rankBonus=null;
		statIds=null;
	}
}
