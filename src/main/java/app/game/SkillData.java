/*
 * Holds one skill's values, copied from row id of the static table db, together with static arrays
 * indexed by skill id that store per-skill state such as cooldowns, levels and the bar slot.
 * QuickSlot reads the arrays when drawing and casting, and SaveGame writes them out and replaces
 * them. level starts at 1 and changes only when loadLevel copies it from levels. refundSkillPoints
 * and describeLevel work only on the static arrays and db.
 */
package app.game;

/**
 * Skill fields are read from table row id. Per-id state lives in the static arrays, indexed by
 * skill id.
 */
public final class SkillData {
	static DataTable db;
	// remaining cooldown per skill id
	static int[] cooldowns;
	// full cooldown per skill id, used to draw the cooldown arc
	static int[] cooldownMax;
	/**
	 * The level of each skill id; QuickSlot subtracts level × costStep and level × cooldownStep
	 * when casting.
	 */
	static int[] levels;
	static int[] itemCounts;
	// shortcut bar slot per skill id, -1 when not assigned
	static int[] slotIndexes;
	/**
	 * The pool that refunded levels are added to, saved and loaded with the other skill data.
	 */
	static int totalStock;
	static int pendingCount;
	/**
	 * Stays -1 until QuickSlot binds the skill; a byte is enough because bar indexes are below
	 * twelve.
	 */
	byte slot = -1;
	int id;
	String name;
	int category;
	int requirement;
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

	public SkillData(final int id) {
		super();
		this.id = id;
		this.name = SkillData.db.getString(0, id);
		this.category = SkillData.db.getValue(id, 1);
		this.requirement = SkillData.db.getValue(id, 2);
		this.cooldown = SkillData.db.getValue(id, 3);
		this.effectValue = SkillData.db.getValue(id, 4);
		this.mpCost = SkillData.db.getValue(id, 5);
		this.rageCost = SkillData.db.getValue(id, 6);
		this.cooldownStep = SkillData.db.getValue(id, 7);
		this.costStep = SkillData.db.getValue(id, 8);
		this.actionId = SkillData.db.getValue(id, 9);
		this.levelBonus = SkillData.db.getValue(id, 10);
		this.iconId = SkillData.db.getValue(id, 11);
		// baseId always starts out equal to id.
		this.baseId = this.id;
		this.description = SkillData.db.getString(1, id);
		this.level = 1;
	}

	/**
	 * Each profession owns ten consecutive ids, so profession 2 uses 20–29. Only skills whose
	 * column 2 is at most levelCap are refunded. Their levels add up in totalStock.
	 */
	public static void refundSkillPoints() {
		for (int i = 0; i < 10; ++i) {
			final int skillId = StageTable.loadIndex * 10 + i;
			if (SkillData.levels[skillId] > 0 && db.getValue(skillId, 2) <= GameCanvas.levelCap) {
				// For example, with loadIndex 2 and levels[23] = 4, if column 2 of row 23 is at
				// most levelCap, totalStock grows by 4 and levels[23] becomes 0.
				SkillData.totalStock += SkillData.levels[skillId];
				SkillData.levels[skillId] = 0;
			}
		}
	}

	/**
	 * Builds lines separated by '|'; {n…} parts carry a style. The cost shown is column 5 minus
	 * level × column 8, with no minimum.
	 */
	public static String describeLevel(final int skillId) {
		final int skillLevel = SkillData.levels[skillId];
		String s = "";
		s = s + "{3LV" + skillLevel + "}|";
		final String string = SkillData.db.getString(1, skillId);
		s = s + string + "|";
		s = s + SkillData.db.getText(3) + SkillData.db.getValue(skillId, 2) + "|";
		// For example, column 5 = 40, column 8 = 5 and level 10 show −10. activate would charge 10
		// for the same level, because it applies a floor.
		final int reduction = skillLevel * SkillData.db.getValue(skillId, 8);
		s = s + SkillData.db.getText(6) + (SkillData.db.getValue(skillId, 5) - reduction) + "|";
		// Columns 6 to 8 are listed only when positive. Each value is shown plus column 10,
		// labelled by string column + 1.
		for (int column = 6; column < 9; ++column) {
			final int value = SkillData.db.getValue(skillId, column);
			if (value > 0) {
				final int total = value + SkillData.db.getValue(skillId, 10);
				final String label = SkillData.db.getText(column + 1);
				s = s + label + total + "|";
			}
		}
		s += "|{2升级可减少消耗和冷却}|";
		return s;
	}

	public final void loadLevel(final int skillId) {
		this.level = SkillData.levels[skillId];
	}
}
