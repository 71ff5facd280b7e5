/*
 * Queues resource-loading commands and later runs them as a batch. Calling execute with any code
 * other than -1 or -2 appends that code, stored as a decimal string, and its argument to a shared
 * static Vector. Calling it with -2 walks the Vector in insertion order; for each entry it splits
 * the argument on '+' and stores the loaded animations, sprites, tables and data in static fields
 * of GameCanvas, Unit, SkillData, Gear and other classes. Calling it with -1 empties the Vector.
 * Running the batch does not clear it, so a later -2 reloads every entry still queued.
 */
package app.game;

import java.util.Vector;

public final class CommandDispatcher {
    /**
     * Each element is a two-element String array: the command code as text, then the raw
     * '+'-joined argument.
     */
    static Vector commands;

    static {
        CommandDispatcher.commands = new Vector();
    }

    public static void execute(final int n, final String str) {
        if (n == -1) {
            CommandDispatcher.commands.removeAllElements();
        }
        else if (n == -2) {
            for (int i = 0; i < CommandDispatcher.commands.size(); ++i) {
                final String[] array = (String[]) CommandDispatcher.commands.elementAt(i);
                // Parses the stored code back into the command kind; kinds without a case, such as
                // 7, are skipped.
                final int parseIntOrDefault = ImageEffects.parseIntOrZero(array[0]);
                final String[] splitByChar = GameCanvas.splitByChar(array[1], '+');
                // A null split result skips the entry before its kind is checked, so even kind 9,
                // which ignores its argument, needs a split that yields an array.
                if (splitByChar != null) {
                    switch (parseIntOrDefault) {
                        // Kind 1 reads fixed indices 0 to 2, plus 3 and 4 when the screen is wider
                        // than 176 pixels; a shorter list throws ArrayIndexOutOfBoundsException,
                        // which nothing here catches.
                        case 1 -> {
                            GameCanvas.menuAnimationA = GameCanvas.loadAnimation(splitByChar[0]);
                            GameCanvas.menuAnimationB = GameCanvas.loadAnimation(splitByChar[1]);
                            GameCanvas.rainImage = GameCanvas.loadAnimation(splitByChar[2]);
                            if (GameCanvas.screenWidth > 176) {
                                GameCanvas.menuAnimationC = GameCanvas.loadAnimation(splitByChar[3]);
                                GameCanvas.menuAnimationD = GameCanvas.loadAnimation(splitByChar[4]);
                            }
                        }
                        case 2 -> {
                            GameCanvas.hudPanel = new BackgroundMusic(splitByChar[0]);
                        }
                        case 3 -> {
                            GameCanvas.effectSheetA = GameCanvas.loadAnimation(splitByChar[0]);
                            GameCanvas.effectSheetB = GameCanvas.loadAnimation(splitByChar[1]);
                            GameCanvas.effectSheetC = GameCanvas.loadAnimation(splitByChar[2]);
                            GameCanvas.effectSheetD = GameCanvas.loadAnimation(splitByChar[3]);
                        }
                        case 4 -> {
                            GameCanvas.titleAnimation = GameCanvas.loadAnimation(splitByChar[0]);
                            Unit.damageSprite = new Sprite(splitByChar[1]);
                        }
                        case 5 -> {
                            // Kind 5 takes up to ten table names by position and loads only those
                            // present, so an argument like "a+b" loads just the Unit table and
                            // RecordEntry.table.
                            if (splitByChar.length > 0) {
                                Unit.loadTable(splitByChar[0]);
                            }
                            if (splitByChar.length > 1) {
                                RecordEntry.table = new DataTable(splitByChar[1]);
                            }
                            if (splitByChar.length > 2) {
                                Gear.loadData(splitByChar[2]);
                            }
                            if (splitByChar.length > 3) {
                                // Loads the skill table, takes its columnCount as pendingCount and
                                // sizes the five per-skill arrays to match; a columnCount of 12
                                // gives each array 12 zeroed entries.
                                SkillData.cooldowns = new int[(SkillData.pendingCount = (SkillData.db = new DataTable(splitByChar[3])).columnCount)];
                                SkillData.cooldownMax = new int[SkillData.pendingCount];
                                SkillData.levels = new int[SkillData.pendingCount];
                                SkillData.itemCounts = new int[SkillData.pendingCount];
                                SkillData.slotIndexes = new int[SkillData.pendingCount];
                            }
                            if (splitByChar.length > 4) {
                                Task.loadTasks(splitByChar[4]);
                            }
                            if (splitByChar.length > 5) {
                                GearState.data = new DataTable(splitByChar[5]);
                            }
                            if (splitByChar.length > 6) {
                                Achievement.loadAchievements(splitByChar[6]);
                            }
                            if (splitByChar.length > 7) {
                                Gear.gearTable = new DataTable(splitByChar[7]);
                            }
                            if (splitByChar.length > 8) {
                                Gear.gemTable = new DataTable(splitByChar[8]);
                            }
                            if (splitByChar.length > 9) {
                                ValueLookup.table = new DataTable(splitByChar[9]);
                            }
                        }
                        case 6 -> {
                            // Kind 6 needs at least six entries; index 1 is not a sprite but the
                            // Unit definition loaded below.
                            GameCanvas.spriteSheetA = new Sprite(splitByChar[0]);
                            GameCanvas.spriteSheetB = new Sprite(splitByChar[2]);
                            GameCanvas.effectPlayer = new Sprite(splitByChar[3]);
                            GameCanvas.scrollBar = new Sprite(splitByChar[4]);
                            (GameCanvas.pendingActor = new Unit()).load(splitByChar[1], 1);
                            // The Unit must be created and loaded from index 1 before its labels
                            // are set; the label array is looked up with the scriptDirectory
                            // prefix on index 5.
                            GameCanvas.pendingActor.labels = GameCanvas.findCachedArray(String.valueOf(GameCanvas.scriptDirectory) + splitByChar[5]);
                        }
                        case 8 -> {
                            GameCanvas.numberSprites[0] = new Sprite(splitByChar[0]);
                            GameCanvas.numberSprites[1] = new Sprite(splitByChar[1]);
                            GameCanvas.numberSprites[2] = new Sprite(splitByChar[2]);
                        }
                        case 9 -> {
                            Config.reset();
                        }
                        default -> {
                        }
                    }
                }
            }
        }
        else {
            // Every code other than -1 and -2, including 0 and other negatives, is queued, and the
            // string is stored exactly as given.
            CommandDispatcher.commands.addElement(new String[]{"" + n, str});
        }
    }
}
