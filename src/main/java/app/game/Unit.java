/*
 * Models one game actor as a Sprite. The int constructor reads its stats and file names from the
 * shared DataTable, loads its images and script labels, and rescales stats when offsetX is 1. Each
 * frame the caller runs update(), which gates on canUpdate() and sends attacks through
 * tryMeleeAttack or tryAreaAttack into the target's applyHit. It then drives a hit-reaction state
 * machine keyed on reactionState, followed by arcs, waking, paths, regeneration, zones and stuns.
 * draw() and drawInfo() render the unit, and drawEffects ticks the RecordEntry statuses in
 * hitEffects. Units share state through GameCanvas statics and through linkedUnit, which ties a
 * holder to the unit it holds; loadTable must run before any Unit(int) is built.
 */
package app.game;

import com.tencent.tmgp.lxwxgamemain.GameSound;
import com.tencent.tmgp.lxwxgamemain.GameMain;
import app.game.ui.GraphicsCanvas;
import app.game.ui.Image;

import java.util.Vector;

public final class Unit extends Sprite {
	int castTimer;
	int inputDelay;
	int status;
	int unlocked;
	int exp;
	int coins;
	int range;
	int cost;
	int level;
	// constructors
	public Unit () {
		super();
		// No table row is read here, so stats keep their field defaults; lastAction is set to a
		// value other than 0 so every lastAction == 0 branch takes its other path.
		lastAction = 9990;
	}

	/**
	 * Needs the static table from loadTable, because loadFromData dereferences it first. The order
	 * below matters: stats are loaded before scaling, labels before playSounds, and images before
	 * setAction.
	 */
	public Unit (int actorId) {
		loadFromData(actorId);

		// Both paths come from the table's dataPath column: a dataPath of "hero" gives spriteKey
		// "/hero.png" and spriteSheetPath "/hero.act".
		StringBuffer pngPath = new StringBuffer();
		StringBuffer actPath = new StringBuffer();
		pngPath.append("/").append(dataPath).append(".png");
		actPath.append("/").append(dataPath).append(".act");
		spriteKey = pngPath.toString();
		spriteSheetPath = actPath.toString();

		spawnDelay = 30;

		// enemies scale their base stats with the current level
		if (offsetX == 1) {
			// A levelScale of zero or less falls back to 1, so the multipliers below never become
			// zero or negative. Each stat is recomputed from the base* copy set in loadFromData
			// rather than from its current value, so scaling does not compound.
			int scale = GameCanvas.levelScale;
			if (scale <= 0) scale = 1;
			attack    = GameCanvas.percentOf(GameCanvas.dropRate * scale, baseAttack);
			defense   = GameCanvas.percentOf(GameCanvas.mapHeight * scale, baseDefense);
			bonusStat = GameCanvas.percentOf(GameCanvas.mapMinX * scale, baseBonusStat);
			hp = hpMax = GameCanvas.percentOf(scale * GameCanvas.mapMaxX, baseHp);
			GameCanvas.enemyCount++;
			GameCanvas.areaCleared = false;
			speed += GameCanvas.enemySpeedBonus;
		}
		// Taken after the speed bonus, so when update later restores baseSpeed the bonus is kept.
		// Resetting hpMax and mpMax to the current values starts the unit full.
		baseSpeed = speed;
		mpMax = mp;
		hpMax = hp;

		// A script name of "-" or empty means no script; otherwise labels come from scriptDir +
		// "/" + name + ".ms", so "walk" becomes scriptDir/walk.ms.
		if (!scriptName.equals("-") && scriptName.length() > 0) {
			labels = GameCanvas.findCachedArray(
				new StringBuffer().append(new StringBuilder(String.valueOf(GameCanvas.scriptDir)).append("/").toString())
				.append(scriptName)
				.append(".ms")
				.toString()
			);
		}

		// Must follow the labels lookup because playSounds scans labels; it does nothing unless
		// GameCanvas.state is 5.
		playSounds();

		// Only a unit with lastAction 0 loads with mode 1. When loadImagesFlag is set, it also
		// keeps a copy of its images in extraImages, which draw uses for the afterimage trail.
		if (lastAction == 0) {
			load(spriteKey, spriteSheetPath, 1);
			if (loadImagesFlag) extraImages = ImageEffects.copyImages(images);
		} else {
			load(spriteKey, spriteSheetPath, 0);
		}
		// Starts the script at action 0, and only after the images are loaded.
		if (!scriptName.equals("-") && scriptName.length() > 0) {
			setAction(0, false);
		}
	}

	// fields
	static DataTable table;
	/**
	 * Scratch box shared by every Unit. Each attack routine overwrites it before use, so it
	 * carries nothing from one call to the next.
	 */
	static Rect hitRect;
	/**
	 * Overlay sprite that drawEffects draws for statuses with overlayAnim above 0; nothing is
	 * drawn while it is null.
	 */
	static Sprite damageSprite;
	/**
	 * Read only by the int constructor, so a change affects only units built afterwards.
	 */
	public static boolean loadImagesFlag = true;

	int shotTimer;
	int idleTimer;
	String caption;
	int velocityX;
	int velocityY;
	int stunTimer;
	int stunAnim;
	byte regenHp;
	byte regenMp;
	byte restY;
	int invulnTimer;
	int xp;
	byte drainDelay;
	int auxValue;
	int targetIdx;
	int auxTimer;
	int animTick;
	/**
	 * The unit this one holds. update and linkUnit place it at holdOffsetX/Y/Z from this unit, and
	 * applyHit, resetAll and resetSoft release it, making it fall if it is airborne.
	 */
	Unit linkedUnit;
	Unit partner;
	MenuView menuView;
	/**
	 * Afterimage history appended by draw; each entry is an int[5] of posX, posY, yOffset, frame
	 * index and flip flag.
	 */
	Vector effectTrail;
	/**
	 * Waypoints stored as int[] {x, y}. update follows them in order through moveToward and clears
	 * the list once the last one is reached.
	 */
	Vector pathPoints;
	/**
	 * RecordEntry statuses, created lazily by addEffect. There is at most one entry per id,
	 * because addEffect refreshes an existing id instead of adding another.
	 */
	Vector hitEffects;
	byte auxFlag;
	int attackChance;
	int attackBonus;
	int category;
	String scriptName;
	byte comboCount;
	byte stepCount;
	byte recoilCount;
	byte hitStopTimer;
	byte flashCount;
	byte facing;
	boolean keepMomentum;
	int pushX;
	int pushY;
	byte moveCount;
	boolean guard;
	boolean auxSwitch;
	int auxCounter;
	int bounceTargetX;
	int bounceTargetY;
	int shakeIdx;
	int shakeCount;
	int landingTick;
	int yOffset;
	int jitterX;
	int riseSpeed;
	int sinkSpeed;
	/**
	 * The state that reactionState 2 switches to once the hit flash ends; clampFrame sets it to -1
	 * whenever reactionState is 0.
	 */
	byte pendingState;
	/**
	 * Selects the case in update's reaction switch for offsetX 0 and 1. 0 idles, 1 walks, and
	 * applyHit sets it from the hitting source's subKind.
	 */
	byte reactionState;
	byte nextDir;
	byte resumeDir;
	boolean dead;
	boolean blockFlag;
	boolean trailOn;
	boolean pinned;
	boolean pending;
	boolean quickRecover;
	boolean launchImmune;
	boolean stopped;
	boolean pushImmune;
	int trailTimer;
	String name;
	String dataPath;
	GearState effect;
	int specialCharge;
	String speechText;
	int speechLength;
	StyledText speechBox;
	/**
	 * Set to 3 by each hit and ticked down by countdown. While it is above 0, canTarget only lets
	 * through an effect in a non-zero mode whose id differs from targetIdx.
	 */
	int hitImmunity;
	boolean attacking;
	int blinkTimer;
	/**
	 * Optional trigger box relative to posX/posY. While triggerWidth + triggerHeight is 0, update
	 * uses a square of triggerRange around the unit instead.
	 */
	public short triggerX;
	public short triggerY;
	public short triggerWidth;
	public short triggerHeight;
	public int triggerCooldown;
	public int triggerDelay;
	boolean grabbed;
	boolean holding;
	boolean chain;
	boolean smoothFollow;
	int holdAnim;
	int holdOffsetX;
	int holdOffsetY;
	int holdOffsetZ;
	int bounceTick;
	int hitTimer;
	int auxTick;
	int fallSpeed;
	boolean effectFlag;
	int hitCooldown;
	boolean hasRecoverState;
	Image portrait;
	int baseHp;
	int baseMp;
	int baseAttack;
	int baseDefense;
	int baseBonusStat;
	boolean zoneActive;
	int zoneKind;
	int zoneX;
	int zoneY;
	int zoneStep;
	int zoneReverse;
	int zoneHalfWidth;
	int zoneHalfHeight;
	int zoneAxis;
	int bounceRise;
	int bounceSpeed;
	public boolean engageWait;
	public boolean engageHold;
	int pathIndex;
	int lastX;
	int lastY;
	int stuckCount;
	boolean pathAnyState;
	int linkId = -1;
	int groupId = -1;
	int comboStep = 1;
	int bodyWidth = 16;
	int bodyHeight = 50;
	int sightRange = 20;
	int sightStep = 5;
	int alertRange = 40;
	byte animDelay = 8;
	byte blinkRate = 10;
	byte blinkLength = 10;
	byte idleFrames = 6;
	byte resumeKind = -1;
	boolean visible = true;
	int auxIndex = -1;
	byte hitStopSpeed = 1;
	byte hitStopMode = 5;
	int shakeRange = 2;
	int hitInterval = 5;
	int sightWidth = 200;
	/**
	 * Initialised once from sightWidth, giving 400 with the default of 200. Java runs field
	 * initialisers in textual order, so sightWidth must stay declared above; later changes to
	 * sightWidth do not update this value.
	 */
	int sightHeight = sightWidth * 2;
	/**
	 * Exclusive vertical gap limit used by canTarget: with 20, a posY difference of 19 can be hit
	 * and 20 cannot.
	 */
	int hitDepth = 20;
	boolean hittable = true;
	public int triggerRange = 20;
	boolean shadowVisible = true;
	boolean slowable = true;
	String spriteKey;
	String spriteSheetPath;
	byte spawnDelay;
	int attack;
	int defense;
	int bonusStat;
	int hpMax;
	int hp;
	int speed;
	int baseSpeed;
	int mp;
	int mpMax;
	boolean suspended;
	int stepSizeFlag;
	int moveX;
	int moveY;
	int stateIndexLimit;
	int hitCooldownMax;
	int lastStepB;
	int targetX;
	int targetY;
	int lastTargetY;
	int stepSizeOffset;
	byte sourceId;
	int unitIndex;
	int id;
	short index;
	int remaining;
	int state;

	// instance methods

	private boolean isPinned() {
		// Pinned units skip the resets and knockback setup in applyHit; either pushImmune or
		// status 7 makes a unit pinned.
		return pushImmune || hasEffect(7);
	}

	/**
	 * Applies the current pushX/pushY displacement. With lastAction below 3, a vertical facing
	 * becomes 2 or 3 from mirrored and a negative pushX flips it, but only a unit with lastAction
	 * 0 actually moves, through movePlayer. Other units change posX/originX and posY/originY
	 * directly once canMove and insideMap both allow the step.
	 */
	private void faceDirection(byte facing) {
		int dirY;
		if (lastAction < 3) {
			if ((facing == 0 || facing == 1) && mirrored == 0) facing = 2;
			if ((facing == 0 || facing == 1) && mirrored == 1) facing = 3;
			if (pushX < 0) {
				if (facing == 2)
					facing = 3;
				else if (facing == 3) facing = 2;
			}
			// speed holds |pushX| (and then pushY) only around the movePlayer calls and is
			// restored afterwards, so later steps use the unit's walking speed again.
			int savedSpeed = speed;
			speed = GameCanvas.abs(pushX);
			if (lastAction == 0 && speed != 0) {
				GameBridge.canvas.movePlayer(this, facing, true);
				if (pushY != 0) {
					speed = pushY;
					int dir = pushY < 0 ? 0 : 1;
					GameBridge.canvas.movePlayer(this, dir, true);
				}
			}
			speed = savedSpeed;
		} else {
			// A horizontal push applies only when pushX is positive; facing 2 adds to posX and
			// facing 3 subtracts from it.
			if (pushX > 0 && GameCanvas.canMove(this, facing, pushX)) {
				if (insideMap(facing, pushX)) {
					switch(facing) {
						case 2:
							posX += pushX;
							originX += pushX;
							break;
						case 3:
							posX -= pushX;
							originX -= pushX;
							break;
						default:
					}
				}
			}
			if (pushY != 0) {
				if (pushY >= 0) dirY = 1;
				else			dirY = 0;
				// canMove receives the reversed direction because its up/down numbering is the
				// opposite of insideMap's.
				if (GameCanvas.canMove(this, reverseDir(dirY), pushY)) {
					if (insideMap(dirY, pushY)) {
						switch(dirY) {
							case 1:
								posY += pushY;
								originY += pushY;
								break;
							default:
								posY -= pushY;
								originY -= pushY;
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * Both attack routines call this form, so their hits always pass true and may run the full
	 * reaction setup in the four-argument applyHit.
	 */
	private void applyHit(GearState source, Point hitPoint, Unit attacker){
		applyHit(source, hitPoint, attacker, true);
	}

	/**
	 * Must be called before any Unit(int). The table is shared by every unit and also by
	 * playSounds' lookups for command 3.
	 */
	public static void loadTable(String text) {
		table = new DataTable(text);
	}

	/**
	 * A target qualifies only when every check passes. It must be within hitDepth vertically, not
	 * a blocked offsetX 1 unit, past its hitCooldown, and not immune to this effect. It must also
	 * lack status 12, be visible and hittable, have attacks enabled globally, hold no one, not be
	 * pending, and have offsetX 0, 1, 2, 3 or 10.
	 */
	private boolean canTarget(Unit target) {
		boolean flag = false;
		if (Math.abs(target.posY - posY) < hitDepth && (!target.blockFlag || target.offsetX != 1) && target.hitCooldown <= 0
				&& (target.hitImmunity <= 0 || effect == null || effect.mode != 0 && target.targetIdx != effect.id)
				&& !target.hasEffect(12) && target.isActive() && target.hittable && !GameCanvas.attacksDisabled
				&& !target.holding && !target.pending) {
			switch(target.offsetX) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 10:
					flag = true;
				default:
					break;
			}
		}
		return flag;
	}

	private void shakeStep(boolean animate) {
		// One frame of a launch arc in yOffset, where negative is up. With shakeIdx 4 and
		// shakeRange 2 from yOffset 0, the trace is -4, -6, then falling -5, -3, +1. The +1 ends
		// the arc: yOffset returns to 0, shakeIdx is restored to 4 and the unit moves to
		// reactionState 5. A shakeIdx of 0 or less also ends the arc at once.
		if (shakeCount < shakeRange) {
			if (animate) setAnimation(4);
			yOffset -= shakeIdx;
			if (shakeIdx > 1) shakeIdx /= 2;
		} else {
			if (animate) setAnimation(5);
			yOffset += shakeIdx;
			shakeIdx *= 2;
		}
		shakeCount++;
		if (yOffset >= 0 || shakeIdx <= 0)	{
			effectFlag = false;
			yOffset = 0;
			landingTick = 0;
			shakeIdx = 4;
			reactionState = 5;
		}
	}

	/**
	 * Runs once per draw while GameCanvas.state is 2, so status timers count draw calls. Each
	 * status may show an overlay, sets tint and opacity, applies its kind's effect, counts down,
	 * and is removed at 0. Later statuses in the list overwrite an earlier one's tint and opacity.
	 */
	private void drawEffects(GraphicsCanvas graphics, int x, int y) {
		if (hitEffects != null) {
			for (int i1 = 0; i1 < hitEffects.size(); i1++) {
				RecordEntry status = (RecordEntry)hitEffects.elementAt(i1);

				// overlayAnchor 0 draws at the feet, 1 at bodyHeight above them, and 2 at half of
				// that.
				if (damageSprite != null && status.overlayAnim > 0) {
					int lift;
					switch (status.overlayAnchor) {
						case 0: lift = 0; break;
						case 1: lift = bodyHeight; break;
						case 2: lift = bodyHeight / 2; break;
						default: lift = 0; break;
					}

					if (damageSprite != null && damageSprite.indexes != null) {
						damageSprite.drawAnimation(graphics, x, yOffset + y - lift, status.overlayAnim);
					}
				}

				tintOverride = status.tint;
				opacity = status.opacity;
				switch(status.kind) {
					case 2:
					case 3:
					case 11:
						// damage over time
						if (status.remaining % status.interval == 0 && hp > status.damage) {
							// Damage over time for kinds 2, 3 and 11 lands only when remaining is
							// a multiple of interval and hp exceeds the damage, so it never brings
							// hp to 0. With interval 10, damage 5 and duration 30, hits land at
							// remaining 30, 20 and 10. interval must not be 0 for these kinds,
							// since % by zero throws ArithmeticException.
							hp -= status.damage;
							GameCanvas.spawnEffect(0, posX, posY, status.damage, 0, 0);
						}
						break;
					case  8:
					case 10:
						setAnimation(2);
						break;
					default:
						break;
				}

				// The icon shows only while remaining is within 10 of duration, rising one pixel
				// per tick and stacked by lineHeight per list position. For duration 60 it is
				// drawn at remaining 59 down to 51.
				status.remaining--;
				if (status.remaining > status.duration - 10) {
					GameCanvas.drawIcon(graphics, status.icon, x - GameCanvas.charWidth, GameCanvas.lineHeight * i1 + y - (status.duration - status.remaining));
				}
				if (status.remaining <= 0) {
					switch(status.kind) {
						// A kind 15 status clears specialCharge when it runs out.
						case 15: specialCharge = 0; break;
						default: break;
					}
					tintOverride = 0;
					opacity = 100;
					// i1 is stepped back so the entry that slides into this index is not skipped.
					hitEffects.removeElementAt(i1);
					i1--;
				}
			}
		}
	}

	/**
	 * Moves without a map-bounds check, and only if canMove allows it. 0 lowers posY, 1 raises it,
	 * 2 lowers posX and 3 raises it; reverseDir(i) names the same screen direction in canMove's
	 * numbering.
	 */
	private void moveBy(int i, int amount) {
		if (GameCanvas.canMove(this, reverseDir(i), amount)) {
			switch (i) {
				case 0: posY -= amount; originY -= amount; break;
				case 1: posY += amount; originY += amount; break;
				case 2: posX -= amount; originX -= amount; break;
				case 3: posX += amount; originX += amount; break;
			}
		}
	}

	/**
	 * Bounds are exclusive. An unknown direction counts as outside. Directions 0 and 1 are up and
	 * down, the reverse of canMove's; 2 and 3 are right and left, as in canMove.
	 */
	private boolean insideMap(int direction, int amount) {
		boolean ok = true;
		switch (direction) {
			case 0: if (posY - amount > 0) return ok; break;
			case 1: if (posY + amount < GameCanvas.mapPixelHeight) return ok; break;
			case 2: if (posX + amount < GameCanvas.mapPixelWidth) return ok; break;
			case 3: if (posX - amount > 0) return ok; break;
		}
		return false;
	}

	/**
	 * Moves by a horizontal amount and then by pushY. A negative amount swaps 2 and 3 and uses its
	 * size, so pushBack(2, -6) moves posX 6 to the left. A positive pushY raises posY and a
	 * negative one lowers it. The vertical step runs only when amount is non-zero, and each step
	 * needs both canMove and insideMap to agree.
	 */
	private void pushBack(int direction, int amount) {
		int dirY;

		if (amount != 0) {
			if (amount < 0) {
				switch (direction) {
					case 2:
						direction = 3;
						break;
					case 3:
						direction = 2;
						break;
				}
				amount = GameCanvas.abs(amount);
			}
			if (GameCanvas.canMove(this, direction, amount)) {
				if (insideMap(direction, amount)) {
					switch (direction) {
						case 2:
							posX += amount;
							originX += amount;
							break;
						case 3:
							posX -= amount;
							originX -= amount;
							break;
					}
				}
			}

			if (pushY != 0) {
				if (pushY > 0) dirY = 0;
				else		   dirY = 1;
				int amountY = GameCanvas.abs(pushY);
				if (GameCanvas.canMove(this, dirY, amountY)) {
					if (insideMap(reverseDir(dirY), amountY)) {
						switch (dirY) {
							case 0:
								posY += amountY;
								originY += amountY;
								break;
							case 1:
								posY -= amountY;
								originY -= amountY;
								break;
						}
					}
				}
			}
	   }
	}

	/**
	 * Ids outside 0..columnCount-1 are ignored, although the list is still created. A new id gets
	 * a RecordEntry with its default timing unless duration is non-zero. An id already present
	 * keeps its one entry and only has remaining and duration reset, and a zero duration leaves it
	 * untouched.
	 */
	private void addEffect(int effectId, int duration) {
		if (hitEffects == null) hitEffects = new Vector();
		if (effectId < 0 || effectId >= RecordEntry.table.columnCount) return;

		if (!hasEffect(effectId)) {
			RecordEntry status = new RecordEntry(effectId);
			if (duration != 0) {
				status.remaining = duration;
				status.duration = duration;
			}
			hitEffects.addElement(status);
		} else {
			for (int i1 = 0; i1 < hitEffects.size(); i1++) {
				RecordEntry status = (RecordEntry)hitEffects.elementAt(i1);
				if (status.id == effectId && duration != 0) {
					status.remaining = duration;
					status.duration = duration;
				}
			}
		}
	}

	/**
	 * Takes at most one step per axis toward (x, y) and returns true only when no axis needed a
	 * step, setting reactionState to 0 in that case. Vertically and to the left it stops within
	 * one step of the target, but it keeps moving right while posX is below x at all. With step 3
	 * and posY 100, a y of 102 needs no vertical step, while 104 moves down. Units with lastAction
	 * 0 go through movePlayer, whose up/down numbering is opposite to moveDir's.
	 */
	private boolean moveToward(int x, int y) {
		boolean finished = true;
		reactionState = 1;
		int step = moveStep();

		boolean movedDown = false;
		if (posY + step < y) {
			movedDown = true;
			if (lastAction == 0) {
				GameBridge.canvas.movePlayer(this, 0, false);
			} else {
				moveDir(1);
			}
		}
		boolean movedUp = false;
		if (posY - step > y) {
			movedUp = true;
			if (lastAction == 0) {
				GameBridge.canvas.movePlayer(this, 1, false);
			} else {
				moveDir(0);
			}
		}
		boolean movedRight = false;
		if (posX < x) {
			movedRight = true;
			if (lastAction == 0) {
				GameBridge.canvas.movePlayer(this, 2, false);
				setFace(2);
			} else {
				moveDir(3);
			}
		}
		boolean movedLeft = false;
		if (posX - step > x) {
			movedLeft = true;
			if (lastAction == 0) {
				GameBridge.canvas.movePlayer(this, 3, false);
				setFace(3);
			} else {
				moveDir(2);
			}
		}
		// Units other than lastAction 0 end up facing GameCanvas.player rather than the direction
		// they moved.
		if (lastAction != 0) {
			if (posX < GameCanvas.player.posX) setFace(2);
			else							   setFace(3);
		}
		if (!movedRight && !movedLeft && !movedUp && !movedDown) reactionState = 0;
		else													finished = false;
		return finished;
	}

	/**
	 * Takes one moveStep in moveBy's direction numbering.
	 */
	private void moveDir(int direction) {
		moveBy(direction, moveStep());
	}

	/**
	 * Values other than 0 to 3 pass through unchanged, so -1 stays -1.
	 */
	private static byte reverseDir(int i) {
		byte dir = 0;
		switch (i) {
		case 0: dir = 1; break;
		case 1: dir = 0; break;
		case 2: dir = 3; break;
		case 3: dir = 2; break;
		default: dir = (byte)i;
		}
		return dir;
	}

	/**
	 * Linear search by id; with no list it returns false.
	 */
	private boolean hasEffect(int effectId) {
		boolean has = false;
		if (hitEffects != null) {
			for (int i = 0; i < hitEffects.size(); i++) {
				RecordEntry status = (RecordEntry)hitEffects.elementAt(i);
				if (status.id == effectId) return true;
			}
		} else {
			return has;
		}
		return has;
	}

	/**
	 * Tests only the unit at index 0 of GameCanvas.actors, while the gate reads
	 * GameCanvas.player's hp and blockFlag. Both boxes are moved into screen coordinates using
	 * posX/posY, the camera and yOffset, and a non-null overlap point triggers applyHit. A grabbed
	 * unit cannot land this attack.
	 */
	private boolean tryMeleeAttack() {
		boolean flag = false;
		if (GameCanvas.player != null && GameCanvas.player.hp > 0 && !GameCanvas.player.blockFlag) {
			hitRect = null;

			Rect box = getCollisionBox();
			if (box != null) {
				hitRect = box;
			}

			if (hitRect != null) {
				Unit target = (Unit)GameCanvas.actors.elementAt(0);
				Rect targetBox = target.getBoundingBox();
				if (!canTarget(target) || grabbed) {
					return false;
				}
				if (targetBox != null) {
					int x1 = hitRect.x + posX + GameCanvas.cameraX;
					int y1 = hitRect.y + posY + GameCanvas.cameraY + yOffset;
					short w1 = hitRect.width;
					short h1 = hitRect.height;
					Point hitPoint = GameCanvas.overlapArea(targetBox.x + target.posX + GameCanvas.cameraX,
							targetBox.y + target.posY + GameCanvas.cameraY + target.yOffset,
							targetBox.width, targetBox.height, x1, y1, w1, h1);
					if (hitPoint != null) {
						// A hit resets idleTimer, which keeps an offsetX 10 unit from expiring in
						// countdown; pinned units do not get this reset.
						if (!pinned) idleTimer = 0;
						target.applyHit(effect, hitPoint, this);
						return true;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Skips index 0, any sprite with non-zero tintFlag and any sprite sharing this unit's
	 * lastAction; a target must also be on screen and pass canTarget. Returns whether anything was
	 * hit, and plays hit feedback once for the whole sweep however many targets were struck.
	 */
	private boolean tryAreaAttack() {
		boolean flag = true;
		hitRect = null;
		Rect box = getCollisionBox();
		if (box != null) {
			hitRect = box;
		}
		if (hitRect != null) {
			boolean hit = false;
			for (int i = 0; i < GameCanvas.actors.size(); i++) {
				Sprite sprite = (Sprite)GameCanvas.actors.elementAt(i);
				if (i != 0 && sprite.tintFlag == 0 && sprite.lastAction != lastAction) {
					Unit target = (Unit)sprite;
					if (GameCanvas.isOnScreen(target) && canTarget(target)) {
						Rect targetBox = target.getBoundingBox();
						if (targetBox != null) {
							Point hitPoint = GameCanvas.overlapArea(hitRect.x + posX + GameCanvas.cameraX,
									hitRect.y + posY + GameCanvas.cameraY + yOffset, hitRect.width, hitRect.height,
									targetBox.x + target.posX + GameCanvas.cameraX,
									targetBox.y + target.posY + GameCanvas.cameraY + target.yOffset,
									targetBox.width, targetBox.height);
							if (hitPoint != null) {
								if (!pinned) {
									idleTimer = 0;
									if (target.offsetX == 10) {
										GameCanvas.frameLimit++;
									}
								}
								GameCanvas.lastHitTarget = target;
								target.applyHit(effect, hitPoint, this);
								// The buff procs with a lastBuffChance percent chance and uses the
								// effect's default duration.
								if (Gear.lastBuffChance > 0 && GameMain.getRandom(0, 100) < Gear.lastBuffChance) {
									int buffId = Gear.lastBuffId;
									target.addEffect(buffId, 0);
								}

								// a grabbing attack stops at the first target
								if (effect != null && effect.grabs) return flag;
								// Reached only for non-grabbing hits; the grab return above keeps
								// flag true but skips playHitFeedback.
								hit = true;
							}
						}
					}
				}
			}
			flag = hit;
		} else {
			flag = false;
		}
		if (flag) GameCanvas.playHitFeedback();
		return flag;
	}

	/**
	 * Only a living unit is reset, so a unit at hp 0 keeps its push and counters. forcedTransform
	 * survives while chain is set.
	 */
	private void resetMove() {
		if (hp > 0) {
			if (lastAction == 0) GameCanvas.comboTimer = 0;
			if (!chain) forcedTransform = 0;
			attacking = zoneActive = effectFlag = false;
			bounceTargetX = 0;
			bounceTargetY = 0;
			pushX = 0;
			pushY = 0;
			moveCount = 0;
			recoilCount = 0;
			flashCount = 0;
			shakeCount = 0;
		}
	}

	/**
	 * Visibility doubles as the active flag that canTarget and draw check.
	 */
	private boolean isActive() {
		return visible;
	}

	/**
	 * In GameCanvas.state 2, a dialog, a dialog timer or suspended stops the unit. An offsetX 12
	 * unit then runs regardless of menus and statuses, and any open MenuView stops everything
	 * else. In every other case, a status with freezes 1 stops the unit.
	 */
	private boolean canUpdate() {
		boolean flag = false;
		if (GameCanvas.state == 2) {
			if (GameCanvas.dialogActive || GameCanvas.dialogTimer > 0 || suspended) {
				return flag;
			} else if (offsetX == 12) {
				return true;
			}
			if (MenuView.views.size() > 0) return flag;
		}

		if (hitEffects != null) {
			for (int i = 0; i < hitEffects.size(); i++) {
				RecordEntry status = (RecordEntry)hitEffects.elementAt(i);
				if (status.freezes == 1) return flag;
			}
			return true;
		}
		return true;
	}

	/**
	 * kind -1 only switches the zone off. A halfWidth of 0 or less becomes 100, and a halfHeight
	 * of 0 copies halfWidth, so (1, 200, 150, 3, 0, 0, 0, 0) gives a 200 by 200 box centred on
	 * (200, 150). As update reads it, axis 0 acts on both axes, 1 on x only and 2 on y only.
	 */
	public final void setHomeTarget(int kind, int centerX, int centerY, int step, int reverse, int halfWidth, int axis, int halfHeight) {
		if (kind == -1) {
			zoneActive = false;
			return;
		}
		zoneKind = kind;
		zoneX = centerX;
		zoneY = centerY;
		zoneStep = step;
		zoneReverse = reverse;
		zoneActive = true;
		zoneHalfWidth = halfWidth;
		if (zoneHalfWidth <= 0) zoneHalfWidth = 100;
		if (halfHeight == 0) zoneHalfHeight = zoneHalfWidth;
		else zoneHalfHeight = halfHeight;
		zoneAxis = axis;
	}

	/**
	 * Requires linkedUnit to be set already, since it is dereferenced first. With clampToGap, a dx
	 * larger than the current horizontal gap becomes half the gap: gap 30 and dx 50 give 25. The
	 * held unit gets the opposite mirroring unless side overrides it (1 mirrored, other positive
	 * values unmirrored), and it is placed at once instead of waiting for update.
	 */
	public final void linkUnit(int anim, int dx, int dy, int dz, int amount, boolean clampToGap, int side, boolean replaceMove) {
		linkedUnit.chain = true;
		if (clampToGap) {
			int currentGap = GameCanvas.abs(linkedUnit.posX - posX);
			if (dx > currentGap) dx = (currentGap / 2);
		}
		holdOffsetX = dx;
		if (mirrored == 1) holdOffsetX = -dx;
		linkedUnit.mirrored = (byte)facingSign();
		holding = true;

		smoothFollow = replaceMove;
		holdAnim = anim;

		holdOffsetY = dy;
		holdOffsetZ = dz;

		linkedUnit.forcedTransform = amount;
		if (side > 0) {
			if (side == 1) linkedUnit.mirrored = 1;
			else		   linkedUnit.mirrored = 0;
		}
		if (holding && linkedUnit != null) {
			linkedUnit.setAnimation(holdAnim);
			if (linkedUnit.lastAction == 0) {
				int gx = linkedUnit.posX;
				int gy = linkedUnit.posY;
				linkedUnit.posX = posX + holdOffsetX;
				linkedUnit.posY = posY + holdOffsetY;
				GameBridge.canvas.followTo(linkedUnit.posX, linkedUnit.posY, gx, gy, replaceMove);
			} else {
				linkedUnit.posX = posX + holdOffsetX;
				linkedUnit.posY = posY + holdOffsetY;
			}
			linkedUnit.yOffset = yOffset + holdOffsetZ;
		}
	}

	/**
	 * The arc runs at the end of update while effectFlag is set: yOffset rises for bounceRise
	 * ticks with the speed halving, then falls with the speed doubling. Speed 8 and rise 2 give
	 * -8, -12, -10, -6, +2, which lands. When both targets are non-zero the unit also walks toward
	 * them, and without keepMomentum the push is cleared on landing.
	 */
	public final void setBounce(int speed, int rise, int targetX, int targetY, boolean keepMomentum) {
		bounceSpeed = speed;
		bounceRise = rise;

		bounceTargetX = targetX;
		bounceTargetY = targetY;

		bounceTick = 0;
		effectFlag = true;
		this.keepMomentum = keepMomentum;
	}

	/**
	 * Starts an attack animation with a fresh GearState in mode 1, which canTarget lets past
	 * immunity left by a different effect id. A frameTo below 0 loops on the last frame. For
	 * comboGain and stunGain, a positive value overrides, -1 zeroes and 0 keeps the GearState
	 * value. A damagePercent above 0 rescales damage with percentOf, below 0 zeroes it, and 0
	 * keeps it.
	 */
	public final void setEngage(int state, int frameTo, int effectType, boolean hold, boolean wait, int effectParam, int comboGain, int stunGain, int damagePercent, String effectName) {

		setAnimation(state);

		attacking = true;
		if (frameTo < 0) loopFrame = frameTotal - 1;
		else			 loopFrame = frameTo;
		effect = new GearState(effectType, this, effectParam);
		effect.name = effectName;
		effect.mode = 1;
		if (comboGain > 0) {
			effect.comboGain = (byte)comboGain;
		} else if (comboGain == -1) {
			effect.comboGain = 0;
		}

		if (stunGain > 0) {
			effect.stunGain = (byte)stunGain;
		} else if (stunGain == -1) {
			effect.stunGain = 0;
		}
		if (damagePercent > 0) {
			effect.damage = GameCanvas.percentOf(effect.damage, damagePercent);
		}
		if (damagePercent < 0) {
			effect.damage = 0;
		}
		cycleFrame = 0;
		engageWait = wait;
		engageHold = hold;
	}

	/**
	 * Units with offsetX 0, 1 or 10 are drawn whenever images exist; the rest are hidden while
	 * overlayTimer is above 0. Shadow, trail and frame need the unit to be visible, but
	 * drawEffects still runs in GameCanvas.state 2.
	 */
	@Override
	public final void draw(GraphicsCanvas graphics) {
		if (images != null && (offsetX == 1 || offsetX == 0 || offsetX == 10 || GameCanvas.overlayTimer <= 0)) {
			int x = screenX();
			int y = screenY();

			if (isActive()) {
				if ((offsetX != 2 && offsetX != 10 || shadowVisible) && GameCanvas.shadowImage != null) {
					graphics.drawImage(GameCanvas.shadowImage, x - GameCanvas.shadowImage.getWidth() / 2, y - GameCanvas.shadowImage.getHeight() / 2);
				}

				int frame = frameIndex;
				// afterimage trail
				if ((trailOn || trailTimer > 0) && canUpdate()) {
					if (trailTimer > 0) trailTimer--;

					// Trail entries keep world coordinates and add the camera at draw time, so
					// they stay in place as the view scrolls. The current frame is appended, all
					// entries are drawn oldest first, and the oldest is dropped once the size
					// reaches maxTrailLength. With a limit of 5, four entries are kept between
					// frames and five are drawn.
					int flip = mirrored == 1 ? 2 : 0;
					int[] trail = { posX, posY, yOffset, frame, flip };
					if (effectTrail == null) {
						effectTrail = new Vector();
					}
					effectTrail.addElement(trail);
					if (effectTrail.size() > 0) {
						for (int i1 = 0; i1 < effectTrail.size(); i1++) {
							int[] entry = (int[])effectTrail.elementAt(i1);
							int trailX = entry[0];
							int trailY = entry[1];
							int trailZ = entry[2];
							int trailFrame = entry[3];
							int trailFlip = entry[4];

							if (extraImages != null) {
								drawFrameAt(graphics, trailX + GameCanvas.cameraX, trailY + trailZ + GameCanvas.cameraY, trailFrame, extraImages, trailFlip);
							} else {
								drawFrameAt(graphics, trailX + GameCanvas.cameraX, trailY + trailZ + GameCanvas.cameraY, trailFrame, images, trailFlip);
							}
						}
					}
					if (effectTrail.size() >= GameCanvas.maxTrailLength) {
						effectTrail.removeElementAt(0);
					}
				}

				// jitterX adds a one-pixel shake during hit flashes and blinking; a mirrored frame
				// is drawn with flip 2.
				if (mirrored == 0) {
					drawFrame(graphics, jitterX + x, yOffset + y);
				} else {
					drawFrameAt(graphics, x + jitterX, y + yOffset, frameIndex, images, 2);
				}
			}

			if (GameCanvas.state == 2) drawEffects(graphics, x, y);
		}
	}

	/**
	 * Resolves one hit on this unit. In the attack routines, source is the attacker's own effect
	 * object, so changes made to it here persist. The steps run in this order: sound and immunity,
	 * an evade roll, facing, damage for offsetX 0 and 1, release of any held unit, then resets and
	 * knockback setup when flag is true and the unit is not pinned. Death or low-health handling
	 * and action 3 come last.
	 */
	public final void applyHit(GearState source, Point hitPoint, Unit attacker, boolean flag)  {
		if (source == null) source = new GearState();
		GameMain.playSound(this, source);

		hasRecoverState = true;

		if (hitPoint == null) {
			// Without a point, hit effects spawn 30 pixels above the feet, shifted by yOffset.
			hitPoint = new Point(posX, posY - 30 + yOffset);
		}

		hitImmunity = source.atkBonus;
		// The immunity lasts until countdown has ticked it down three times, which it does only
		// while hitStopSpeed and comboCount are 0; targetIdx records which effect caused it.
		hitImmunity = 3;
		targetIdx = source.id;

		// When a roll of getRandom(0, 100) falls below attackBonus, and never while chain is set,
		// the hit only spawns an effect. No damage, facing change, reaction or death check
		// follows.
		if (GameMain.getRandom(0, 100) < attackBonus && !chain) {
			GameCanvas.spawnEffect(1, hitPoint.x, hitPoint.y, 0, 2, 1);
		} else {
			GameCanvas.spawnEffect(1, hitPoint.x, hitPoint.y, 0, 6, 0);
			GameCanvas.spawnEffect(1, hitPoint.x, hitPoint.y, 0, GameMain.getRandom(0, 7), 0);

			// A hit on a unit off its rest height, from a source that neither launches nor grabs,
			// reloads the source from item 2 at its own level but keeps its damage.
			if (yOffset != restY && source.launchSpeed == 0 && !source.grabs) {
				int damage = source.damage;
				source.setFromItem(2, attacker, source.level);
				source.damage = damage;
			}

			if (yOffset != restY && source.launchSpeed == 0 && !source.grabs) {
				int damage = source.damage;
				source.setFromItem(2, attacker, source.level);
				source.damage = damage;
			}

			// Levels 0 and 1 take facing from slotType. Level 2 picks the side away from the hit
			// point, so posX 100 hit at x 120 gives facing 3, which faceDirection turns into
			// leftward movement. An exact tie falls back to slotType, and nextDir later becomes
			// the reverse of facing.
			switch(source.level) {
			case 0:
				if (source.slotType == 0) {
					facing = 2;
				} else {
					facing = 3;
				}
				break;
			case 1:
				if (source.slotType != 0) {
					facing = 2;
				} else {
					facing = 3;
				}
				break;
			case 2:
				if (posX < hitPoint.x) facing = 3;
				if (posX > hitPoint.x) facing = 2;
				if (posX == hitPoint.x) {
					if (source.slotType != 0) facing = 3;
					else					  facing = 2;
				}
				break;
			}

			// Hit-stop values come from the source. The attacker's comboCount is set as well,
			// which holds the attacker's own hitImmunity in countdown.
			hitStopMode = source.durBase;
			hitStopSpeed = source.stunGain;
			hitStopTimer = source.pctAtk;
			if (attacker != null) {
				attacker.comboCount = source.comboGain;
				attacker.stepCount = 0;
			}
			if (offsetX == 10 && attacker != null) {
				if (!pinned) {
					idleTimer = 0;
				} else {
					// a piercing projectile takes over the other projectile's attack and turns away from it
					effect.targetMode = attacker.effect.targetMode;
					effect.damage = attacker.effect.damage;
					// Both this unit's effect and the attacker's must be non-null here. velocityX
					// is made positive first, so its sign depends only on the attacker's side: an
					// attacker at or to the right of posX sends this unit left.
					velocityX = GameCanvas.abs(velocityX);

					mirrored = 0;
					if (attacker.posX >= posX) {
						velocityX = -velocityX;
						mirrored = 1;
					}
				}
			}
			// Only offsetX 0 and 1 take damage. The base comes from playerDamage or enemyDamage
			// against defense, and status 4 doubles it. An attacker with status 6 replaces it with
			// getRandom(1, 10), and a source kind of 15 cancels it after its status roll.
			int atk = source.damage;
			if (offsetX == 1 || offsetX == 0) {
				if (offsetX == 0) atk = GameCanvas.playerDamage(source.damage, defense);
				if (offsetX == 1) atk = GameCanvas.enemyDamage(source.damage, defense);
				if (hasEffect(4)) atk *= 2;
				if (attacker != null && attacker.hasAura()) atk = GameMain.getRandom(1, 10);
				if (source.levelType >= 0 && GameMain.getRandom(0, 100) < source.chance) {
					addEffectAt(source.levelType, source.power);
				}
				if (source.kind == 15) atk = 0;

				if (atk > 0) {
					// Crit chance is attackChance plus 5 points, so attackChance 10 needs a roll
					// below 15. A crit adds critBonus through percentOf, scrolls the view and adds
					// 3 to the attacker's comboCount.
					int maxRand = 5;
					// critical hit
					if (GameMain.getRandom(0, 100) < attackChance + maxRand) {
						GameCanvas.spawnEffect(1, hitPoint.x, hitPoint.y, 0, 0, 1);

						atk += GameCanvas.percentOf(atk, GameCanvas.critBonus);
						GameCanvas.requestScroll(4, 4);
						hitStopSpeed++;
						if (attacker != null) attacker.comboCount += 3;
					}

					GameCanvas.spawnEffect(0, hitPoint.x, hitPoint.y - 30, atk, 0, 0);
					if (offsetX == 1 || offsetX == 0) {
						hp -= atk;
						// xp collects the damage taken, and update drains it back down; comboStep
						// restarts at 1 so each new drain starts slowly.
						xp += atk;
						comboStep = 1;

						if (offsetX == 0 && GameCanvas.overlayTimer != -1) {
							GameCanvas.overlayTimer = 0;
						}

						if (offsetX == 1) {
							GameCanvas.hpBarTimer = 25;
							GameCanvas.comboHits++;
							Unit bar = SpriteManager.findSprite(9995);
							if (bar != null) bar.cycleFrame = 0;
						}
					}
					if (hp < 0) hp = 0;
				}
			}

			if (offsetX == 0) {
				GameCanvas.playHitFeedback();
				hitStopSpeed = 0;
				// A hit offsetX 0 unit gets 10 frames of hitCooldown, or 4 while chain is set,
				// during which canTarget rejects it.
				if (!chain) hitCooldown = 10;
				else 		hitCooldown = 4;
			}

			// A released held unit falls through state 27 if it is off its rest height.
			if (linkedUnit != null) {
				linkedUnit.attacking = false;
				linkedUnit.chain = false;
				linkedUnit.forcedTransform = 0;

				if (linkedUnit.yOffset != linkedUnit.restY) {
					linkedUnit.reactionState = 27;
					linkedUnit.fallSpeed = 1;
				}
				linkedUnit = null;
			}

			// Every non-pinned unit other than offsetX 1 gets a soft reset, and offsetX 2 gets one
			// even when pinned.
			if (!isPinned() && offsetX != 1) {
				resetSoft();
			}
			if (offsetX == 2) {
				resetSoft();
			}

			if (!isPinned() && (offsetX == 1 || offsetX == 0) && flag) {
				resetSoft();
				resetMove();

				// A grabbing source sets attacking unless stopped is set. The loop then drops this
				// unit from any holder whose held unit shares its lastAction, and the attacker,
				// which must be non-null here, becomes the new holder.
				if (!stopped) attacking = source.grabs;
				if (attacking) {
					// release this unit from anyone already holding it
					int heldId = lastAction;
					for (int i = 0; i < GameCanvas.actors.size(); i++) {
						Sprite sprite = (Sprite)GameCanvas.actors.elementAt(i);
						if (sprite == null || sprite.tintFlag != 0) continue;

						Unit other = (Unit)sprite;
						if (other.linkedUnit == null || other.linkedUnit.lastAction != heldId) continue;

						other.linkedUnit.chain = false;
						other.holding = false;
						other.linkedUnit = null;
					}
					attacker.linkedUnit = this;
					grabbed = true;
					loopFrame = 0;
				}

				// Knockback and launch values come from the source. A unit with lastAction 0 gets
				// half of each, so a launchSpeed of 9 becomes 4.
				pushX = source.mpAdd;
				shakeIdx = source.launchSpeed;
				shakeRange  = source.hitAdd;
				hitInterval = source.hpAdd;
				if (lastAction == 0) {
					shakeIdx /= 2;
					shakeRange /= 2;
					hitInterval /= 2;
				}

				// Units with offsetX 3 keep their reaction state. A push-immune unit hit with a
				// push, or a launch-immune unit hit with a launch, goes straight back to idle.
				if (offsetX != 3) {
					reactionState = source.subKind;
					pendingState = source.attrM;

					nextDir = reverseDir(facing);

					if (pushX > 0 && pushImmune) {
						reactionState = 0;
						resetMove();
					} else if (shakeIdx > 0 && launchImmune) {
						reactionState = 0;
						resetMove();
					}
				}

				if (trailOn) {
					trailOn = false;
					effectTrail.removeAllElements();
				}
			}

			if (source.dodgeB != 0) source.setFromItemFlag(source.pctDef, attacker, source.level, false);

			if (animIndex >= 7 && offsetX <= 1) GameCanvas.spawnEffect(1, hitPoint.x, hitPoint.y, 0, 1, 1);

			// hp at 0 or below is handed to killUnit. Otherwise a lastAction 0 unit below a
			// quarter of hpMax plays sound 0, for example hp 49 of 200.
			if (hp <= 0) {
				GameBridge.canvas.killUnit(this);
			} else if (lastAction == 0 && hp < hpMax * 25 / 100) {
				GameSound.playSound(0);
			}

			animTick++;
			// Action 3 runs unless the unit is blocked and is also either offsetX 1 or attacking.
			if (!blockFlag || offsetX != 1 && !attacking) {
				setAction(3, false);
			}
		}
	}

	/**
	 * An airborne unit starts the state 27 fall. With flag set, it does so only from reactionState
	 * 0, 1 or 7 and only while no bounce arc is running.
	 */
	public final void cancelSlide(boolean flag) {
		if (yOffset != 0 && (!flag || (reactionState == 0 || reactionState == 1 || reactionState == 7) && !effectFlag)) {
			reactionState = 27;
			fallSpeed = 1;
		}
	}

	/**
	 * Once cycleFrame runs past the last frame, it jumps to loopFrame clamped to the last frame,
	 * so 8 frames with loopFrame 10 gives 7. An offsetX 10 unit then returns to reactionState 0.
	 * Other units switch offsetX to resumeKind and nextDir to resumeDir when resumeKind is not -1.
	 */
	@Override
	public final void clampFrame() {
		if (cycleFrame >= frameTotal) {
			if (loopFrame >= frameTotal) {
				loopFrame = frameTotal - 1;
			}
 			cycleFrame = loopFrame;

			switch (offsetX) {
			case 10:
				reactionState = 0;
				break;
			default:
				cycleFrame = loopFrame;
				if (resumeKind != -1) {
					offsetX = resumeKind;
					nextDir = resumeDir;
				}
				break;
			}
		}
		if (reactionState == 0) pendingState = -1;
	}

	/**
	 * Draws the speech panel centred above the unit, 50 pixels above its text block and shifted by
	 * yOffset, clamped to the view's left, top and right edges. Each draw uses one tick of
	 * speechLength, but a negative length is never counted down, so such a label stays up. No
	 * label shows while any MenuView is open.
	 */
	public final void drawInfo(GraphicsCanvas graphics) {
		if (speechLength != 0 && speechBox != null && MenuView.views.size() <= 0) {
			int i = posX + GameCanvas.cameraX - speechBox.maxLineWidth / 2;
			int j = posY + GameCanvas.cameraY - speechBox.totalHeight - 50;
			j += yOffset;
			i -= GameCanvas.charWidth / 2;
			j -= GameCanvas.charWidth / 2;
			int uW = speechBox.maxLineWidth + GameCanvas.charWidth / 2 + 4;
			int uH = speechBox.totalHeight + GameCanvas.charWidth / 2;
			if (i < 0) i = 0;
			if (j < 0) j = 0;
			if (i + uW > GameCanvas.viewWidth) i = GameCanvas.viewWidth - uW;
			GameCanvas.drawPanel(graphics, i, j, uW, uH);
			speechBox.draw(graphics, i + GameCanvas.charWidth / 2, j);

			if (speechLength > 0) {
				speechLength--;
			}
		}
	}

	/**
	 * Shows the text for 20 draw ticks.
	 */
	public final void setLabel(String text) {
		setLabelWithDuration(text, 20);
	}

	/**
	 * A delay of 0 becomes 20. Text wraps at 100 pixels, so a 140-pixel line wraps and a 60-pixel
	 * line gets a 60-pixel box.
	 */
	public final void setLabelWithDuration(String text, int delay) {
		if (delay == 0) delay = 20;
		speechText = text;
		speechLength = delay;
		int tw = GameCanvas.stringWidth(text);
		int maxWidth = 100;
		if (tw <= maxWidth) maxWidth = tw;
		speechBox = new StyledText(text, maxWidth);
	}

	/**
	 * Public entry to addEffect, which applyHit also reaches for the status a source carries.
	 */
	public final void addEffectAt(int effectId, int duration) {
		addEffect(effectId, duration);
	}

	/**
	 * Runs only in GameCanvas.state 5. Each label's first three characters give a command number,
	 * and commands 3, 57 and 117 name a resource. Duplicate names are dropped, and each name is
	 * passed to preloadSprite with mode 1 for lastAction 0 and 0 otherwise. Commands 3 and 57 also
	 * preload a script name they carry, skipping empty names (and "-" for command 3). Every label
	 * needs at least three characters, or substring throws.
	 */
	public final void playSounds() {
		if(GameCanvas.state == 5) {
			String a[] = labels;
			String sound[] = null;
			if(a != null) {
				Vector sounds = new Vector();
				for(int i = 0; i < a.length; i++) {
					String s;
					int t = ImageEffects.parseIntOrZero(a[i].substring(0, 3));
					switch(t) {
						case 3: {
							// The resolved row indexes the table's dataPath and scriptName string
							// columns, the same ones loadFromData reads.
							int row = GameCanvas.resolveVariable(a[i], 1, this);
							s = table.strings[1][row];
							String n = table.strings[2][row];
							if(n != null && n.length() > 0 && !n.equals("-")) GameCanvas.preloadScript(n);
							break;
						}
						case 57: {
							s = GameCanvas.readStringArg(a[i], 5);
							String n = GameCanvas.readStringArg(a[i], 6);
							if(n != null && n.length() > 0) GameCanvas.preloadScript(n);
							break;
						}
						case 117:
							s = GameCanvas.readStringArg(a[i], 1);
							break;
						default:
							s = null;
							break;
					}

					if(s != null) {
						boolean canAdd = true;
						for(t = 0; t < sounds.size(); t++) {
							if(((String)sounds.elementAt(t)).equals(s)) {
								canAdd = false;
								break;
							}
						}
						if(canAdd) sounds.addElement(s);
					}
				}
				sound = new String[sounds.size()];
				for(int i = 0; i < sounds.size(); i++) {
					sound[i] = (String)sounds.elementAt(i);
				}
			}
			if(sound != null) {
				for(int i = 0; i < sound.length; i++) {
					if (this.lastAction == 0) {
						GameCanvas.preloadSprite(sound[i], 1);
					} else {
						GameCanvas.preloadSprite(sound[i], 0);
					}
				}
			}
		}
	}

	/**
	 * Numeric columns come from row actorId, but the three strings come from the row whose index
	 * is stored in column 0, so that value must be a valid string row. The base* snapshots taken
	 * here are the starting point for later scaling in the constructor and in setMode.
	 */
	public final void loadFromData(int actorId) {
		lastAction = table.getValue(actorId, 0);
		offsetX = (byte)table.getValue(actorId, 1);
		category = (byte)table.getValue(actorId, 2);
		hpMax = hp = table.getValue(actorId, 3);
		mpMax = mp = table.getValue(actorId, 4);
		attack = table.getValue(actorId, 5);
		defense = table.getValue(actorId, 6);
		speed = table.getValue(actorId, 7);
		bonusStat = table.getValue(actorId, 8);
		name = table.strings[0][this.lastAction];
		dataPath = table.strings[1][this.lastAction];
		scriptName = table.strings[2][this.lastAction];
		baseHp = hp;
		baseMp = mp;
		baseAttack = attack;
		baseDefense = defense;
		baseBonusStat = bonusStat;
	}

	/**
	 * Moves one moveStep inside the view using originX/originY: 0 raises Y, 1 lowers it, 2 raises
	 * X and 3 lowers it. Bounds are checked before the move, so originX 16 with a step of 5 still
	 * moves to 11, below the 15 margin.
	 */
	public final void step(int i) {
		int amount = moveStep();
		int viewWidth = GameCanvas.viewWidth;
		int viewHeight = GameCanvas.viewHeight;
		switch(i) {
		case 0:
			if (originY < viewHeight - amount) {
				originY += amount;
				posY = amount + posY;
			}
			break;
		case 1:
			if (originY > 0) {
				originY -= amount;
				posY  -= amount;
			}
			break;
		case 2:
			if (originX < viewWidth - amount - 10) {
				originX += amount;
				posX = amount + posX;
			}
			break;
		case 3:
			if (originX > 15) {
				originX -= amount;
				posX  -= amount;
			}
			break;
		}
	}

	/**
	 * Checks the path in the direction opposite to nextDir.
	 */
	public final boolean canActOn() {
		return GameCanvas.isPathClear(this, reverseDir(nextDir));
	}

	/**
	 * Only the first slow status (kind 14 or 17) counts. A slow at or above speed is cut to speed
	 * - speed/5, so speed 10 with slow 12 gives 8 and a step of 2. Status 13 adds 2, a
	 * non-slowable unit ignores both, and the result never falls below 1.
	 */
	public final int moveStep() {
		int slow = 0;
		int base = speed;

		if (slowable && hitEffects != null) {
			for (int i1 = 0; i1 < hitEffects.size(); i1++) {
				RecordEntry status = (RecordEntry)hitEffects.elementAt(i1);
					if (status.kind == 14 || status.kind == 17) {
						slow = status.slowAmount;
						if (slow >= speed) {
							slow = speed - speed / 5;
						}
						break;
					}
			}
		}

		int result = base - slow + (slowable && hasEffect(13) ? 2 : 0);
		if (result <= 0) result = 1;
		return result;
	}

	/**
	 * Mode 1 rescales attack, defense, bonusStat and hp from the base* values with the alt*
	 * multipliers, as the constructor does. Other modes only store the flag, which update's state
	 * 6 reads when counting a defeat.
	 */
	public final void setMode(int n) {
		int scale = 1;
		stepSizeFlag = n;

		if (stepSizeFlag == 1) {
			int levelScale = GameCanvas.levelScale;
 			if (levelScale > 0) scale = levelScale;
			attack    = GameCanvas.percentOf(GameCanvas.altWidth * scale, baseAttack);
			defense   = GameCanvas.percentOf(GameCanvas.altHeight * scale, baseDefense);
			bonusStat = GameCanvas.percentOf(GameCanvas.altMinX * scale, baseBonusStat);
			hp = hpMax = GameCanvas.percentOf(scale * GameCanvas.altMaxX, baseHp);
		}
	}

	/**
	 * With actionState 2, posX is used as a screen position without the camera offset; screenY
	 * does the same for posY.
	 */
	public final int screenX() {
		int result;
		if (actionState == 2) {
			result = posX;
		} else {
			result = posX + GameCanvas.cameraX;
		}
		return result;
	}

	/**
	 * Status 9 swaps opposite directions, so a request to face 2 sets nextDir to 3.
	 */
	public final void setFace(int dir) {
		if (hasEffect(9)) {
			switch (dir) {
				case 0: dir = 1; break;
				case 1: dir = 0; break;
				case 2: dir = 3; break;
				case 3: dir = 2; break;
			}
		}
		nextDir = (byte)dir;
	}

	public final int screenY() {
		int result;
		if(actionState == 2) {
			result = posY;
		} else {
			result = posY + GameCanvas.cameraY;
		}
		return result;
	}

	/**
	 * Negates an x offset when mirrored, so 20 becomes -20.
	 */
	public final int mirrorX(int i) {
		return mirrored != 1 ? i : -i;
	}

	/**
	 * Runs one frame and does nothing while canUpdate is false. The order is: attack or reaction
	 * handling, the bounce arc, advance, waking and triggers, path following, xp drain,
	 * regeneration and the zone. Rise and sink, blinking, the death launch for lastAction 0, stun
	 * drift and the attachment of offsetX 10 units follow.
	 */
	public final void update() {
		if (!canUpdate()) return;

		// An attacking unit replays its animation and runs its hit tests every frame; a blocked
		// offsetX 1 unit goes to reaction handling instead.
		if (attacking && (!blockFlag || offsetX != 1)) {
			setAnimation(animIndex);
			if (lastAction == 0) {
				// For lastAction 0, only targetMode 3 skips the sweep, which is always the area
				// one. Other units use mode 0 for melee, 1 for area and 2 for both.
				if (effect != null && effect.targetMode != 3) {
					tryAreaAttack();
				}
				// Passing mirrored as a facing relies on faceDirection turning 0 and 1 into 2 and
				// 3 for lastAction below 3.
				faceDirection(mirrored);
				if (guard) {
					// Guarding halves the push each frame, so pushX 8 becomes 4, 2, 1 and then 0.
					if (pushX != 0) pushX /= 2;
					if (pushY != 0) pushY /= 2;
				}
			} else {
				if (effect != null) {
					switch (effect.targetMode) {
						case 0:  tryMeleeAttack(); break;
						case 1:  tryAreaAttack();  break;
						case 2:
							tryMeleeAttack();
							tryAreaAttack();
							break;
						default: break;
					}
				}
				// mirrored + 2 maps an unmirrored unit to pushBack direction 2 and a mirrored one
				// to 3.
				pushBack(mirrored + 2, pushX);
				if (guard) {
					if (pushX != 0) pushX /= 2;
					if (pushY != 0) pushY /= 2;
				}
			}
			// The held unit follows this unit's position plus the hold offsets every frame; a held
			// unit with lastAction 0 also runs its own area sweep.
			if (holding && linkedUnit != null) {
				linkedUnit.setAnimation(holdAnim);
				if (linkedUnit.lastAction == 0) {
					int gx = linkedUnit.posX;
					int gy = linkedUnit.posY;
					linkedUnit.posX = posX + holdOffsetX;
					linkedUnit.posY = posY + holdOffsetY;
					GameBridge.canvas.followTo(linkedUnit.posX, linkedUnit.posY, gx, gy, smoothFollow);
					linkedUnit.tryAreaAttack();
				} else {
					linkedUnit.posX = posX + holdOffsetX;
					linkedUnit.posY = posY + holdOffsetY;
				}
				linkedUnit.yOffset = yOffset + holdOffsetZ;
			}
		} else {
			// Units with offsetX 10 or 2 and chained units keep their mirroring; the rest take it
			// from nextDir, with 2 giving 0 and 3 giving 1.
			if (offsetX == 10 || offsetX == 2 || chain) {
			} else {
				switch(nextDir) {
					case 0:
					case 1:
						break;
					case 2:
						mirrored = 0;
						break;
					case 3:
						mirrored = 1;
				}
			}
			if (offsetX == 0) {
				// An offsetX 0 unit walks while a move key is held, it is stunned or it has
				// waypoints, unless a reaction above 1 is running. Leaving the walk restores
				// baseSpeed and unlocks input, except for lastAction 1 and 2.
				if ((GameCanvas.isMoveKeyHeld() || stunTimer > 0 || pathPoints != null && pathPoints.size() > 0) && reactionState < 2) {
					reactionState = 1;
				} else {
					if (reactionState == 1 && lastAction != 1 && lastAction != 2) {
						GameCanvas.inputLocked = false;
						speed = baseSpeed;
						reactionState = 0;
					}
				}
			}

			if (!((reactionState == 0 || reactionState == 1) && yOffset > restY)) {
			} else {
				// An idle or walking unit above restY sinks 4 per frame and stops at restY, so 10
				// with restY 0 goes to 6, 2 and then 0.
				yOffset -= 4;
				if (yOffset < restY) yOffset = restY;
			}

			switch (offsetX) {
			case 0:
			case 1:
				switch (reactionState) {
				case 0:
					setAnimation(0);
					if (lastAction == 0) {
						faceDirection(mirrored);
						if (guard) {
							if (pushX != 0) pushX /= 2;
							if (pushY != 0) pushY /= 2;
						}
					} else {
						pushBack(mirrored + 2, pushX);
						if (guard) {
							if (pushX != 0) pushX /= 2;
							if (pushY != 0) pushY /= 2;
						}
					}
					break;
				case 1:
					setAnimation(1);
					moveX = posX;
					moveY = posY;
					if (lastAction == 0) {
						faceDirection(mirrored);
						if (guard) {
							if (pushX != 0) pushX /= 2;
							if (pushY != 0) pushY /= 2;
						}
					} else {
						pushBack(mirrored + 2, pushX);
						if (guard) {
							if (pushX != 0) pushX /= 2;
							if (pushY != 0) pushY /= 2;
						}
					}
					break;
				case 2:
					// hit flash
					if (yOffset == 0) {
						setAnimation(2);
					}
					// Hit flash: jitterX alternates each frame until flashCount reaches
					// hitStopTimer or the unit is airborne, and then pendingState takes over.
					jitterX = flashCount % 2 == 0 ? 1 : 0;
					if (flashCount >= hitStopTimer || yOffset != 0) {
						jitterX = 0;
						if (hitCooldown == 0) hitCooldown = 2;
						cycleFrame = 0;
						reactionState = pendingState;
						switch (reactionState) {
						// A launch from the ground starts at -10 so that shakeStep's yOffset >= 0
						// test does not end it at once.
						case 4: if (yOffset == 0) yOffset = -10; break;
						default: break;
						}
					}
					flashCount++;
					break;
				case 3:
					// pushed back
					setAnimation(2);
					faceDirection(facing);
					// Knockback halves each frame for hitStopMode frames. After that the unit
					// falls if it is off its rest height, or idles otherwise.
					if (pushX > 0) pushX /= 2;
					moveCount++;
					if (moveCount >= hitStopMode) {
						if (yOffset != restY) {
							reactionState = 27;
							fallSpeed = 1;
						} else {
							reactionState = 0;
							moveCount = 0;
						}
					}
					break;
				case 4:
					shakeStep(true);
					faceDirection(facing);
					break;
				case 5:
					// Second hop after a launch. shakeStep left shakeIdx at 4 and landingTick at
					// 0, so the unit rises for two frames and falls: -4, -6, -5, -3, then +1
					// lands. quickRecover returns a living unit to idle; otherwise it lies down in
					// state 6.
					if (landingTick < 2) {
						setAnimation(4);
						yOffset -= shakeIdx;
						if (shakeIdx > 1) shakeIdx /= 2;
					} else {
						setAnimation(5);
						yOffset += shakeIdx;
						shakeIdx *= 2;
					}
					if (yOffset >= 0) {
						yOffset = 0;
						if (quickRecover && hp > 0) {
						   reactionState = 0;
						   resetMove();
						} else {
						   reactionState = 6;
						}
					}
					landingTick++;
					faceDirection(facing);
					break;
				case 6:
					// lying on the ground
					setAnimation(6);
					hitTimer++;
					// Every hitInterval frames on the ground, a blocked unit is handled as
					// defeated. Other units stand up with action 4 and lose their push.
					if (hitTimer >= hitInterval) {
						hitTimer = 0;
						if (blockFlag) {
							if (offsetX == 0) {
								// A blocked offsetX 0 unit loads /over.ms when gameOver is set,
								// and clears the flag so this runs once for each time it is set.
								if (GameCanvas.gameOver) {
									Achievement.levelCount++;
									GameCanvas.loadScript("/over.ms");
									GameCanvas.gameOver = false;
									GameCanvas.player.pushX = 0;
								}
							} else if (!dead) {
								dead = true;
								if (offsetX == 1) {
									if (stepSizeFlag == 1) {
										Achievement.buildCount++;
									} else {
										Achievement.killCount++;
									}
								}
								if (offsetX == 1) {
									Effect.frameBounds(4, posX, posY);
								}
								for (int i = 0; i < 5; i++) {
									Effect.frameBounds(5, posX, posY);
								}
							}
						} else {
							animTick = 0;
							reactionState = 0;
							if (lastAction == 0) hitCooldown = 6;
							setAction(4, false);
							pushX = 0;
							pushY = 0;
						}
					}
					break;
				case 9: {
					// The first three frames take poses from the tables, reversed when mirrored.
					// From frame 3 the unit lies in pose 6 while its push halves, and after
					// hitStopMode frames it moves to state 6.
					if (moveCount < 3) {
						int[] frames = {0, 6, 3};
						int[] mirroredFrames = {3, 6, 0};
						int frame = frames[moveCount % frames.length];
						setAnimationMode(4, mirrored == 1 ? mirroredFrames[moveCount % mirroredFrames.length] : frame);
					} else {
						if (pushX > 0) pushX /= 2;
						setAnimationMode(6, 0);
					}
					faceDirection(facing);
					moveCount++;
					if (moveCount >= hitStopMode) {
						reactionState = 6;
						forcedTransform = 0;
						moveCount = 0;
						pushX = 0;
						yOffset = 0;
					}
					break;
				}
				case 10:
					if (moveCount == 0) {
						setAnimation(4);
					} else {
						setAnimation(6);
					}
					moveCount++;
					if (moveCount >= hitStopMode) {
						reactionState = 6;
						forcedTransform = 0;
						moveCount = 0;
						pushX = 0;
						yOffset = 0;
					}
					break;
				case 22:
					shakeStep(true);
					faceDirection(facing);
					break;
				case 23:
					setAnimation(5);
					// Drops by a constant shakeIdx per frame until it reaches the ground, then
					// relaunches through state 4 with shakeIdx 2.
					yOffset += shakeIdx;
					if (yOffset >= 0 || shakeIdx <= 0) {
						yOffset = 0;
						landingTick = 0;
						shakeIdx = 2;
						reactionState = 4;
					}
					faceDirection(facing);
					break;
				case 24: {
					int[] frames = {1, 3};
					// Poses alternate with the global animFrame, and shakeStep(false) moves the
					// unit without overriding them. When shakeStep lands it resets yOffset to 0,
					// so forcedTransform is cleared that same frame.
					int frame = frames[GameCanvas.animFrame % frames.length];
					setAnimationMode(GameCanvas.animFrame % frames.length + 2, frame);
					shakeStep(false);
					faceDirection(facing);
					if (yOffset >= 0) forcedTransform = 0;
					break;
				}
				case 25: {
					int[] frames = {6, 3, 5, 0};
					int[] mirroredFrames = {0, 5, 3, 6};
					int frame = frames[GameCanvas.animFrame % frames.length];
					setAnimationMode(3, mirrored == 1 ? mirroredFrames[GameCanvas.animFrame % mirroredFrames.length] : frame);
					shakeStep(false);
					faceDirection(facing);
					if (yOffset >= 0) forcedTransform = 0;
					break;
				}
				case 26:
					shakeStep(true);
					faceDirection(facing);
					break;
				case 27:
					// falling back to the ground
					setAnimation(0);
					// The fall speed doubles each frame: from -20 with fallSpeed 1 it goes -19,
					// -17, -13, -5, then lands and idles.
					yOffset += fallSpeed;
					fallSpeed *= 2;
					if (yOffset >= 0) {
						yOffset = 0;
						reactionState = 0;
					}
					break;
				default:
					break;
				}
				break;
			case 2:
				setAnimation(animIndex);
				break;
			case 3:
				setAnimation(nextDir);
				break;
			case 10:
				setAnimation(nextDir);
				// offsetX 10 units move by their velocity each frame and run the hit tests of
				// their effect, which must be set.
				originX += velocityX;
				posX += velocityX;
				originY += velocityY;
				posY += velocityY;
				switch (effect.targetMode) {
				case 0:  tryMeleeAttack(); break;
				case 1:  tryAreaAttack();  break;
				case 2:
					tryMeleeAttack();
					tryAreaAttack();
					break;
				default: break;
				}
				break;
			default:
				break;
			}
		}

		// Runs the arc started by setBounce; a chained unit skips it.
		if (!chain && effectFlag) {
			if (bounceTick < bounceRise) {
				yOffset -= bounceSpeed;
				if (bounceSpeed > 1) bounceSpeed /= 2;
			} else {
				yOffset += bounceSpeed;
				bounceSpeed *= 2;
			}
			bounceTick++;
			if (bounceTargetX != 0 && bounceTargetY != 0) {
				moveToward(bounceTargetX, bounceTargetY);
			}
			if (yOffset >= 0) {
				effectFlag = false;
				yOffset = 0;
				bounceTargetX = 0;
				bounceTargetY = 0;
				if (!keepMomentum) {
					pushX = 0;
					pushY = 0;
				}
			}
		}

		advance();

		if (!hasRecoverState) {
			// wake up once the player comes into sight
			if (lastAction != 0 && offsetX != 3 && GameCanvas.player != null
					&& ImageEffects.rectsOverlap(posX - sightWidth, posY - sightHeight, sightWidth * 2, sightHeight * 2, GameCanvas.player.posX - 10, GameCanvas.player.posY - 20, 20, 10)
					&& stateIndexLimit == 0) {
				// A sleeping unit wakes when a 20 by 10 box at GameCanvas.player overlaps a box of
				// sightWidth*2 by sightHeight*2 around it, 400 by 800 by default, with
				// stateIndexLimit at 0. Any hit also wakes it, since applyHit sets
				// hasRecoverState.
				hasRecoverState = true;
				setAction(11, false);
			}
		} else if (lastAction != 0 && offsetX != 3) {
			if (canAttack() && GameCanvas.player != null) {
				// Once awake, the unit runs action 9 when GameCanvas.player's 10 by 10 box touches
				// its trigger area, then waits triggerDelay frames. With no trigger box set, the
				// area is a 40-pixel square from the default triggerRange of 20.
				if (triggerWidth + triggerHeight == 0) {
					if (ImageEffects.rectsOverlap(posX - triggerRange, posY - triggerRange, triggerRange * 2, triggerRange * 2, GameCanvas.player.posX - 5, GameCanvas.player.posY - 5, 10, 10)
							&& stateIndexLimit == 0 && triggerCooldown <= 0) {
						triggerCooldown = triggerDelay;
						setAction(9, false);
					}
				} else if (ImageEffects.rectsOverlap(posX + triggerX, posY + triggerY, triggerWidth, triggerHeight, GameCanvas.player.posX - 5, GameCanvas.player.posY - 5, 10, 10)
						&& stateIndexLimit == 0 && triggerCooldown <= 0) {
					triggerCooldown = triggerDelay;
					setAction(9, false);
				}
			}
			// The cooldown counts down only for awake units that are neither lastAction 0 nor
			// offsetX 3.
			if (triggerCooldown > 0) triggerCooldown--;
		}

		// Waypoints are followed only while animation 0 or 1 is playing or pathAnyState is set,
		// and only if canWalk allows it.
		if (pathPoints != null && pathPoints.size() > 0 && (animIndex == 1 || animIndex == 0 || pathAnyState) && canWalk()) {
			int[] point = (int[])pathPoints.elementAt(pathIndex);
			boolean reached = moveToward(point[0], point[1]);
			// give up on a point when stuck for a few frames
			if (lastX == posX && lastY == posY) {
				// stuckCount is reset only when a point is reached, so three motionless frames,
				// not necessarily in a row, skip the current point.
				stuckCount++;
				if (stuckCount > 2) reached = true;
			}
			if (lastX != posX) {
				lastX = posX;
			}
			if (lastY != posY) {
				lastY = posY;
			}
			if (reached) {
				stuckCount = 0;
				pathIndex++;
				// After the last point, the list is emptied and pathIndex returns to 0.
				if (pathIndex >= pathPoints.size()) {
					pathIndex = 0;
					pathPoints.removeAllElements();
				}
			}
		}

		if (hp > 0 && xp > 0) {
			drainDelay++;
			// drainDelay stops at 6 and is not lowered here, so once it has reached 6 the drain
			// runs every frame. comboStep grows by 10 each time, so xp 100 after a hit goes 89,
			// 68, 37, -4.
			if (drainDelay >= 6) {
				drainDelay = 6;
				comboStep += 10;
				xp -= comboStep;
			}
		}

		if (GameCanvas.state == 2 && !blockFlag) {
			if (canUpdate()) {
				// Regeneration happens on every fifth global animFrame in state 2, for units that
				// are not blocked and not offsetX 0. Negative rates are ignored and hp is capped
				// at hpMax. Regenerated hp also shrinks xp, which is clamped at 0.
				if (GameCanvas.animFrame % 5 == 0) {
					if (offsetX != 0) {
						if (hp > 0) {
							byte amount = this.regenHp;
							if (amount >= 0) {
								hp += amount;
								if (xp > 0) {
									xp -= amount;
								}
								if (xp < 0) {
									xp = 0;
								}

								if (hp > hpMax) {
									hp = hpMax;
								}
							}
						}
						// mp regenerates only while above 0, so a unit at 0 mp gets none back.
						if (mp > 0) {
							byte amount = this.regenMp;
							if (amount >= 0) {
								mp = amount + mp;
								if (mp > mpMax) {
									mp = mpMax;
								}
							}
						}
					}
				}
			}
		}

		// keep units of the given kind inside the zone
		if (zoneActive) {
			// Every unit with offsetX equal to zoneKind whose position lies in the box is moved
			// zoneStep toward the centre on the enabled axes, or away from it when zoneReverse is
			// set. Only units farther than zoneStep from the centre on an axis move, so one near
			// the middle stays put: with zoneX 200 and step 3, x 150 moves to 153 and x 199 stays.
			for (int i = 0; i < GameCanvas.actors.size(); i++) {
				Sprite sprite = (Sprite)GameCanvas.actors.elementAt(i);
				if (sprite == null || sprite.tintFlag != 0) {
					continue;
				}

				Unit other = (Unit)sprite;

				if (other.offsetX == zoneKind && ImageEffects.rectsOverlap(GameCanvas.cameraX + other.posX, GameCanvas.cameraY + other.posY, 1, 1,
						GameCanvas.cameraX + zoneX - zoneHalfWidth, GameCanvas.cameraY + zoneY - zoneHalfHeight, zoneHalfWidth * 2, zoneHalfHeight * 2)) {
					int step = zoneStep;
					int oldX = other.posX;
					int oldY = other.posY;

					// Units with lastAction 0 are moved directly, without collision checks, and
					// then synced through syncPosition. The rest go through moveBy, which checks
					// canMove.
					if (other.lastAction == 0) {
						if (other.posX < zoneX - step && (zoneAxis == 0 || zoneAxis == 1)) {
							if (zoneReverse == 0) other.posX += zoneStep;
							else				  other.posX -= zoneStep;
						}
						if (other.posX > zoneX + step && (zoneAxis == 0 || zoneAxis == 1)) {
							if (zoneReverse == 0) other.posX -= zoneStep;
							else				  other.posX += zoneStep;
						}
						if (other.posY < zoneY - step && (zoneAxis == 0 || zoneAxis == 2)) {
							if (zoneReverse == 0) other.posY += zoneStep;
							else				  other.posY -= zoneStep;
						}
						if (other.posY > step + zoneY && (zoneAxis == 0 || zoneAxis == 2)) {
							if (zoneReverse == 0) other.posY -= zoneStep;
							else				  other.posY += zoneStep;
						}
						if (other.lastAction == 0) {
							GameBridge.canvas.syncPosition(other.posX, other.posY, oldX, oldY);
						}
					} else {
						if (other.posX < zoneX - step && (zoneAxis == 0 || zoneAxis == 1)) {
							if (zoneReverse == 0) other.moveBy(3, zoneStep);
							else				  other.moveBy(2, zoneStep);
						}
						if (other.posX > zoneX + step && (zoneAxis == 0 || zoneAxis == 1)) {
							if (zoneReverse == 0) other.moveBy(2, zoneStep);
							else				  other.moveBy(3, zoneStep);
						}
						if (other.posY < zoneY - step && (zoneAxis == 0 || zoneAxis == 2)) {
							if (zoneReverse == 0) other.moveBy(1, zoneStep);
							else				  other.moveBy(0, zoneStep);
						}
						if (other.posY > step + zoneY && (zoneAxis == 0 || zoneAxis == 2)) {
							if (zoneReverse == 0) other.moveBy(0, zoneStep);
							else				  other.moveBy(1, zoneStep);
						}
					}
				}
			}
		}

		// sinkSpeed lowers the unit toward the ground and stops at 0; riseSpeed lifts it with no
		// limit.
		if (sinkSpeed > 0) {
			yOffset += sinkSpeed;
			if (yOffset > 0) yOffset = 0;
		}
		if (riseSpeed > 0) {
			yOffset -= riseSpeed;
		}
		// jitterX alternates between 1 and 0 while blinkTimer counts down, and is cleared when the
		// timer ends.
		if (blinkTimer > 0) {
			jitterX = blinkTimer % 2 == 0 ? 1 : 0;
			blinkTimer--;
			if (blinkTimer == 0) {
				jitterX = 0;
			}
		}

		// the player's death starts as a launch into the air
		if (lastAction == 0 && hp <= 0 && GameCanvas.state == 2) {
			// hp is set to 1 so this runs only once. The launch values drive states 4, 5 and 6,
			// and blockFlag makes state 6 load the script for gameOver.
			hp = 1;
			GameCanvas.gameOver = true;
			blockFlag = true;
			if (yOffset == 0) yOffset = -10;
			pushX = 7;
			shakeIdx = 25;
			shakeCount = 0;
			shakeRange = 5;
			hitInterval = 5;
			reactionState = 4;
			setAnimation(mirrored + 4);
		}

		// While stunned, the unit drifts by its velocity using stunAnim. When the timer ends,
		// attacking is cleared and the unit returns to animation 0.
		if (stunTimer > 0) {
			stunTimer--;
			originX += velocityX;
			originY += velocityY;
			posX += velocityX;
			posY += velocityY;

			setAnimation(stunAnim);

			// Only a lastAction 0 unit scrolls the view along with its drift.
			if (lastAction == 0)
				GameBridge.canvas.scrollTo(posX, posY);

			if (stunTimer == 0) {
				attacking = false;
				setAnimation(0);
			}
		}

		if (offsetX == 10 && linkedUnit != null) {
			// An offsetX 10 unit with a linkedUnit is placed at an offset from it every frame,
			// mirrored with the owner: a targetX of 20 on a mirrored owner lands 20 to the owner's
			// left.
			originX = posX = linkedUnit.mirrorX(targetX) + linkedUnit.posX;
			originY = posY = targetY + linkedUnit.posY + lastTargetY;
			yOffset = stepSizeOffset + linkedUnit.yOffset;
		}
	}

	/**
	 * Ticks the per-frame timers. An offsetX 10 unit that is not attacking counts idleTimer down
	 * and is marked dead once it goes negative: 2 gives 1, 0, then -1 and dead, and it stops
	 * counting at -1. hitImmunity ticks only while hitStopSpeed and comboCount are both 0.
	 */
	public final void countdown() {
		if (offsetX == 10 && !attacking && idleTimer >= 0) {
			idleTimer--;
			if (idleTimer < 0) dead = true;
		}

		if (invulnTimer > 0) invulnTimer--;

		if (hitCooldown > 0) hitCooldown--;

		if (hitImmunity > 0 && hitStopSpeed == 0 && comboCount == 0) hitImmunity--;
	}

	/**
	 * Returns the unit to idle on the ground and stops its trail and chain, without touching push,
	 * path or any held unit.
	 */
	public final void resetState() {
		reactionState = 0;
		forcedTransform = 0;
		chain = false;
		cycleFrame = 0;
		trailOn = false;
		trailTimer = 0;
		yOffset = 0;
	}

	/**
	 * Full reset of the current action. It clears push, shake, loopFrame, the global comboTimer
	 * and the engage flags, makes the unit visible, and releases any held unit, which falls if
	 * airborne. Unlike resetSoft, it leaves the waypoint queue alone.
	 */
	public final void resetAll() {
		startTick = 0;
		stateIndexLimit = 0;
		hitCooldownMax = 0;
		lastStepB = 0;
		attacking = false;
		GameCanvas.comboTimer = 0;
		trailOn = false;
		if (effectTrail != null) effectTrail.removeAllElements();
		pushX = pushY = forcedTransform = shakeIdx = shakeRange = shakeCount = loopFrame = 0;
		engageWait = false;
		engageHold = false;
		visible = true;
		holding = false;
		zoneActive = false;
		if (linkedUnit != null) {
			linkedUnit.attacking = false;
			linkedUnit.chain = false;
			linkedUnit.forcedTransform = 0;

			if (linkedUnit.yOffset != linkedUnit.restY) {
				linkedUnit.reactionState = 27;
				linkedUnit.fallSpeed = 1;
			}
			linkedUnit = null;
		}

		// An offsetX 0 unit restarts overlayTimer unless overlayMode is 1 or the timer is at -1.
		if (offsetX == 0 && GameCanvas.overlayMode != 1 && GameCanvas.overlayTimer != -1) {
			GameCanvas.overlayTimer = 0;
		}
	}

	/**
	 * Like resetAll, but keeps the push, shake and loopFrame values and the global comboTimer. It
	 * also empties the waypoint queue and clears pathAnyState.
	 */
	public final void resetSoft() {
		startTick = 0;
		lastStepB = 0;
		engageWait = false;
		engageHold = false;
		stateIndexLimit = 0;
		hitCooldownMax = 0;
		clearQueue();
		trailOn = false;
		if (effectTrail != null) effectTrail.removeAllElements();
		pathAnyState = false;
		visible = true;
		zoneActive = false;
		attacking = false;
		holding = false;
		zoneActive = false;
		if (linkedUnit != null) {
			linkedUnit.attacking = false;
			linkedUnit.chain = false;
			linkedUnit.forcedTransform = 0;
			if (linkedUnit.yOffset != linkedUnit.restY) {
				linkedUnit.reactionState = 27;
				linkedUnit.fallSpeed = 1;
			}
			linkedUnit = null;
		}
		if (offsetX == 0 && GameCanvas.overlayMode != 1 && GameCanvas.overlayTimer != -1) {
			GameCanvas.overlayTimer = 0;
		}
	}

	/**
	 * Returns 1 for an unmirrored unit and 0 for a mirrored one; linkUnit stores it as the held
	 * unit's mirrored value, giving that unit the opposite mirroring.
	 */
	public final int facingSign() {
		return mirrored == 1 ? 0 : 1;
	}

	/**
	 * Returns false as soon as any status has blocksActions 1, and true with no list or no such
	 * status.
	 */
	public final boolean hasNoBlockers() {
		boolean flag = false;
		if (hitEffects != null) {
			for (int i = 0; i < hitEffects.size(); i++) {
				RecordEntry status = (RecordEntry)hitEffects.elementAt(i);
				if (status.blocksActions == 1) return flag;
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * With no status list it returns true without consulting canUpdate. With a list, any
	 * blocksMoves status or a false canUpdate stops walking.
	 */
	public final boolean canWalk() {
		boolean flag = false;
		if (hitEffects != null) {
			for (int i = 0; i < hitEffects.size(); i++) {
				RecordEntry status = (RecordEntry)hitEffects.elementAt(i);
				if (status.blocksMoves == 1)
					return flag;
			}
			if (canUpdate()) flag = true;
			return flag;
		} else {
			return true;
		}
	}

	/**
	 * Status 6; applyHit replaces the damage from such an attacker with getRandom(1, 10).
	 */
	public final boolean hasAura() {
		return hasEffect(6);
	}

	/**
	 * Creates the list on first use, so pathPoints is non-null afterwards.
	 */
	public final void clearQueue() {
		if (pathPoints == null) pathPoints = new Vector();
		pathPoints.removeAllElements();
		pathIndex = 0;
		stuckCount = 0;
	}


	/**
	 * Units other than offsetX 1 can always trigger; offsetX 1 units can only while in animation 0
	 * or 1 and not chained.
	 */
	public final boolean canAttack() {
		return offsetX != 1 || (animIndex == 0 || animIndex == 1) && !chain;
	}
}
