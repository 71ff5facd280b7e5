/*
 * Checks that saving a slot and loading it into a freshly reset engine brings back every part of a
 * game in progress, and that a damaged file is refused without touching the live state. setUp
 * clears the engine statics, builds the activity, empties its files directory and loads the
 * tables. play() then builds one fixed game, which each test saves. saveAndReload wipes everything
 * between save and load, so whatever a test reads afterwards must have come from the file. The
 * string builders (roles, gears, tasks, achievements, bar, variables, state) turn static state
 * into text, so before and after compare in one assertEquals.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.storage.LoadException;

import com.tencent.tmgp.lxwxgamemain.GameMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Save and load: each part of the state comes back, and an empty slot or a damaged file changes nothing. */
@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {
    /**
     * The activity's files directory; slot N is written there as saveN.dat, as the file checks
     * below read it.
     */
    private File files;

    @Before
    public void setUp() {
        // The statics are cleared before the activity is built, so setup starts from fresh engine
        // state rather than what an earlier test left behind.
        EngineState.reset();
        ResourceArchive.instance = null;
        GameMain.gv = null;
        Robolectric.buildActivity(GameMain.class).setup();
        // GameMain.ins must already be set by the activity setup above, since it is read straight
        // away.
        files = GameMain.ins.getFilesDir();
        // Every file is deleted so that no save from an earlier test exists; load and slotTime
        // then see only what this test writes.
        for (File f : files.listFiles()) {
            f.delete();
        }
        // The tables are loaded after the reset, because play() and spawnGears build gears and
        // roles from them.
        EngineState.tables();
    }

    @After
    public void tearDown() {
        // The statics are cleared again so this test's game does not leak into other test classes
        // in the same JVM.
        EngineState.reset();
    }

    /** A new game's state: everything reset, the tables loaded again. */
    private static void wipe() {
        // The same reset and table load as setUp, without rebuilding the activity, so a load
        // starts from a new game.
        EngineState.reset();
        EngineState.tables();
    }

    /** Saves to slot 1, then loads it into a new game with a bare hero. */
    private static void saveAndReload() throws Exception {
        SaveGame.save(1);
        wipe();
        // A present player makes load apply the saved stats to that unit at once; with no player
        // they wait in SaveGame.hero, as the title test shows.
        GameCanvas.player = new Unit();
        assertTrue(SaveGame.load(1));
    }

    /**
     * A game in progress: a hero on role 1 wearing a rolled sword (gear 2) and a cloak (gear 6) with
     * an added effect and a gem, a bag, a started task, achievements, skills, the bar and variables.
     */
    private static void play() {
        GameCanvas.playFrames = 125000; // 125 minutes
        GameCanvas.money = 1234;
        GameCanvas.sharedExp = 567;
        // The roles test expects exactly two roles from this string; loadIndex is part of roles(),
        // so its value is checked after the reload.
        StageTable.load("0+5");
        StageTable.loadIndex = 1;
        StageTable role0 = StageTable.get(0);
        role0.stars = 7;
        role0.exp = 99;
        role0.coins = 3;
        Unit hero = new Unit();
        hero.loadFromData(5);
        hero.level = 6;
        hero.hp = 77;
        hero.mp = 33;
        hero.attackChance = 4;
        GameCanvas.player = hero;
        Gear sword = new Gear(2);
        // After the sword is applied, the hero test expects Gear.lastBuffChance to be 30.
        Gear.applyGear(hero, sword);
        // The third argument carries the effects and the fourth the gems, per the tests' own
        // comments; the new cloak lands at bag index 0 and is taken out before being worn, which
        // leaves the bag empty.
        Gear.spawnGears(6, 1, "6-5+7-2", "4");
        Gear cloak = (Gear) GameCanvas.bag.elementAt(0);
        GameCanvas.bag.removeElementAt(0);
        // The roles test expects the sword and the cloak in role 1's slots 0 and 2.
        Gear.applyGear(hero, cloak);

        // Because the bag is empty here, the potions become index 0, the rolled gear 2 index 1 and
        // gear 3 index 2, so the bag holds three gears.
        Gear.spawnGears(0, 3, null, null); // a stack of 3 potions
        Gear.spawnGears(2, 1, "0-9+9-1", "4");
        GameCanvas.bag.addElement(new Gear(3));
        ((Gear) GameCanvas.bag.elementAt(1)).enhanceLevel = 2;

        // Task 0 started with progress 4 reads back as "0:1/4 " in tasks().
        Task.startTask(0);
        Task.setTaskProgress(0, 4);
        GameCanvas.runCommand("d", 4);
        // A variable holds two ints, which variables() prints as v[0]/v[1]; the test reads the 8
        // set here back through getVariableFlag.
        GameCanvas.addVariable("gs", 12);
        GameCanvas.setCounterValue("gs", 8);

        ((Achievement) Achievement.achievements.elementAt(0)).done = 2;
        ((Achievement) Achievement.achievements.elementAt(1)).done = 1;
        Achievement.killCount = 1;
        Achievement.buildCount = 2;
        Achievement.levelCount = 3;
        Achievement.shotCount = 4;
        Achievement.scoreCount = 5;
        Achievement.upgradeCount = 6;
        Achievement.waveCount = 7;

        SkillData.levels[3] = 2;
        SkillData.levels[11] = 5;
        SkillData.totalStock = 9;
        // The potions at bag index 0 become "item@0/2" in bar(), and skill 11 on slot 7 becomes
        // "skill11/7/7".
        QuickSlot.assignItem(2, (Gear) GameCanvas.bag.elementAt(0));
        QuickSlot.assignSkill(7, new SkillData(11));
        QuickSlot.page = 1;
    }

    private static int[] heroStats(Unit u) {
        // The order is fixed so that assertArrayEquals compares the stats field by field.
        return new int[] {u.hp, u.hpMax, u.mp, u.mpMax, u.attack, u.defense, u.bonusStat, u.attackChance, u.attackBonus, u.level, u.speed};
    }

    /** Everything a gear holds, its table stats included, as one comparable text. */
    private static String gear(Gear g) {
        // Empty equipment slots print as "none" in roles().
        if (g == null) {
            return "none";
        }
        // Both the saved parts (id, stack, rolls, sockets, effects) and the stats taken from the
        // table go in, so a gear rebuilt with any difference changes the text.
        return Arrays.toString(new int[] {g.gearId, g.stackCount, g.rarity, g.socketCountCur, g.socketMax, g.enhanceLevel, g.setCount,
                g.index, g.kind, g.slotType, g.maxStack, g.buffChance, g.buffId, g.hpAdd, g.mpAdd, g.dodgeA, g.dodgeB, g.atkBonus,
                g.defBonus, g.hpBonus, g.mpBonus, g.critBonus, g.price})
                + Arrays.toString(g.sockets) + Arrays.toString(g.effectTypes) + Arrays.toString(g.effectValues) + g.gearName;
    }

    private static String gears(Vector v) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < v.size(); i++) {
            s.append(gear((Gear) v.elementAt(i))).append('\n');
        }
        return s.toString();
    }

    private static String roles() {
        StringBuilder s = new StringBuilder();
        // One line per role, with its stats and the gear in each slot; loadIndex is appended after
        // the last line.
        for (int i = 0; i < StageTable.levels.size(); i++) {
            StageTable r = StageTable.get(i);
            s.append(Arrays.toString(new int[] {r.hp, r.atk, r.def, r.speed, r.cost, r.range, r.coins, r.exp, r.unlocked, r.stars}));
            for (int k = 0; k < r.slots.length; k++) {
                s.append(' ').append(gear(r.slots[k]));
            }
            s.append('\n');
        }
        return s.toString() + StageTable.loadIndex;
    }

    private static String tasks() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < Task.taskList.size(); i++) {
            // Each taskList entry is an int array whose first element is the task id; state and
            // progress are looked up by that id.
            int id = ((int[]) Task.taskList.elementAt(i))[0];
            s.append(id).append(':').append(Task.getState(id)).append('/').append(Task.getProgress(id)).append(' ');
        }
        return s.toString();
    }

    private static String achievements() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < Achievement.achievements.size(); i++) {
            s.append(((Achievement) Achievement.achievements.elementAt(i)).done).append(' ');
        }
        return s.append(Arrays.toString(new int[] {Achievement.killCount, Achievement.buildCount, Achievement.levelCount,
                Achievement.shotCount, Achievement.scoreCount, Achievement.upgradeCount, Achievement.waveCount})).toString();
    }

    private static String bar() {
        StringBuilder s = new StringBuilder("page " + QuickSlot.page);
        for (int i = 0; i < QuickSlot.slots.length; i++) {
            QuickSlot q = QuickSlot.slots[i];
            // An item is shown by its position in the bag, so after a load the slot must hold the
            // very gear object that sits in the bag; a skill shows id, slot and slotIndexes[id].
            s.append(' ').append(q == null ? "-" : q.kind == 0 ? "item@" + GameCanvas.bag.indexOf(q.item) + "/" + q.item.index
                    : "skill" + q.skill.id + "/" + q.skill.slot + "/" + SkillData.slotIndexes[q.skill.id]);
        }
        return s.toString();
    }

    private static String variables() {
        StringBuilder s = new StringBuilder();
        String[] names = (String[]) GameCanvas.variables.keySet().toArray(new String[0]);
        // The names are sorted so the text does not depend on the map's iteration order.
        Arrays.sort(names);
        for (String name : names) {
            int[] v = (int[]) GameCanvas.variables.get(name);
            s.append(name).append('=').append(v[0]).append('/').append(v[1]).append(' ');
        }
        return s.toString();
    }

    /** The whole state as text, with the player's stats and the equipment statics. */
    private static String state() {
        // The equipment statics are included because a load reapplies gear; the damaged-save test
        // uses this text to prove that nothing moved.
        return GameCanvas.playFrames + " " + GameCanvas.money + " " + GameCanvas.sharedExp + "\n"
                + (GameCanvas.player == null ? "no hero" : Arrays.toString(heroStats(GameCanvas.player))) + "\n"
                + roles() + "\n" + gears(GameCanvas.bag) + tasks() + "\n" + achievements() + "\n"
                + Arrays.toString(SkillData.levels) + " " + SkillData.totalStock + "\n" + bar() + "\n" + variables() + "\n"
                + Gear.statAccumC + " " + Gear.statAccumD + " " + Gear.lastBuffChance + " " + Gear.lastBuffId;
    }

    @Test
    public void timeMoneySharedExperienceAndVariablesComeBack() throws Exception {
        play();
        // The variables are captured before the reload, so the comparison covers every variable
        // that play() set, the ones made by the commands included.
        String vars = variables();
        saveAndReload();
        assertEquals(125000, GameCanvas.playFrames);
        assertEquals(1234, GameCanvas.money);
        assertEquals(567, GameCanvas.sharedExp);
        assertEquals(vars, variables());
        // d is the saved map, where the lead's command takes the hero
        assertEquals(4, GameCanvas.getVariableValue("d"));
        assertEquals(8, GameCanvas.getVariableFlag("gs"));
    }

    @Test
    public void rolesAndTheirEquipmentComeBack() throws Exception {
        play();
        String roles = roles();
        assertEquals(2, StageTable.levels.size());
        assertNotNull(StageTable.get(1).slots[0]);
        assertNotNull(StageTable.get(1).slots[2]);
        saveAndReload();
        assertEquals(roles, roles());
        assertEquals(1, StageTable.loadIndex);
    }

    @Test
    public void theHeroKeepsItsStatsAndTheEquipmentIsNotCountedTwice() throws Exception {
        play();
        int[] hero = heroStats(GameCanvas.player);
        int accumC = Gear.statAccumC;
        int accumD = Gear.statAccumD;
        int buff = Gear.lastBuffChance;
        int buffValue = Gear.lastBuffId;
        assertTrue(accumC >= 5); // the cloak's effect 6-5, and what the cloak rolled
        assertEquals(30, buff); // the sword's column 27
        SaveGame.save(1);
        wipe();
        // A different hero, together with stale statAccumC and lastBuffChance, means a load that
        // adds gear on top of existing values, or leaves them, would fail the checks below.
        Unit other = new Unit();
        other.loadFromData(0);
        GameCanvas.player = other;
        Gear.statAccumC = 50;
        Gear.lastBuffChance = 1;
        assertTrue(SaveGame.load(1));
        // The present player is kept and overwritten in place, and nothing is left waiting in
        // SaveGame.hero.
        assertSame(other, GameCanvas.player);
        assertArrayEquals(hero, heroStats(other));
        assertEquals(accumC, Gear.statAccumC);
        assertEquals(accumD, Gear.statAccumD);
        assertEquals(buff, Gear.lastBuffChance);
        assertEquals(buffValue, Gear.lastBuffId);
        assertNull(SaveGame.hero);
    }

    @Test
    public void loadedFromTheTitleTheStatsWaitForTheHero() throws Exception {
        play();
        int[] hero = heroStats(GameCanvas.player);
        SaveGame.save(1);
        wipe();
        // With no player, as on the title screen, load must keep the stats until restoreHero is
        // given the spawned unit.
        assertNull(GameCanvas.player);
        assertTrue(SaveGame.load(1));
        assertNull(GameCanvas.player);
        Unit spawned = new Unit();
        spawned.loadFromData(0);
        SaveGame.restoreHero(spawned);
        assertArrayEquals(hero, heroStats(spawned));
        // handed over once: a hero made later keeps its own stats
        Unit next = new Unit();
        next.loadFromData(0);
        int[] own = heroStats(next);
        SaveGame.restoreHero(next);
        assertArrayEquals(own, heroStats(next));
    }

    @Test
    public void theBagComesBackWithRollsGemsStacksAndStats() throws Exception {
        play();
        String bag = gears(GameCanvas.bag);
        Gear potions = (Gear) GameCanvas.bag.elementAt(0);
        assertEquals(3, potions.stackCount);
        saveAndReload();
        assertEquals(3, GameCanvas.bag.size());
        assertEquals(bag, gears(GameCanvas.bag));
        Gear sword = (Gear) GameCanvas.bag.elementAt(1);
        // Bag index 1 is the gear 2 spawned with gem 4 and given enhanceLevel 2 in play().
        assertArrayEquals(new int[] {4}, sword.sockets);
        assertEquals(2, sword.enhanceLevel);
        // the gem (gear 4: hp 20) and the effect 0-9 are in the stats, on top of what the sword rolled
        assertTrue(sword.hpAdd >= 20 + 9);
    }

    @Test
    public void tasksAndAchievementsComeBack() throws Exception {
        play();
        String tasks = tasks();
        String achievements = achievements();
        assertEquals("0:1/4 ", tasks);
        saveAndReload();
        assertEquals(tasks, tasks());
        assertEquals(achievements, achievements());
    }

    @Test
    public void skillsAndTheShortcutBarComeBack() throws Exception {
        play();
        int[] levels = SkillData.levels.clone();
        String bar = bar();
        assertEquals("page 1 - - item@0/2 - - - - skill11/7/7 - - - -", bar);
        saveAndReload();
        assertArrayEquals(levels, SkillData.levels);
        assertEquals(9, SkillData.totalStock);
        assertEquals(bar, bar());
        assertSame(GameCanvas.bag.elementAt(0), QuickSlot.slots[2].item);
    }

    @Test
    public void aSecondSaveOfTheLoadedGameIsTheSameFile() throws Exception {
        play();
        saveAndReload();
        // Byte-equal files show that load restores everything save writes, in the same form.
        SaveGame.save(2);
        assertArrayEquals(Files.readAllBytes(new File(files, "save1.dat").toPath()),
                Files.readAllBytes(new File(files, "save2.dat").toPath()));
    }

    @Test
    public void aDamagedSaveIsRefusedAndChangesNothing() throws Exception {
        play();
        SaveGame.save(1);
        File file = new File(files, "save1.dat");
        long length = file.length();
        wipe();
        // A different game (money 5, two potions) is set up first, so a load that got partway
        // through would change state().
        GameCanvas.player = new Unit();
        GameCanvas.money = 5;
        Gear.spawnGears(0, 2, null, null);
        String before = state();

        // cut short in the middle of the bag
        RandomAccessFile cut = new RandomAccessFile(file, "rw");
        // Half the length is cut, which per the comment above ends the file inside the bag.
        cut.setLength(length / 2);
        cut.close();
        assertRefused(1);
        assertEquals(before, state());

        // not a save at all
        FileOutputStream out = new FileOutputStream(file);
        out.write("this is not a saved game".getBytes("UTF-8"));
        out.close();
        assertRefused(1);
        assertEquals(before, state());
        // slotTime also reports -1 for the unreadable file.
        assertEquals(-1, SaveGame.slotTime(1));
    }

    /**
     * load must throw LoadException; returning either true or false reaches fail().
     */
    private static void assertRefused(int slot) {
        try {
            SaveGame.load(slot);
            fail("a damaged save was loaded");
        } catch (LoadException expected) {
        }
    }
}
