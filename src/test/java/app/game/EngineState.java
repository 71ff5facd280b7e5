/*
 * Test helper that puts the engine's process-wide static state back to a blank start and loads the
 * shipped data tables. reset empties the shared vectors, nulls the canvas, dispatcher, player and
 * dialog references, and zeroes the counters and flags the engine classes keep in static fields.
 * The tests call it both before and after each case, so no case sees another's leftovers. tables
 * loads the asset tables in start-up order and sizes the per-skill arrays to the skill table.
 */
package app.game;

/**
 * Clears the static state that the game's classes keep for the life of the process, so that each
 * test starts a fresh game in the same test JVM.
 */
public final class EngineState {
    public static void reset() {
        GameBridge.canvas = null;
        GameBridge.dispatcher = null;
        MenuView.views.removeAllElements();
        Dialog.stack.removeAllElements();
        Toast.queue.removeAllElements();
        ScrollBanner.messages.removeAllElements();
        TriggerZone.zones.removeAllElements();
        SpriteManager.actors.removeAllElements();
        SpriteManager.overlays.removeAllElements();
        SoundEntry.sounds.removeAllElements();
        CommandDispatcher.commands.removeAllElements();
        TipManager.tips.removeAllElements();
        Task.taskList.removeAllElements();
        Achievement.achievements.removeAllElements();
        // Emptying the list alone is not taken as enough here; resetAll is called as well.
        Achievement.resetAll();
        FloatingTextManager.entries.removeAllElements();
        StageTable.levels.removeAllElements();
        GameCanvas.bag.removeAllElements();
        GameCanvas.gearList.removeAllElements();
        GameCanvas.activeDialog = null;
        GameCanvas.money = 0;
        GameCanvas.sharedExp = 0;
        GameCanvas.gameOver = false;
        GameCanvas.clearFlags();
        Config.sent = false;
        Config.enabled = false;
        // The slot array keeps its length; only its entries go back to null.
        java.util.Arrays.fill(QuickSlot.slots, null);
        QuickSlot.page = 0;
        SkillData.totalStock = 0;
        StageTable.loadIndex = 0;
        GameCanvas.player = null;
        GameCanvas.playFrames = 0;
        GameCanvas.variables.clear();
        // One chained assignment zeroes all four Gear fields.
        Gear.statAccumC = Gear.statAccumD = Gear.lastBuffChance = Gear.lastBuffId = 0;
        SaveGame.hero = null;
    }

    /** The game's tables from the assets, as start-up loads them, and the skill arrays sized to them. */
    public static void tables() {
        Unit.loadTable("units.dat");
        RecordEntry.table = new DataTable("status.dat");
        Gear.loadData("gear.dat");
        Gear.gearTable = new DataTable("rarity.dat");
        Gear.gemTable = new DataTable("gems.dat");
        SkillData.db = new DataTable("skills.dat");
        // Each per-skill array gets one slot per column of the skills table, so a skill id indexes
        // those arrays directly; 5 columns give arrays of length 5 and valid ids 0 to 4.
        int n = SkillData.db.columnCount;
        SkillData.cooldowns = new int[n];
        SkillData.cooldownMax = new int[n];
        SkillData.levels = new int[n];
        SkillData.itemCounts = new int[n];
        SkillData.slotIndexes = new int[n];
        Task.loadTasks("tasks.dat");
        Achievement.loadAchievements("achieve.dat");
        GearState.data = new DataTable("attacks.dat");
        ValueLookup.table = new DataTable("values.dat");
    }
}
