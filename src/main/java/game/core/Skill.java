package game.core;

/**
 * Skill fields are read from table row id. Per-id state lives in the static arrays, indexed by
 * skill id.
 */
public final class Skill {
	static DataTable table;
	// remaining cooldown per skill id
	static int[] cooldowns;
	// full cooldown per skill id, used to draw the cooldown arc
	static int[] cooldownTotals;
	static int[] levels;
	static int[] auxValues;
	// shortcut bar slot per skill id, -1 when not assigned
	static int[] shortcutSlots;
	static int refundedPoints;
	static int extraPoints;
	byte slot = -1;
	int id;
	String name;
	int category;
	int requiredLevel;
	int cooldown;
	int effectValue;
	int mpCost;
	int rageCost;
	int cooldownStep;
	int costStep;
	int actionId;
	int levelBonus;
	int iconId;
	int baseId;
	String description;
	int level;

	public Skill(final int id) {
		super();
		this.id = id;
		this.name = Skill.table.getString(0, id);
		this.category = Skill.table.getValue(id, 1);
		this.requiredLevel = Skill.table.getValue(id, 2);
		this.cooldown = Skill.table.getValue(id, 3);
		this.effectValue = Skill.table.getValue(id, 4);
		this.mpCost = Skill.table.getValue(id, 5);
		this.rageCost = Skill.table.getValue(id, 6);
		this.cooldownStep = Skill.table.getValue(id, 7);
		this.costStep = Skill.table.getValue(id, 8);
		this.actionId = Skill.table.getValue(id, 9);
		this.levelBonus = Skill.table.getValue(id, 10);
		this.iconId = Skill.table.getValue(id, 11);
		this.baseId = this.id;
		this.description = Skill.table.getString(1, id);
		this.level = 1;
	}

	/**
	 * Each profession owns ten consecutive ids, so profession 2 uses 20–29. Only skills whose
	 * column 2 is at most levelCap are refunded. Their levels add up in refundedPoints.
	 */
	public static void refundSkillPoints() {
		for (int i = 0; i < 10; ++i) {
			final int skillId = Profession.current * 10 + i;
			if (Skill.levels[skillId] > 0 && table.getValue(skillId, 2) <= Game.levelCap) {
				Skill.refundedPoints += Skill.levels[skillId];
				Skill.levels[skillId] = 0;
			}
		}
	}

	/**
	 * Builds lines separated by '|'; {n…} parts carry a style. The cost shown is column 5 minus
	 * level × column 8, with no minimum.
	 */
	public static String describe(final int skillId) {
		final int skillLevel = Skill.levels[skillId];
		String s = "";
		s = s + "{3LV" + skillLevel + "}|";
		final String string = Skill.table.getString(1, skillId);
		s = s + string + "|";
		s = s + Skill.table.getString(3) + Skill.table.getValue(skillId, 2) + "|";
		final int reduction = skillLevel * Skill.table.getValue(skillId, 8);
		s = s + Skill.table.getString(6) + (Skill.table.getValue(skillId, 5) - reduction) + "|";
		// Columns 6 to 8 are listed only when positive. Each value is shown plus column 10,
		// labelled by string column + 1.
		for (int column = 6; column < 9; ++column) {
			final int value = Skill.table.getValue(skillId, column);
			if (value > 0) {
				final int total = value + Skill.table.getValue(skillId, 10);
				final String label = Skill.table.getString(column + 1);
				s = s + label + total + "|";
			}
		}
		s += "|{2升级可减少消耗和冷却}|";
		return s;
	}

	public final void loadLevel(final int skillId) {
		this.level = Skill.levels[skillId];
	}
}
