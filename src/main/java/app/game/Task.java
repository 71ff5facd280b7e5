/*
 * Reads task definitions from a DataTable, one entry per column. Each task's state lives in a
 * GameCanvas variable named "M" plus the task id, and loadTasks creates these at 0, so it must run
 * first. startTask sets state 1, claimReward pays only at state 2 or 3, and firstUnfinished treats
 * only 3 as done. taskList records started ids as one-element int arrays.
 */
package app.game;

import java.util.Vector;

public final class Task
{
	/**
	 * Copies numeric fields 1–10 and strings 0–2 of the entry. Rewards use fields 8–10.
	 */
	public Task(int key)
	{
		id = key;
		goldReward = storage.getValue(key, 1);
		storyId = storage.getValue(key, 2);
		targetCount = storage.getValue(key, 3);
		typeId = storage.getValue(key, 4);
		groupId = storage.getValue(key, 5);
		rewardId = storage.getValue(key, 6);
		priority = storage.getValue(key, 7);
		gold = storage.getValue(key, 8);
		exp = storage.getValue(key, 9);
		skillPoints = storage.getValue(key, 10);
		title = storage.getString(0, key);
		description = storage.getString(1, key);
		hint = storage.getString(2, key);
	}

	/**
	 * Returns the first id whose state is not 3, or -1 for a null, empty or fully done array. For
	 * example, ids {4,7} with states {3,2} give 7.
	 */
	public static int firstUnfinished(int[] tasks)
	{
		int result = -1;
		int task = -1;
		if (tasks != null)
		{
			for (int i = 0; i < tasks.length; i++)
			{
				task = tasks[i];
				if (getState(task) != 3)
				{
					result = task;
					break;
				}
			}
		}

		return result;
	}

	public static void startTask(int taskId)
	{
		// Starting the same task twice adds two list entries.
		GameCanvas.runCommand("M" + taskId, 1);
		int[] o = new int[] { taskId };
		taskList.addElement(o);
	}

	public static void setTaskState(int taskId, int state)
	{
		GameCanvas.runCommand("M" + taskId, state);
	}

	public static void loadTasks(String filename)
	{
		storage = new DataTable(filename);
		for (int i = 0; i < storage.columnCount; i++)
		{
			GameCanvas.addVariable("M" + i, 0);
		}
	}

	public static void removeTask(int taskId)
	{
		int rewardType = 0;
		for (int i = 0; i < taskList.size(); i++)
		{
			if (((int[]) taskList.elementAt(i))[0] == taskId)
			{
				// A field 6 value of 2 returns the task to state 0, and any other value sets 3.
				rewardType = storage.getValue(taskId, 6);
				if (rewardType == 2)
				{
					GameCanvas.runCommand("M" + taskId, 0);
				}
				else
				{
					GameCanvas.runCommand("M" + taskId, 3);
				}
				taskList.removeElementAt(i);
				// Stepping back after a removal keeps the next entry from being skipped, so every
				// entry for taskId goes.
				i--;
			}
		}
	}

	public static void setTaskProgress(int taskId, int progress)
	{
		GameCanvas.setCounterValue("M" + taskId, progress);
	}

	public static String[] getTaskNames()
	{
		int i;
		String[] names = new String[taskList.size()];
		for (i = 0; i < taskList.size(); i++)
		{
			int[] o = (int[]) taskList.elementAt(i);
			names[i] = storage.getString(0, o[0]);
		}

		return names;
	}

	/**
	 * The title is written only when gold is positive. For example, gold 0 and exp 20 give
	 * "|经验值:20". If all three rewards are zero, the result is empty.
	 */
	public static String describe(int taskId)
	{
		Task task = new Task(taskId);
		String result = "";

		if (task.gold > 0)
		{
			result = new StringBuilder(result).append(task.title).append("|金钱:")
					.append(task.gold).toString();
		}
		if (task.exp > 0)
		{
			result = new StringBuilder(result).append("|经验值:").append(task.exp)
					.toString();
		}
		if (task.skillPoints > 0)
		{
			result = new StringBuilder(result).append("|获得技能点:")
					.append(task.skillPoints).toString();
		}
		return result;
	}

	/**
	 * Pays fields 8–10 when the state is 2 or 3 and adds one to Achievement.upgradeCount. The
	 * state itself is not changed here. Returns 0, or -1 with a toast.
	 */
	public static int claimReward(int taskId)
	{
		int state = getState(taskId);
		int error = 0;

		switch (state)
		{
			case 2:
			case 3:
				Task task = new Task(taskId);

				if (task.gold > 0)
				{
					GameCanvas.money += task.gold;
					FloatingTextManager.addMessageWithColor("获得金钱 " + task.gold, 0xffff00);
				}

				if (task.exp > 0)
				{
					GameCanvas.sharedExp += task.exp;
					FloatingTextManager.addMessageWithColor("获得公共经验 " + task.exp, 0xfff000);
				}

				if (task.skillPoints > 0)
				{
					SkillData.totalStock += task.skillPoints;
					FloatingTextManager.addMessageWithColor("获得技能点 " + task.skillPoints, 0xfff);
				}

				DialogHelper.showMessage(describe(taskId), "得到任务奖励");
				Achievement.upgradeCount++;
				break;

			default:
				// 未完成
				Toast.showMessage("任务未完成!");
				error = -1;
				break;
		}

		return error;
	}

	public static int getState(int taskId)
	{
		return GameCanvas.getVariableValue("M" + taskId);
	}

	public static int getProgress(int taskId)
	{
		return GameCanvas.getVariableFlag("M" + taskId);
	}

	public static int findTask(int category)
	{
		return firstUnfinished(getTaskIds(category));
	}

	/**
	 * Collects the entries whose field 1 equals the argument. For example, a table whose field 1
	 * values are {2,5,2} gives {0,2} for 2.
	 */
	public static int[] getTaskIds(int typeId)
	{
		Vector v = new Vector();
		for (int i = 0; i < storage.columnCount; i++)
		{
			if (storage.getValue(i, 1) == typeId)
			{
				int[] iv = new int[1];
				iv[0] = i;
				v.addElement(iv);
			}
		}

		int[] result = new int[v.size()];

		for (int i = 0; i < result.length; i++)
		{
			final int[] iv = (int[]) v.elementAt(i);
			result[i] = iv[0];
		}

		return result;
	}

	public final String getSummary()
	{
		String result = "";
		// The unit name is string field 0 of Unit.table at storyId.
		String unitName = Unit.table.getString(0, storyId);
		result = new StringBuilder(result).append("杀死{0").append(targetCount)
				.append("}个{").append(unitName).append("}|").toString();
		result = new StringBuilder(result).append(description).append("|").toString();
		int progress = getProgress(id);
		// With targetCount 5 and progress 2, this part reads "{2进度:2/5}".
		result = new StringBuilder(result).append("{2进度:").append(progress)
				.append("/").append(targetCount).append("}").toString();
		// Only state 2 gets the completion tag.
		if (getState(id) == 2)
		{
			result = new StringBuilder(result).append(" {4完成任务}").toString();
		}
		else
		{
			result = new StringBuilder(result).append(" {4未完成}").toString();
		}

		return result;
	}

	int exp;
	int gold;
	int goldReward;
	String hint;
	int id;
	String description;
	static DataTable storage;
	int targetCount;
	int typeId;
	int groupId;
	int rewardId;
	int priority;
	int skillPoints;
	/**
	 * Holds started ids, each wrapped in an int[1].
	 */
	static Vector taskList = new Vector();
	String title;
	int storyId;
}
