/*
 * Keeps the achievement list read from a DataTable, one entry per table column, and each entry's
 * state: 0 not done, 1 done but unclaimed, 2 claimed. loadAchievements must run first. checkAll
 * then moves state 0 entries to 1 when their condition is met, and claimReward pays the table's
 * reward values and moves state 1 to 2. The static counters are raised by game code, for example
 * upgradeCount by Task.claimReward, and resetAll clears them along with every state.
 */
package app.game;

import java.util.Vector;

public final class Achievement
{
	public static void resetAll()
	{
		for (int i = 0; i < achievements.size(); i++)
		{
			Achievement ach = (Achievement) achievements.elementAt(i);
			ach.done = 0;
		}
		killCount = 0;
		buildCount = 0;
		levelCount = 0;
		shotCount = 0;
		scoreCount = 0;
		upgradeCount = 0;
		waveCount = 0;
	}

	public static String[] getNames()
	{
		String[] names = new String[achievements.size()];

		for (int i = 0; i < achievements.size(); i++)
		{
			Achievement ach = (Achievement) achievements.elementAt(i);
			// Each name is string field 0 of the entry plus a suffix for its state.
			names[i] = storage.getString(0, i);
			switch (ach.done)
			{
				case 0:
					// 未完成
					names[i] += "未完成";
					break;

				case 1:
					// 已完成,但未兑换
					names[i] += "已完成";
					break;

				case 2:
					// 已兑换过
					names[i] += "已领取";
					break;

				// A state outside 0–2 gets no suffix.
				default:
					break;
			}
		}

		return names;
	}

	public static String getName(int id)
	{
		return storage.getString(0, id);
	}

	public static String getDescription(int id)
	{
		return new StringBuilder().append(storage.getString(1, id)).append("|")
				.append(buildReward(id)).toString();
	}

	/**
	 * Joins label texts 16–19 with the positive values of fields 14–17 (gold, experience, skill
	 * points, score bonus), and ends each piece with "|". For example, gold 50 and nothing else
	 * gives label 16 followed by "50|". If all four are zero, the result is empty.
	 */
	private static String buildReward(int id)
	{
		StringBuffer buffer = new StringBuffer();
		int gold = storage.getValue(id, 14);
		int experience = storage.getValue(id, 15);
		int skillPoint = storage.getValue(id, 16);
		int scoreBonus = storage.getValue(id, 17);

		if (gold > 0)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(storage.getText(16));
			builder.append(gold);
			builder.append("|");
			buffer.append(builder.toString());
		}
		if (experience > 0)
		{
			StringBuilder builder2 = new StringBuilder();
			builder2.append(storage.getText(17));
			builder2.append(experience);
			builder2.append("|");
			buffer.append(builder2.toString());
		}
		if (skillPoint > 0)
		{
			StringBuilder builder3 = new StringBuilder();
			builder3.append(storage.getText(18));
			builder3.append(skillPoint);
			builder3.append("|");
			buffer.append(builder3.toString());
		}
		if (scoreBonus > 0)
		{
			StringBuilder builder4 = new StringBuilder();
			builder4.append(storage.getText(19));
			builder4.append(scoreBonus);
			builder4.append("|");
			buffer.append(builder4.toString());
		}
		return buffer.toString();
	}

	private Achievement(int key)
	{
		id = key;
		done = 0;
		// Field 1 picks the condition branch that checkAll uses.
		type = (byte) storage.getValue(key, 1);
	}

	public static void loadAchievements(String filename)
	{
		Achievement a;
		storage = new DataTable(filename);
		// The list is not cleared first, so a second call appends a second set of entries.
		for (int i = 0; i < storage.columnCount; i++)
		{
			a = new Achievement(i);
			achievements.addElement(a);
		}
	}

	public static int claimReward(int id)
	{
		int level = 0;
		int done = 0;
		int gold = 0;
		int exp = 0;
		int skillPoints = 0;
		int scorePoints = 0;
		// If id matches no entry, done stays 0 and the player is told the achievement is not
		// reached.
		for (int i = 0; i < achievements.size(); i++)
		{
			Achievement ach = (Achievement) achievements.elementAt(i);
			if (i == id)
			{
				done = ach.done;
				break;
			}
		}

		switch (done)
		{
			case 0:
				// 未完成
				Toast.showMessage("成就还未达成!");
				level = -1;
				break;

			// State 1 is marked claimed and then falls through into the payout below.
			case 1:
				// 已完成,但未兑换
				((Achievement) achievements.elementAt(id)).done = 2;
				// 继续发放奖励
			default:
				gold = storage.getValue(id, 14);
				exp = storage.getValue(id, 15);
				skillPoints = storage.getValue(id, 16);
				scorePoints = storage.getValue(id, 17);

				if (gold > 0)
				{
					GameCanvas.money += gold;
					FloatingTextManager.addMessageWithColor("获得金钱 " + gold, 0xffff00);
				}

				if (exp > 0)
				{
					GameCanvas.sharedExp += exp;
					FloatingTextManager.addMessageWithColor("获得公共经验 " + exp, 0xfff000);
				}

				if (skillPoints > 0)
				{
					SkillData.totalStock += skillPoints;
					FloatingTextManager.addMessageWithColor("获得技能点 " + skillPoints, 0xfff);
				}

				if (scorePoints > 0)
				{
					GameCanvas.scoreBonus += scorePoints;
					FloatingTextManager.addMessageWithColor("获得成就点 " + scorePoints, 0xfff);
				}

				DialogHelper.showMessage(buildReward(id), "得到成就奖励!");
				break;

			// Switch labels match by value, not by order, so state 2 lands here and not in
			// default. The method returns 0 after a payout and -1 otherwise.
			case 2:
				// 已兑换过
				Toast.showMessage("已领取过了!");
				level = -1;
				break;
		}

		return level;
	}

	/**
	 * Only state 0 entries are tested. A type outside 0–7, or a type 2 sub-kind outside 0–2,
	 * leaves result at 0, so the entry never completes.
	 */
	public static void checkAll()
	{
		for (int i = 0; i < achievements.size(); i++)
		{
			Achievement ach = (Achievement) achievements.elementAt(i);
			if (ach.done == 0)
			{
				int result = 0;
				switch (ach.type)
				{
					case 0:
						// Type 0 needs the loaded stage to equal field 2 and the player level to
						// be at least field 3.
						if (((StageTable.loadIndex == storage.getValue(i, 2)) && (GameCanvas.player.level >= storage
								.getValue(i, 3))))
						{
							result = 1;
						}
						break;
					case 1:
						if (GameCanvas.money >= storage.getValue(i, 4))
						{
							result = 1;
						}
						break;
					case 2:
						// For type 2, field 6 picks the counter (levels, kills or builds), which
						// is compared with field 5.
						switch (storage.getValue(i, 6))
						{
							case 0:
								if (levelCount >= storage.getValue(i, 5))
								{
									result = 1;
								}
								break;

							case 1:
								if (killCount >= storage.getValue(i, 5))
								{
									result = 1;
								}
								break;

							case 2:
								if (buildCount >= storage.getValue(i, 5))
								{
									result = 1;
								}
								break;
						}
						break;
					case 3:
						if (GameCanvas.getTimeUnit(0) >= storage.getValue(i, 7))
						{
							result = 1;
						}
						break;
					case 4:
						if (shotCount >= storage.getValue(i, 9))
						{
							result = 1;
						}
						break;
					case 5:
						if (scoreCount >= storage.getValue(i, 10))
						{
							result = 1;
						}
						break;
					case 6:
						if (upgradeCount >= storage.getValue(i, 11))
						{
							result = 1;
						}
						break;
					case 7:
						if (GameCanvas.sharedExp >= storage.getValue(i, 12))
						{
							result = 1;
						}
						break;
				}

				if (result == 1)
				{
					ach.done = 1;
					Toast.showMessage("完成成就:{1" + storage.getString(0, i) + "}");
				}
			}
		}
	}

	static int buildCount;
	static DataTable storage;
	static int killCount;
	static int levelCount;
	static int scoreCount;

	/**
	 * Holds Achievement objects in table order, so a list index equals a table entry index.
	 */
	static Vector achievements = new Vector();
	int id;
	static int upgradeCount;
	static int shotCount;
	// 0 未完成, 1 已完成, 2 已领取
	byte done;
	static int waveCount;
	// 达成条件类型,取自数据表第1列
	byte type;
}
