package game.core;

import platform.api.graphics.Graphics;

/**
 * Twelve slots, paged six at a time. Each entry holds an item or a skill, and that object's slot
 * field mirrors the position, so both sides must be changed together.
 */
public final class ShortcutBar {
	static int page;
	static int size = 12;
	static ShortcutBar[] slots = new ShortcutBar[12];
	// 0 holds an item, 1 holds a skill
	int kind;
	Item item;
	Skill skill;

	/**
	 * Back-references are reset to -1 before the entries are dropped, so no item or skill keeps
	 * pointing at an empty slot.
	 */
	public static void clearAll() {
		for (int i = 0; i < ShortcutBar.slots.length; ++i) {
			if (ShortcutBar.slots[i] != null) {
				if (ShortcutBar.slots[i].kind == 0) {
					ShortcutBar.slots[i].item.slot = -1;
				} else {
					ShortcutBar.slots[i].skill.slot = -1;
					Skill.shortcutSlots[ShortcutBar.slots[i].skill.id] = -1;
				}
			}
			ShortcutBar.slots[i] = null;
		}
	}

	public static void remove(final int index) {
		if (!Utils.outOfArray(index, ShortcutBar.slots)) {
			ShortcutBar.slots[index] = null;
		}
	}

	/**
	 * Any previous occupant is unbound first. After binding, other slots holding the same skill id
	 * are emptied, so a skill sits in at most one slot.
	 */
	public static void assignSkill(final int index, final Skill skill) {
		if (!Utils.outOfArray(index, ShortcutBar.slots)) {
			if (ShortcutBar.slots[index] != null) {
				if (ShortcutBar.slots[index].kind == 0) {
					ShortcutBar.slots[index].item.slot = -1;
				} else {
					// assigning the same skill to its own slot again clears it
					if (ShortcutBar.slots[index].skill.slot == index
							&& ShortcutBar.slots[index].skill.id == skill.id) {
						ShortcutBar.slots[index].skill.slot = -1;
						Skill.shortcutSlots[ShortcutBar.slots[index].skill.id] = -1;
						ShortcutBar.slots[index] = null;
						return;
					}
					ShortcutBar.slots[index].skill.slot = -1;
					Skill.shortcutSlots[ShortcutBar.slots[index].skill.id] = -1;
				}
			}
			ShortcutBar.slots[index] = new ShortcutBar();
			ShortcutBar.slots[index].kind = 1;
			ShortcutBar.slots[index].skill = skill;
			final Skill assigned = ShortcutBar.slots[index].skill;
			if (assigned != null) {
				// slot is a byte. Indexes here are below 12, so the cast keeps the value.
				assigned.slot = (byte) index;
				Skill.shortcutSlots[assigned.id] = index;
			}
			for (int i = 0; i < ShortcutBar.slots.length; ++i) {
				if (i != index && ShortcutBar.slots[i] != null && ShortcutBar.slots[i].kind == 1
						&& ShortcutBar.slots[i].skill != null
						&& ShortcutBar.slots[i].skill.id == ShortcutBar.slots[index].skill.id) {
					ShortcutBar.slots[i].skill.slot = -1;
					Skill.shortcutSlots[ShortcutBar.slots[i].skill.id] = -1;
					ShortcutBar.slots[i] = null;
				}
			}
		}
	}

	public static void assignItem(final int index, final Item item) {
		if (!Utils.outOfArray(index, ShortcutBar.slots)) {
			if (ShortcutBar.slots[index] != null) {
				if (ShortcutBar.slots[index].kind == 0) {
					// assigning the same item to its own slot again clears it
					if (ShortcutBar.slots[index].item.slot == index
							&& ShortcutBar.slots[index].item.id == item.id) {
						ShortcutBar.slots[index].item.slot = -1;
						ShortcutBar.slots[index] = null;
						return;
					}
					ShortcutBar.slots[index].item.slot = -1;
				} else {
					ShortcutBar.slots[index].skill.slot = -1;
					Skill.shortcutSlots[ShortcutBar.slots[index].skill.id] = -1;
				}
			}
			ShortcutBar.slots[index] = new ShortcutBar();
			ShortcutBar.slots[index].kind = 0;
			ShortcutBar.slots[index].item = item;
			ShortcutBar.slots[index].item.slot = (byte) index;
			// An item moved here has slot pointing at index now. Its old entry no longer matches
			// its position and is dropped, as is any other item entry that is out of step.
			for (int i = 0; i < ShortcutBar.slots.length; ++i) {
				if (ShortcutBar.slots[i] != null && ShortcutBar.slots[i].kind == 0
						&& ShortcutBar.slots[i].item.slot != i) {
					ShortcutBar.slots[i] = null;
				}
			}
		}
	}

	public static void draw(final Graphics g, final int index, final int x, final int y) {
		if (Utils.outOfArray(index, ShortcutBar.slots)) {
			return;
		}
		if (ShortcutBar.slots[index] == null) {
			return;
		}
		int icon;
		int value;
		if (ShortcutBar.slots[index].kind == 1) {
			icon = ShortcutBar.slots[index].skill.iconId;
			if (Utils.outOfIntArray(index, Skill.levels)) {
				return;
			}
			value = Skill.levels[ShortcutBar.slots[index].skill.id];
		} else {
			icon = ShortcutBar.slots[index].item.icon;
			value = ShortcutBar.slots[index].item.count;
		}
		Game.drawIcon(g, ShortcutBar.slots[index].kind, icon, x, y);
		if (ShortcutBar.slots[index].kind == 0) {
			Game.drawText(g, String.valueOf(value), x, y, 0);
			// An item whose count has reached zero is drawn once more, then removed from the bar.
			if (value <= 0) {
				ShortcutBar.slots[index] = null;
			}
		}
		if (ShortcutBar.slots[index] != null && ShortcutBar.slots[index].kind == 1) {
			final int id = ShortcutBar.slots[index].skill.id;
			if (!Utils.outOfIntArray(id, Skill.cooldowns)) {
				if (Skill.cooldowns[id] > 0) {
					final int angle = Game.arcAngle(Skill.cooldowns[id],
							Skill.cooldownTotals[id]);
					// The last two cooldown ticks draw a small, then a full, circle in place of
					// the arc.
					if (Skill.cooldowns[id] == 1) {
						g.setColor(1442775295);
						g.fillArc(x + 4, y + 4, 8, 8, 0,
								360);
					} else if (Skill.cooldowns[id] == 2) {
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
		int i = 0;
		// page picks the group of six. For example, page 1, position 2 → 1 × 6 + 2 = 8.
		final int index = ShortcutBar.page * (ShortcutBar.size / 2) + position;
		if (!Utils.outOfArray(index, ShortcutBar.slots) && ShortcutBar.slots[index] != null) {
			switch (ShortcutBar.slots[index].kind) {
			case 0: {
				// -1 means the item is not in the bag; nothing happens then.
				final int bagIndex = Item.indexForSlot(index);
				if (bagIndex != -1) {
					if (Game.player.level < ShortcutBar.slots[index].item.requiredLevel) {
						Game.showNotice("等级不足");
						break;
					}
					if (ShortcutBar.slots[index].item.kind != 0 && ShortcutBar.slots[index].item.kind != 1) {
						Game.showNotice("无法使用");
						break;
					}
					if (ShortcutBar.slots[index].item.profession != -1
							&& ShortcutBar.slots[index].item.profession != Profession.current) {
						final String str = Widget.shared.table[0][ShortcutBar.slots[index].item.profession];
						Game.showNotice(str + "可使用");
						break;
					}
					Item.use(Game.player, ShortcutBar.slots[index].item);
					Item.consume(bagIndex);
					// Consuming can drop the count to zero. Every item entry at zero is then
					// unbound and cleared.
					for (; i < ShortcutBar.slots.length; ++i) {
						if (ShortcutBar.slots[i] != null
								&& ShortcutBar.slots[i].item != null
								&& ShortcutBar.slots[i].item.count == 0) {
							ShortcutBar.slots[i].item.slot = -1;
							ShortcutBar.slots[i] = null;
						}
					}
				}
				break;
			}
			case 1: {
				if (Game.isControllable()) {
					final int id = ShortcutBar.slots[index].skill.id;
					final int actionId = ShortcutBar.slots[index].skill.actionId;
					if (Game.player.status != 1 && Game.player.canAct() && Game.isControllable()
							&& !Game.skillLocked && Game.skillDelay <= 0
							&& !Utils.outOfIntArray(id, Skill.cooldowns)) {
						// While the skill is cooling down, a press only adds a short input delay.
						if (Skill.cooldowns[id] > 0) {
							Game.player.inputDelay = 4;
							break;
						}
						final Skill skill = new Skill(id);
						// Each level lowers cost by costStep and cooldown by cooldownStep, with a
						// floor of 10. For example, mpCost 40, costStep 5, level 3 → 25; at level
						// 7, 5 rises to 10.
						skill.mpCost -= Skill.levels[skill.id] * skill.costStep;
						if (skill.mpCost < 10) {
							skill.mpCost = 10;
						}
						skill.cooldown -= Skill.levels[skill.id] * skill.cooldownStep;
						if (skill.cooldown < 10) {
							skill.cooldown = 10;
						}
						if (Game.player.mp < skill.mpCost) {
							FloatingText.show("MP不足!", 16711680);
							Game.player.inputDelay = 4;
							final Game game = GameApp.game;
							Game.playSound(1);
							break;
						}
						if (skill.rageCost > 0 && Game.rage < skill.rageCost) {
							FloatingText.show("怒气不足!", 16711680);
							Game.player.inputDelay = 4;
							break;
						}
						Game.rage -= skill.rageCost;
						Game.player.castTimer = 10;
						Game.player.mp -= skill.mpCost;
						// The full value is kept too, so draw can scale the arc to the time left.
						Skill.cooldowns[id] = (Skill.cooldownTotals[id] = skill.cooldown);
						Game.player.castSkill(actionId);
						Stats.skillUses++;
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
