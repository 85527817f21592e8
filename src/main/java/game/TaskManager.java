/*
 * Tracks quests in a flat int table with six ints per task: status at offset 0, type at 1, an item
 * id passed to Game.consumeItem at completion at 4, and gold at 5. Status runs from 0 (not opened)
 * through 1 (offered), 2 (running) and 3 (targets met) to 4 (done), and setTaskStatus queues the
 * matching message as it stores each step. Type 1 tasks are met by item quantities listed in
 * findResData, type 3 by kill counts in killEnemyProgress, and type 2 at once when started. Each
 * counted kill shows a hint that scrolls up through ten slots drawn by drawTaskHints.
 */
package game;

import app.game.BitmapFont;
import app.game.ImageLoader;
import app.game.Painter;

public final class TaskManager {

	/**
	 * Status sits at the start of each six-int record, so task 3 reads taskData[18].
	 */
	static int getTaskStatus(int taskId) {
		return taskData[taskId * 6];
	}

	static {
		// Per slot: [0] is 1 while the hint is shown, [1] is its y position in pixels.
		hintSlots = new int[10][2];
		hintTexts = new String[10];
	}

	static void loadTaskFiles() {
		taskNewLifeData = ImageLoader.loadIntTable("/data/TaskNewLife.bin");
		awardResData = ImageLoader.loadShortTable("/data/TaskAwardRes.bin");
		findResData = ImageLoader.loadShortTable("/data/TaskFindRes.bin");
	}

	/**
	 * The task giver's dialog: the offer at status 1, the hint while the task runs (2), the turn-in
	 * once its targets are met (3), and for a finished task (4) the first task it opened that still
	 * has something to say. A task not yet opened (0) says nothing.
	 */
	static void talkAbout(int taskId) {
		switch (getTaskStatus(taskId)) {
			case 1:
				GameState.menuScreen.startDialog(taskId, 1);
				break;
			case 2:
				GameState.menuScreen.startDialog(taskId, 3);
				break;
			case 3:
				GameState.menuScreen.startDialog(taskId, 2);
				break;
			case 4:
				// Negative entries are skipped and the loop stops once a follow-up has opened a
				// message; recursion reaches deeper through follow-ups that are also finished.
				for (int j = 0; j < taskNewLifeData[taskId].length && !GameState.menuScreen.messageOpen; j++) {
					if (taskNewLifeData[taskId][j] >= 0) {
						talkAbout(taskNewLifeData[taskId][j]);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Status 4 opens dialog 5 before storing; any status other than 2, 3 and 4 is stored with no
	 * message.
	 */
	static void setTaskStatus(int taskId, int status) {
		switch (status) {
			case 2:
				GameState.menuScreen.queueMessage(Strings.texts[132] + getTaskTitle(taskId));
				// Checked before this call stores the new status, so for task 0 itself the old
				// status counts.
				if (getTaskStatus(0) == 2) {
					GameState.menuScreen.resetList();
					GameState.menuScreen.startTicker(Strings.texts[159], -1);
				}
				taskData[taskId * 6] = status;
				return;
			case 3:
				// Type 2 tasks reach 3 straight from onTaskProgress, so they get the start text
				// instead of the completion text.
				if (getTaskType(taskId) != 2) {
					GameState.menuScreen.queueMessage(getTaskTitle(taskId) + Strings.texts[133]);
					taskData[taskId * 6] = status;
					return;
				} else {
					GameState.menuScreen.queueMessage(Strings.texts[132] + getTaskTitle(taskId));
					taskData[taskId * 6] = status;
					return;
				}
			case 4:
				Game.openDialog(5);
		}
					taskData[taskId * 6] = status;
	}

	/**
	 * Takes the first free slot and starts the text at y 480; with all ten slots busy the hint is
	 * dropped. If the previous hint has not yet risen one line plus 4 pixels, the new one starts
	 * lower by the shortfall: with lineHeight 20 and the previous hint at 470, it starts at 480 +
	 * 24 - 10 = 494.
	 */
	private static void showTaskHint(String text) {
		if (text != null) {
			int i = 0;
			while (i < hintSlots.length) {
				if (hintSlots[i][0] == 0) {
					hintTexts[i] = text;
					hintSlots[i][0] = 1;
					hintSlots[i][1] = 480;
					// keep a gap of one line to the previous hint still scrolling in
					if (480 - hintSlots[currentHintIndex][1] <= 4 + BitmapFont.lineHeight) {
						hintSlots[i][1] = 480 + (4 + BitmapFont.lineHeight) - (480 - hintSlots[currentHintIndex][1]);
					}
					currentHintIndex = i;
					return;
				}
				i++;
			}
		}
	}

	/**
	 * findResData rows hold [itemId, count] pairs; an index past the last pair gives -1.
	 */
	private static int getTaskTargetId(int taskId, int index) {
		if (index >= getTargetCount(taskId)) {
			return -1;
		}
		return findResData[taskId][(index * 2)];
	}

	static void loadKillEnemyFiles() {
		// taskData is loaded here too, so this must run before any status is read.
		taskData = ImageLoader.loadIntArray("/data/TaskData.bin");
		// Both tables come from the same file: killEnemyData keeps the required counts while
		// killEnemyProgress holds the counts still to go and drops with each kill.
		killEnemyData = ImageLoader.loadShortTable("/data/KillEnemy.bin");
		killEnemyProgress = ImageLoader.loadShortTable("/data/KillEnemy.bin");
	}

	/**
	 * Each matching entry of a running type 3 task is counted down once and shows a progress hint,
	 * and every decrement also runs checkTaskCompletion.
	 */
	static void onEnemyKilled(int monsterId) {
		Game.log("死亡身份：" + monsterId);
		for (int i = 0; i < taskData.length / 6; i++) {
			if (getTaskStatus(i) == 2 && getTaskType(i) == 3) {
				Game.log("任务ID：" + i);
				for (int j = 0; j < getKillEntryCount(i); j++) {
					Game.log("任务击杀身份=" + getKillTargetId(i, j));
					if (getKillTargetId(i, j) == monsterId) {
						decrementKillCount(i, j);
						showTaskHint(describeTask(i, monsterId));
					}
				}
			}
		}
	}

	private static int getTaskTargetCount(int taskId, int index) {
		if (index >= getTargetCount(taskId)) {
			return -1;
		}
		return findResData[taskId][(index * 2 + 1)];
	}

	/**
	 * An unmet target skips that task only; later tasks are still checked in this pass.
	 */
	static void checkTaskCompletion() {
		tasks: for (int i = 0; i < taskData.length / 6; i++) {
			if (getTaskStatus(i) == 2) {
				switch (getTaskType(i)) {
					case 1:
						for (int j = 0; j < getTargetCount(i); j++) {
							if (Game.getQuantity(getTaskTargetId(i, j)) < getTaskTargetCount(i, j)) {
								continue tasks;
							}
						}
						setTaskStatus(i, 3);
						break;
					case 3:
						for (int j = 0; j < getKillEntryCount(i); j++) {
							if (getKillCount(i, j) > 0) {
								continue tasks;
							}
						}
						setTaskStatus(i, 3);
						break;
					default:
						break;
				}
			}
		}
	}

	static String[] getTaskNames(int taskId) {
		return Strings.taskText[taskId][4];
	}

	private static int getKillTargetId(int taskId, int index) {
		if (index >= getKillEntryCount(taskId)) {
			return -1;
		}
		return killEnemyProgress[taskId][(index * 2)];
	}

	/**
	 * Each call moves every active hint up 2 pixels and frees its slot once it rises above -(4 +
	 * lineHeight); the strip from y 420 to 480 is cleared before each hint is drawn.
	 */
	static void drawTaskHints() {
		int i = 0;
		while (i < hintSlots.length) {
			if (hintSlots[i][0] == 1) {
				Painter.clearRect(GameState.graphics, 0, 420, 800, 60);
				Painter.drawText(GameState.graphics, hintTexts[i], 16777215, 800, hintSlots[i][1], 24);
				hintSlots[i][1] -= 2;
				if (hintSlots[i][1] < -(4 + BitmapFont.lineHeight)) {
					hintSlots[i][0] = 0;
				}
			}
			i++;
		}
		Painter.resetState(GameState.graphics);
	}

	static String[] getTaskDescriptions(int taskId) {
		return Strings.taskText[taskId][1];
	}

	private static int getKillTargetCount(int taskId, int index) {
		if (index >= getKillEntryCount(taskId)) {
			return -1;
		}
		return killEnemyData[taskId][(index * 2 + 1)];
	}

	/**
	 * Type 2 falls out of the switch and goes straight to status 3. Type 1 starts at 2 and is
	 * checked at once, so items already held can complete it immediately.
	 */
	static void onTaskProgress(int taskId) {
		switch (getTaskType(taskId)) {
			default:
				setTaskStatus(taskId, 2);
				return;
			case 1:
				setTaskStatus(taskId, 2);
				checkTaskCompletion();
				return;
			case 2:
		}
		setTaskStatus(taskId, 3);
	}

	static String[] getTaskHints(int taskId) {
		return Strings.taskText[taskId][3];
	}

	private static int getKillCount(int taskId, int index) {
		if (index >= getKillEntryCount(taskId)) {
			return -1;
		}
		return killEnemyProgress[taskId][(index * 2 + 1)];
	}

	/**
	 * Order: mark done, open follow-ups, hand over items for type 1, pay gold, pass the slot 4
	 * item to consumeItem, then apply the item rewards.
	 */
	static void completeTask(int taskId) {
		setTaskStatus(taskId, 4);
		int i = taskNewLifeData[taskId].length;
		for (int j = 0; j < i; j++) {
			int k;
			if (j >= taskNewLifeData[taskId].length) {
				k = -1;
			} else {
				k = taskNewLifeData[taskId][j];
			}
			if (k >= 0) {
				setTaskStatus(k, 1);
			}
		}

        switch (getTaskType(taskId)) {
            case 1:
                // The items found are handed over.
                for (int j = 0; j < getTargetCount(taskId); j++) {
                    Game.setItemCount(getTaskTargetId(taskId, j), Game.getQuantity(getTaskTargetId(taskId, j)) - getTaskTargetCount(taskId, j));
                }
                // Handing over items can leave another met type 1 task short: if two tasks each
                // need 5 of one item and 5 are held, both are at 3, and completing one leaves 0,
                // so the other drops back to 2.
                for (int j = 0; j < taskData.length / 6; j++) {
                    switch (getTaskStatus(j)) {
                        case 3:
                            switch (getTaskType(j)) {
                                case 1:
                                    for (int k = 0; k < getTargetCount(j); k++) {
                                        if (Game.getQuantity(getTaskTargetId(j, k)) < getTaskTargetCount(j, k)) {
                                            setTaskStatus(j, 2);
                                        }
                                    }
                            }
                    }
                }
                break;
            default:

        }
		int j = taskData[(taskId * 6 + 5)];
		if (j > 0) {
			Game.addGold(j);
			GameState.menuScreen.queueMessage(Strings.texts[77] + j + "金币");
		}
		j = taskData[(taskId * 6 + 4)];
		if (j > 0) {
			Game.consumeItem(Game.inventory, j);
		}
		applyRewards(taskId);
	}

	/**
	 * Clamped at 0, so extra kills of a met target keep the count at 0.
	 */
	private static void decrementKillCount(int taskId, int index) {
		killEnemyProgress[taskId][(index * 2 + 1)] -= 1;
		if (killEnemyProgress[taskId][(index * 2 + 1)] < 0) {
			killEnemyProgress[taskId][(index * 2 + 1)] = 0;
		}
		checkTaskCompletion();
	}

	private static int getTaskType(int taskId) {
		return taskData[(taskId * 6 + 1)];
	}

	/**
	 * Builds the text with kills so far, then the required count: with 5 required and 3 still to
	 * go it shows 2 and 5. Returns null when the target is not in the task, and showTaskHint then
	 * shows nothing.
	 */
	private static String describeTask(int taskId, int targetId) {
		int i = 0;
		while (i < getKillEntryCount(taskId)) {
			if (getKillTargetId(taskId, i) == targetId) {
				return "" + Strings.monsterNames[getKillTargetId(taskId, i)] + Strings.texts[13] + (getKillTargetCount(taskId, i) - getKillCount(taskId, i)) + Strings.texts[14] + getKillTargetCount(taskId, i);
			}
			i++;
		}
		return null;
	}

	/**
	 * awardResData rows hold [itemId, count] pairs, each passed to Game.setItemCount by
	 * applyRewards.
	 */
	private static int getRewardCount(int taskId) {
		return awardResData[taskId].length / 2;
	}

	private static void applyRewards(int taskId) {
		int i = getRewardCount(taskId);
		for (int j = 0; j < i; j++) {
			int itemId;
			if (j >= getRewardCount(taskId)) {
				itemId = -1;
			} else {
				itemId = awardResData[taskId][(j * 2)];
			}
			int itemCount;
			if (j >= getRewardCount(taskId)) {
				itemCount = -1;
			} else {
				itemCount = awardResData[taskId][(j * 2 + 1)];
			}
			Game.setItemCount(itemId, itemCount);
		}
	}

	private static int getTargetCount(int taskId) {
		return findResData[taskId].length / 2;
	}

	private static int getKillEntryCount(int taskId) {
		return killEnemyProgress[taskId].length / 2;
	}

	private static String getTaskTitle(int taskId) {
		return Strings.taskText[taskId][0][0];
	}

	static int[] taskData;
	static short[][] killEnemyData;
	static short[][] killEnemyProgress;
	private static int[][] taskNewLifeData;
	private static short[][] awardResData;
	private static short[][] findResData;
	static int[][] hintSlots;
	static String[] hintTexts;
	static int currentHintIndex;
}
