/*
 * Robolectric tests of damage, trigger zones, drops, the bag, skill costs, achievements,
 * knock-back and path following, run on the shipped asset tables. setUp starts a GameMain
 * activity, builds a GameCanvas, loads the tables through EngineState, loads the role data through
 * StageTable and sets the game state to 2 before each test. tearDown resets the static state.
 * field places a hero at x 100 and a bandit 40 px to its right, both at y 200, and most tests
 * start from it.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tmgp.lxwxgamemain.GameMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the field and the menus rest on, on the shipped tables. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Before
    public void setUp() {
        EngineState.reset();
        GameMain.gv = null;
        Robolectric.buildActivity(GameMain.class).setup();
        new GameCanvas();
        EngineState.tables();
        StageTable.load("0+5");
        GameCanvas.state = 2;
    }

    @After
    public void tearDown() {
        EngineState.reset();
    }

    /** The hero and, at 40 px to its right, a bandit. */
    private static Unit[] field() {
        Unit hero = new Unit(0);
        hero.posX = 100;
        hero.posY = 200;
        // The hero also becomes GameCanvas.player, which the damage, zone and distance code read.
        GameCanvas.player = hero;
        GameCanvas.actors.addElement(hero);
        Unit bandit = new Unit(1);
        bandit.posX = 140;
        bandit.posY = 200;
        GameCanvas.actors.addElement(bandit);
        return new Unit[]{hero, bandit};
    }

    private static GearState punch(Unit attacker) {
        // The hero-side attack used by the damage tests; the bandit's attack on the hero passes 1
        // as the first argument.
        return new GearState(0, attacker, 0);
    }

    @Test
    public void damageCritsAndDodges() {
        Unit[] u = field();
        Unit hero = u[0];
        Unit bandit = u[1];
        // no crit (the roll must fall below the target's attackChance + 5)
        bandit.attackChance = -5;
        // With no possible crit, the hit takes exactly enemyDamage off the bandit's 40 hp.
        bandit.applyHit(punch(hero), new Point(140, 180), hero, true);
        assertEquals(40 - GameCanvas.enemyDamage(hero.attack, bandit.defense), bandit.hp);
        // a sure crit adds critBonus percent
        bandit.hp = 40;
        bandit.attackChance = 95;
        // hitImmunity is zeroed before each later hit in this test, so the earlier hit does not
        // keep the next one from landing.
        bandit.hitImmunity = 0;
        bandit.applyHit(punch(hero), new Point(140, 180), hero, true);
        int plain = GameCanvas.enemyDamage(hero.attack, bandit.defense);
        // The crit adds percentOf(plain, critBonus) on top: with a plain hit of 10 and a bonus of
        // 50 percent, 15 comes off in all.
        assertEquals(40 - plain - GameCanvas.percentOf(plain, GameCanvas.critBonus), bandit.hp);
        // a sure dodge takes nothing
        bandit.hp = 40;
        // attackBonus 100 makes the dodge certain.
        bandit.attackBonus = 100;
        bandit.applyHit(punch(hero), new Point(140, 180), hero, true);
        assertEquals(40, bandit.hp);
        // the hero takes the player's formula: his defence halves into it
        hero.attackChance = -5;
        hero.applyHit(new GearState(1, bandit, 0), new Point(100, 180), bandit, true);
        // The hero starts at 200 hp, and his damage comes from playerDamage, not enemyDamage.
        assertEquals(200 - GameCanvas.playerDamage(bandit.attack, hero.defense), hero.hp);
        // playerDamage(20, 10) is 20 less half of 10, that is 15, and it never goes below 1.
        assertEquals(Math.max(1, 20 - 5), GameCanvas.playerDamage(20, 10));
    }

    @Test
    public void anEntryZoneQueuesItsScriptOncePerEntry() {
        Unit hero = field()[0];
        // A kind-1 zone whose rectangle holds the hero at (100, 200).
        TriggerZone.add(new TriggerZone(1, 80, 150, 60, 100, "gate"));
        TriggerZone.updateTypes(0, 1);
        // A second update while the hero is still inside queues nothing more.
        TriggerZone.updateTypes(0, 1);
        assertEquals(1, GameCanvas.eventQueue.size());
        // inside all along: nothing more, even once the queue is empty
        GameCanvas.eventQueue.removeAllElements();
        TriggerZone.updateTypes(0, 1);
        assertEquals(0, GameCanvas.eventQueue.size());
        hero.posX = 300;
        TriggerZone.updateTypes(0, 1);
        hero.posX = 100;
        TriggerZone.updateTypes(0, 1);
        // Leaving to x 300 and coming back counts as a new entry, and the queued entry is the
        // zone's name as "/gate.ms".
        assertEquals("/gate.ms", GameCanvas.eventQueue.elementAt(0));
        // an exit (kind 0) stays shut while an enemy is left
        TriggerZone.clear();
        GameCanvas.eventQueue.removeAllElements();
        TriggerZone.add(new TriggerZone(0, 80, 150, 60, 100, "exit"));
        GameCanvas.enemyCount = 1;
        // With one enemy still counted, the exit queues nothing even though the hero stands inside
        // it.
        TriggerZone.updateTypes(0, 1);
        assertEquals(0, GameCanvas.eventQueue.size());
    }

    @Test
    public void aFallenEnemyDropsMoneyAndAnItemOnce() {
        Unit bandit = field()[1];
        GameCanvas.enemyCount = 1;
        int actors = GameCanvas.actors.size();
        GameBridge.canvas.killUnit(bandit);
        // Killing the same unit twice must count only once: the enemy count drops to 0 and exactly
        // two actors, the money and the item, are added.
        GameBridge.canvas.killUnit(bandit);
        assertEquals(0, GameCanvas.enemyCount);
        assertEquals(actors + 2, GameCanvas.actors.size());
    }

    @Test
    public void stackableItemsShareAnEntryAndTheBagHasALimit() {
        // Item 0 stacks, so two adds make one entry of 2; item 2 gets a new entry on each add,
        // giving 3 entries.
        Gear.addToBag(new Gear(0));
        Gear.addToBag(new Gear(0));
        Gear.addToBag(new Gear(2));
        Gear.addToBag(new Gear(2));
        assertEquals(3, GameCanvas.bag.size());
        assertEquals(2, ((Gear) GameCanvas.bag.elementAt(0)).stackCount);
        // The first removal takes the stack of 2 down to 1, and the second removes the entry,
        // leaving the two item-2 entries.
        Gear.removeFromBag(0);
        Gear.removeFromBag(0);
        assertEquals(2, GameCanvas.bag.size());
        // Starting at 2 counts the entries already there, so the loop fills the bag to exactly
        // bagCapacity.
        for (int i = 2; i < Gear.bagCapacity; i++) {
            Gear.addToBag(new Gear(2));
        }
        assertTrue(Gear.isBagFull());
    }

    @Test
    public void aSkillsCostAndCooldownFallWithItsLevelToAFloor() {
        Unit hero = field()[0];
        QuickSlot.assignSkill(0, new SkillData(0));
        SkillData.levels[0] = 3;
        hero.mp = 80;
        QuickSlot.activate(0);
        // 20 less 3 x 2; 60 less 3 x 5
        assertEquals(80 - 14, hero.mp);
        assertEquals(45, SkillData.cooldowns[0]);
        // The cooldown is cleared so the skill can be cast again straight away.
        SkillData.cooldowns[0] = 0;
        SkillData.levels[0] = 12;
        hero.mp = 80;
        // At level 12 the formulas would give 20 - 24 and 60 - 60, so both stop at their floors: a
        // cost of 10 and a cooldown of 10.
        QuickSlot.activate(0);
        assertEquals(80 - 10, hero.mp);
        assertEquals(10, SkillData.cooldowns[0]);
    }

    @Test
    public void aMoneyAchievementIsReachedAtItsThresholdOnly() {
        field();
        GameCanvas.money = 199;
        Achievement.checkAll();
        // Achievement 1 of the shipped table needs 200 money: at 199 its done stays 0, and at 200
        // it turns 1.
        assertEquals(0, ((Achievement) Achievement.achievements.elementAt(1)).done);
        GameCanvas.money = 200;
        Achievement.checkAll();
        assertEquals(1, ((Achievement) Achievement.achievements.elementAt(1)).done);
    }

    @Test
    public void aHitPushesAWolfRightOnAWideMap() {
        Unit hero = field()[0];
        Unit wolf = new Unit(4);
        wolf.posX = 400;
        wolf.posY = 200;
        // A map wider than the 40 px gap and the wolf's start lets the push carry the wolf right
        // without hitting an edge.
        GameCanvas.mapPixelWidth = 960;
        hero.posX = 360;
        wolf.applyHit(punch(hero), new Point(400, 180), hero, true);
        for (int i = 0; i < 8; i++) {
            wolf.update();
        }
        // Eight updates carry the push to its end, leaving the wolf 10 px right of where it
        // started.
        assertEquals(410, wolf.posX);
    }

    @Test
    public void eachPathPointGetsThreeStalledFramesBeforeItIsGivenUp() {
        Unit bandit = field()[1];
        bandit.posX = 8;
        // points beyond the left edge: the bandit cannot step to them
        bandit.clearQueue();
        bandit.pathPoints.addElement(new int[] {0, 200});
        bandit.pathPoints.addElement(new int[] {0, 200});
        for (int i = 0; i < 6; i++) {
            // Each frame is one more stalled step toward a point the bandit cannot reach.
            bandit.update();
        }
        // the first point went on the fourth frame, the second has stalled twice
        assertEquals(2, bandit.pathPoints.size());
        // a new path, as 022 gives, starts its own count
        bandit.clearQueue();
        bandit.pathPoints.addElement(new int[] {0, 200});
        // After clearQueue the stall count starts over, so the new point survives two frames and
        // goes on the third.
        bandit.update();
        bandit.update();
        assertEquals(1, bandit.pathPoints.size());
        bandit.update();
        assertEquals(0, bandit.pathPoints.size());
    }
}
