/*
 * Keeps a static bar of twelve shortcut entries, each bound to one Gear or one SkillData, and
 * keeps each bound object's own record of its position in step: Gear.index for items, and
 * SkillData.slot plus SkillData.slotIndexes for skills. assignSkill and assignItem first unbind
 * the old occupant, then bind the new object, then drop entries that now conflict. drawSlot paints
 * one entry and also removes items whose count has run out. activate turns a position on the
 * visible page into a bar index and either consumes the item or casts the skill. SaveGame writes
 * this state out and rebuilds it.
 */
package app.game;

import com.tencent.tmgp.lxwxgamemain.GameSound;
import app.game.ui.GraphicsCanvas;

/**
 * Twelve slots, paged six at a time. Each entry holds an item or a skill, and that object's slot
 * field mirrors the position, so both sides must be changed together.
 */
public final class QuickSlot {
	/**
	 * The page of six shown at once; activate adds page × 6 to the position it is given.
	 */
	static int page;
	static int size = 12;
	/**
	 * Entries are null when empty; any code that clears an entry must also reset the bound
	 * object's back-reference.
	 */
	static QuickSlot[] slots = new QuickSlot[12];
	// 0 holds an item, 1 holds a skill
	int kind;
	/**
	 * Set only when kind is 0; skill is set only when kind is 1, so the field for the other kind
	 * stays null.
	 */
	Gear item;
	SkillData skill;

	/**
	 * Back-references are reset to -1 before the entries are dropped, so no item or skill keeps
	 * pointing at an empty slot.
	 */
	public static void clearAll() {
		for (int i = 0; i < QuickSlot.slots.length; ++i) {
			remove(i);
		}
	}

	/**
	 * An index outside the array does nothing. An empty slot is simply set to null again. Removing
	 * a skill also clears its entry in slotIndexes, so the per-id lookup no longer points here.
	 */
	public static void remove(final int index) {
		if (!ImageEffects.isOutOfBounds(index, QuickSlot.slots)) {
			if (QuickSlot.slots[index] != null) {
				if (QuickSlot.slots[index].kind == 0) {
					QuickSlot.slots[index].item.index = -1;
				} else {
					QuickSlot.slots[index].skill.slot = -1;
					SkillData.slotIndexes[QuickSlot.slots[index].skill.id] = -1;
				}
			}
			QuickSlot.slots[index] = null;
		}
	}

	/**
	 * Any previous occupant is unbound first. After binding, other slots holding the same skill id
	 * are emptied, so a skill sits in at most one slot.
	 */
	public static void assignSkill(final int index, final SkillData skill) {
		if (!ImageEffects.isOutOfBounds(index, QuickSlot.slots)) {
			if (QuickSlot.slots[index] != null) {
				if (QuickSlot.slots[index].kind == 0) {
					QuickSlot.slots[index].item.index = -1;
				} else {
					// assigning the same skill to its own slot again clears it
					if (QuickSlot.slots[index].skill.slot == index
							&& QuickSlot.slots[index].skill.id == skill.id) {
						QuickSlot.slots[index].skill.slot = -1;
						SkillData.slotIndexes[QuickSlot.slots[index].skill.id] = -1;
						QuickSlot.slots[index] = null;
						return;
					}
					QuickSlot.slots[index].skill.slot = -1;
					SkillData.slotIndexes[QuickSlot.slots[index].skill.id] = -1;
				}
			}
			// A fresh entry object is always made rather than changing the old one, so no stale
			// item or skill reference can remain on it.
			QuickSlot.slots[index] = new QuickSlot();
			QuickSlot.slots[index].kind = 1;
			QuickSlot.slots[index].skill = skill;
			final SkillData assigned = QuickSlot.slots[index].skill;
			if (assigned != null) {
				// slot is a byte. Indexes here are below 12, so the cast keeps the value.
				assigned.slot = (byte) index;
				SkillData.slotIndexes[assigned.id] = index;
			}
			// For example, if skill 7 sits in slot 2 and is now assigned to slot 9, slot 2 is
			// emptied. Its SkillData.slot and slotIndexes[7] become -1, which undoes the binding
			// just made when the same object is shared by both entries.
			for (int i = 0; i < QuickSlot.slots.length; ++i) {
				if (i != index && QuickSlot.slots[i] != null && QuickSlot.slots[i].kind == 1
						&& QuickSlot.slots[i].skill != null
						&& QuickSlot.slots[i].skill.id == QuickSlot.slots[index].skill.id) {
					QuickSlot.slots[i].skill.slot = -1;
					SkillData.slotIndexes[QuickSlot.slots[i].skill.id] = -1;
					QuickSlot.slots[i] = null;
				}
			}
		}
	}

	public static void assignItem(final int index, final Gear item) {
		if (!ImageEffects.isOutOfBounds(index, QuickSlot.slots)) {
			if (QuickSlot.slots[index] != null) {
				if (QuickSlot.slots[index].kind == 0) {
					// assigning the same item to its own slot again clears it
					if (QuickSlot.slots[index].item.index == index
							&& QuickSlot.slots[index].item.gearId == item.gearId) {
						QuickSlot.slots[index].item.index = -1;
						QuickSlot.slots[index] = null;
						return;
					}
					QuickSlot.slots[index].item.index = -1;
				} else {
					QuickSlot.slots[index].skill.slot = -1;
					SkillData.slotIndexes[QuickSlot.slots[index].skill.id] = -1;
				}
			}
			QuickSlot.slots[index] = new QuickSlot();
			QuickSlot.slots[index].kind = 0;
			QuickSlot.slots[index].item = item;
			// Gear.index is what the pruning loop below compares against, so it must be set before
			// that loop runs.
			QuickSlot.slots[index].item.index = (byte) index;
			// An item moved here has slot pointing at index now. Its old entry no longer matches
			// its position and is dropped, as is any other item entry that is out of step.
			for (int i = 0; i < QuickSlot.slots.length; ++i) {
				if (QuickSlot.slots[i] != null && QuickSlot.slots[i].kind == 0
						&& QuickSlot.slots[i].item.index != i) {
					QuickSlot.slots[i] = null;
				}
			}
		}
	}

	public static void drawSlot(final GraphicsCanvas g, final int index, final int x, final int y) {
		if (ImageEffects.isOutOfBounds(index, QuickSlot.slots)) {
			return;
		}
		if (QuickSlot.slots[index] == null) {
			return;
		}
		// A skill shows its iconId and its level from SkillData.levels. An item shows extraMeta
		// and its stack count.
		int icon;
		int value;
		if (QuickSlot.slots[index].kind == 1) {
			icon = QuickSlot.slots[index].skill.iconId;
			if (ImageEffects.isOutOfBounds(index, SkillData.levels)) {
				return;
			}
			value = SkillData.levels[QuickSlot.slots[index].skill.id];
		} else {
			icon = QuickSlot.slots[index].item.extraMeta;
			value = QuickSlot.slots[index].item.stackCount;
		}
		GameCanvas.drawIcon(g, QuickSlot.slots[index].kind, icon, x, y);
		if (QuickSlot.slots[index].kind == 0) {
			// Only items draw the number; a skill's level is read into value but is not drawn.
			GameCanvas.drawText(g, String.valueOf(value), x, y, 0);
			// An item whose count has reached zero is drawn once more, then removed from the bar.
			if (value <= 0) {
				QuickSlot.slots[index].item.index = -1;
				QuickSlot.slots[index] = null;
			}
		}
		// The null check is needed because the item branch above may just have emptied this slot.
		if (QuickSlot.slots[index] != null && QuickSlot.slots[index].kind == 1) {
			final int id = QuickSlot.slots[index].skill.id;
			if (!ImageEffects.isOutOfBounds(id, SkillData.cooldowns)) {
				if (SkillData.cooldowns[id] > 0) {
					// arcAngle gets the time left and the full cooldown, and the 90 passed to
					// fillArc starts the arc there.
					final int angle = GameCanvas.arcAngle(SkillData.cooldowns[id],
							SkillData.cooldownMax[id]);
					// The last two cooldown ticks draw a small, then a full, circle in place of
					// the arc.
					if (SkillData.cooldowns[id] == 1) {
						g.setColor(1442775295);
						g.fillArc(x + 4, y + 4, 8, 8, 0,
								360);
					} else if (SkillData.cooldowns[id] == 2) {
						g.setColor(1442775295);
						g.fillArc(x, y, 16, 16, 0, 360);
					} else {
						g.setColor(1431853144);
						g.fillArc(x - 3, y - 3, 23, 23, 90, angle);
					}
				}
			}
		}
	}

	public static void activate(final int position) {
		// i is declared here so that the clean-up loop after consuming an item can use it.
		int i = 0;
		// page picks the group of six. For example, page 1, position 2 → 1 × 6 + 2 = 8.
		final int index = QuickSlot.page * (QuickSlot.size / 2) + position;
		if (!ImageEffects.isOutOfBounds(index, QuickSlot.slots) && QuickSlot.slots[index] != null) {
			switch (QuickSlot.slots[index].kind) {
			case 0: {
				// -1 means the item is not in the bag; nothing happens then.
				final int bagIndex = Gear.indexOfGear(index);
				if (bagIndex != -1) {
					// durBase acts as the minimum hero level here. A hero below it gets a message,
					// and the item is kept.
					if (GameCanvas.player.level < QuickSlot.slots[index].item.durBase) {
						Toast.showMessage("等级不足");
						break;
					}
					// Only items of kind 0 or 1 can be used from the bar.
					if (QuickSlot.slots[index].item.kind != 0 && QuickSlot.slots[index].item.kind != 1) {
						Toast.showMessage("无法使用");
						break;
					}
					// attrM of -1 means any role may use the item. Otherwise it must equal the
					// current StageTable.loadIndex, and the message names the role from
					// strings[0][attrM].
					if (QuickSlot.slots[index].item.attrM != -1
							&& QuickSlot.slots[index].item.attrM != StageTable.loadIndex) {
						final String str = Unit.table.strings[0][QuickSlot.slots[index].item.attrM];
						Toast.showMessage(str + "可使用");
						break;
					}
					// The gear's effect is applied before the item is taken from the bag. Both use
					// the bag position found above.
					Gear.applyGear(GameCanvas.player, QuickSlot.slots[index].item);
					Gear.removeFromBag(bagIndex);
					// Consuming can drop the count to zero. Every item entry at zero is then
					// unbound and cleared.
					for (; i < QuickSlot.slots.length; ++i) {
						// Checking item for null also skips skill entries, because their item
						// field is never set.
						if (QuickSlot.slots[i] != null
								&& QuickSlot.slots[i].item != null
								&& QuickSlot.slots[i].item.stackCount == 0) {
							QuickSlot.slots[i].item.index = -1;
							QuickSlot.slots[i] = null;
						}
					}
				}
				break;
			}
			case 1: {
				if (GameCanvas.isControllable()) {
					final int id = QuickSlot.slots[index].skill.id;
					final int actionId = QuickSlot.slots[index].skill.actionId;
					// All of these must hold before anything is spent. If any fails, the press is
					// ignored without a message or an input delay.
					if (GameCanvas.player.status != 1 && GameCanvas.player.hasNoBlockers() && GameCanvas.isControllable()
							&& !GameCanvas.skillLocked && GameCanvas.skillDelay <= 0
							&& !ImageEffects.isOutOfBounds(id, SkillData.cooldowns)) {
						// While the skill is cooling down, a press only adds a short input delay.
						if (SkillData.cooldowns[id] > 0) {
							GameCanvas.player.inputDelay = 4;
							break;
						}
						// A new SkillData is read from the table on every cast, so the level
						// reductions below always start from the base values and never build up.
						final SkillData skill = new SkillData(id);
						// Each level lowers cost by costStep and cooldown by cooldownStep, with a
						// floor of 10. For example, mpCost 40, costStep 5, level 3 → 25; at level
						// 7, 5 rises to 10.
						skill.mpCost -= SkillData.levels[skill.id] * skill.costStep;
						if (skill.mpCost < 10) {
							skill.mpCost = 10;
						}
						// For example, cooldown 60 with cooldownStep 8 gives 60 − 8 × 6 = 12 at
						// level 6. At level 7 it gives 4, which is raised to 10.
						skill.cooldown -= SkillData.levels[skill.id] * skill.cooldownStep;
						if (skill.cooldown < 10) {
							skill.cooldown = 10;
						}
						if (GameCanvas.player.mp < skill.mpCost) {
							FloatingTextManager.addMessageWithColor("MP不足!", 16711680);
							GameCanvas.player.inputDelay = 4;
							GameSound.playSound(1);
							break;
						}
						if (skill.rageCost > 0 && GameCanvas.rage < skill.rageCost) {
							FloatingTextManager.addMessageWithColor("怒气不足!", 16711680);
							GameCanvas.player.inputDelay = 4;
							break;
						}
						// Rage, MP and cooldown are charged only after both the MP check and the
						// rage check have passed.
						GameCanvas.rage -= skill.rageCost;
						GameCanvas.player.castTimer = 10;
						GameCanvas.player.mp -= skill.mpCost;
						// The full value is kept too, so draw can scale the arc to the time left.
						SkillData.cooldowns[id] = (SkillData.cooldownMax[id] = skill.cooldown);
						GameCanvas.player.setAction(actionId, true);
						// shotCount counts successful casts, and SaveGame keeps it among the
						// achievement counters.
						Achievement.shotCount++;
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}
}
