/*
 * Plays the shipped maps. The shared helpers steer the hero by comparing his position with a
 * target's at every step: beatNearestBandit fights, collect picks up drops, walkToExit heads for
 * the exit, and toMap2 chains them to reach map 2. Each loop has a cap, so a target that is never
 * reached ends in a failed assertion instead of a hang. toMap2 turns the test purchase flag on,
 * and unpaid() turns it off after every test.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import app.game.Field;
import app.game.GameCanvas;
import app.game.Unit;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Field play on the shipped maps and data: enemies, combat, drops, people, zones, game over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    @After
    public void unpaid() {
        Purchase.setTestPaid(false);
    }

    /** Walks right until the nearest bandit is in reach, then punches until it falls. */
    static void beatNearestBandit(GameDriver game) {
        // Steps until the bandit is within 30 px across, for at most 60 steps: two frames
        // sideways, then one frame up or down toward it. For example, a bandit at x 300 with the
        // hero at x 100 gets DPAD_RIGHT.
        int left = GameCanvas.enemyCount;
        for (int i = 0; i < 60 && Field.enemy() != null
                && Math.abs(Field.x(Field.enemy()) - Field.x(GameCanvas.player)) > 30; i++) {
            game.hold(Field.x(Field.enemy()) > Field.x(GameCanvas.player)
                    ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 2);
            game.hold(Field.y(Field.enemy()) > Field.y(GameCanvas.player)
                    ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, 1);
        }
        // Each round spends one frame turning to face the bandit, then a punch that takes two
        // frames, then four more frames, for at most 40 rounds.
        for (int i = 0; i < 40 && GameCanvas.enemyCount == left; i++) {
            // face the bandit, then punch
            game.hold(Field.x(Field.enemy()) < Field.x(GameCanvas.player)
                    ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, 1);
            game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(4);
        }
        // Fails if the rounds run out before the count drops by one.
        assertEquals(left - 1, GameCanvas.enemyCount);
    }

    /** Both bandits of map 1 beaten, the hero walks into the exit and confirms the activation. */
    static GameDriver toMap2() {
        // Set before the game starts, so the stage activation at the exit is already paid; Q
        // confirms it, and the 30 frames cover the move to map 2.
        Purchase.setTestPaid(true);
        GameDriver game = GameDriver.field();
        beatNearestBandit(game);
        beatNearestBandit(game);
        walkToExit(game);
        game.key(KeyEvent.KEYCODE_Q).frames(30);
        assertEquals(2, GameCanvas.getVariableValue("d"));
        return game;
    }

    static void walkToExit(GameDriver game) {
        // Ten frames down first, then right in two-frame steps until a dialog opens or 80 steps
        // pass. It returns quietly when none opens, which the cleared-road test relies on.
        game.hold(KeyEvent.KEYCODE_DPAD_DOWN, 10);
        for (int i = 0; i < 80 && Field.dialogTitle() == null; i++) {
            game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        }
    }

    @Test
    public void enemiesWakeChaseAndHitTheHeroWithTheirAttackData() {
        GameDriver game = GameDriver.field();
        Unit bandit = Field.enemy();
        int start = Field.x(bandit);
        game.frames(20);
        // not yet in sight: the bandit stands
        assertEquals(start, Field.x(bandit));
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
        int hp = Field.hp(GameCanvas.player);
        boolean staggered = false;
        // Up to 120 frames, until the hero loses HP, noting any frame where his reaction is 2. Two
        // more frames follow, since the reaction may show only after the hit, and then 2 or 3 is
        // also accepted.
        for (int i = 0; i < 120 && Field.hp(GameCanvas.player) == hp; i++) {
            game.frames(1);
            staggered |= Field.reaction(GameCanvas.player) == 2;
        }
        assertTrue(Field.x(bandit) < start);
        assertTrue(Field.hp(GameCanvas.player) < hp);
        game.frames(2);
        staggered |= Field.reaction(GameCanvas.player) == 2 || Field.reaction(GameCanvas.player) == 3;
        assertTrue(staggered);
    }

    @Test
    public void hitsShowSparksNumbersTheTargetBarAndTheCombo() {
        GameDriver game = GameDriver.field();
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 44);
        int sparks = 0;
        int numbers = 0;
        int combo = 0;
        for (int i = 0; i < 8; i++) {
            game.key(KeyEvent.KEYCODE_DPAD_CENTER);
            // Sparks and numbers vanish after a while, so the highest count seen across the eight
            // blows is kept.
            sparks = Math.max(sparks, Field.pops(1));
            numbers = Math.max(numbers, Field.pops(0));
            combo = Math.max(combo, GameCanvas.comboHits);
        }
        assertTrue(sparks > 0);
        assertTrue(numbers > 0);
        assertTrue(combo >= 2);
        assertNotNull(GameCanvas.targetUnit);
        // the target's HP bar (a layer 2 scene sprite), 40 px above the bottom
        int bar = game.pixel(165, 283);
        assertTrue(Color.red(bar) > 180 && Color.green(bar) < 60);
    }

    @Test
    public void aLaunchingSkillLaunchesKnocksDownAndTheEnemyGetsUp() {
        GameDriver game = GameDriver.field();
        // Skill 0 goes into slot 0, and key 1 casts it.
        Field.barSkill(0, 0);
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 44);
        Unit bandit = Field.enemy();
        boolean launched = false;
        boolean down = false;
        for (int i = 0; i < 6 && !down; i++) {
            game.key(KeyEvent.KEYCODE_1);
            for (int f = 0; f < 70 && !down; f++) {
                game.frames(1);
                // The bandit counts as down only when reaction 6 follows a negative lift, so a
                // knock-down without a launch does not pass. Forty frames later the reaction must
                // have changed.
                launched |= Field.lift(bandit) < 0;
                down = launched && Field.reaction(bandit) == 6;
            }
        }
        assertTrue(launched);
        assertTrue(down);
        game.frames(40);
        assertNotEquals(6, Field.reaction(bandit));
    }

    @Test
    public void aPoisonHurtsOverTimeAndWearsOff() {
        GameDriver game = GameDriver.field();
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 30);
        for (int i = 0; i < 600 && !Field.hasStatus(GameCanvas.player, 0); i++) {
            game.frames(1);
            // HP is put back to 200 every frame, so the hero lives until status 0 appears, for at
            // most 600 frames.
            Field.setHp(GameCanvas.player, 200);
        }
        assertTrue(Field.hasStatus(GameCanvas.player, 0));
        // out of the bandits' reach, the poison still hurts, then wears off
        game.hold(KeyEvent.KEYCODE_DPAD_LEFT, 40);
        int hp = Field.hp(GameCanvas.player);
        game.frames(70);
        assertTrue(Field.hp(GameCanvas.player) < hp);
        assertFalse(Field.hasStatus(GameCanvas.player, 0));
    }

    @Test
    public void theWolfKingSlowsTheHeroForAWhile() {
        GameDriver game = toMap2();
        // The step is read before the slow, and again after walking away and waiting 100 frames.
        int step = Field.step(GameCanvas.player);
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 90);
        for (int i = 0; i < 600 && !Field.hasStatus(GameCanvas.player, 1); i++) {
            game.frames(1);
            Field.setHp(GameCanvas.player, 200);
        }
        assertTrue(Field.step(GameCanvas.player) < step);
        game.hold(KeyEvent.KEYCODE_DPAD_LEFT, 60);
        game.frames(100);
        assertEquals(step, Field.step(GameCanvas.player));
    }

    /** Walks the hero over each pickup lying on the field. */
    static void collect(GameDriver game) {
        // Thirty frames pass first. Each step then moves one frame sideways and one frame up or
        // down toward the pickup Field reports, for at most 100 steps.
        game.frames(30);
        for (int i = 0; i < 100 && Field.pickup() != null; i++) {
            int[] at = Field.pickup();
            game.hold(at[0] > Field.x(GameCanvas.player) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 1);
            game.hold(at[1] > Field.y(GameCanvas.player) ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, 1);
        }
    }

    @Test
    public void aFallenBanditDropsMoneyAndAnItemThatTheHeroPicksUp() {
        GameDriver game = GameDriver.field();
        // The bandit's item adds one unit to the bag, and its money makes the total above 0.
        int units = Field.bagUnits();
        beatNearestBandit(game);
        collect(game);
        assertTrue(GameCanvas.money > 0);
        assertEquals(units + 1, Field.bagUnits());
    }

    @Test
    public void aFullBagLeavesTheItemOnTheGroundAndSaysSo() {
        GameDriver game = GameDriver.field();
        // the new game's potions take one place, 55 swords the rest
        for (int i = 0; i < 55; i++) {
            Field.give(2, 1);
        }
        beatNearestBandit(game);
        boolean said = false;
        game.frames(30);
        for (int i = 0; i < 100 && !said; i++) {
            // Unlike collect, this loop ends when the notice appears, since the item stays on the
            // ground.
            int[] at = Field.pickup();
            game.hold(at[0] > Field.x(GameCanvas.player) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT, 1);
            game.hold(at[1] > Field.y(GameCanvas.player) ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP, 1);
            said = "空间已满".equals(Field.notice());
        }
        assertEquals(56, Field.bagSize());
        assertTrue(said);
    }

    @Test
    public void theElderTalksWhenTheHeroComesNearAndHisDialogStartsTheQuest() {
        GameDriver game = GameDriver.field();
        // Twenty-four frames right and fourteen up bring the hero beside the elder; three presses
        // page through his talk, and the quest dialog follows.
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 24);
        game.hold(KeyEvent.KEYCODE_DPAD_UP, 14);
        assertEquals("老村长", Field.talk());
        game.key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(Field.talk());
        assertEquals("任务", Field.dialogTitle());
        game.key(KeyEvent.KEYCODE_Q).frames(2);
        assertNull(Field.dialogTitle());
        assertEquals(1, GameCanvas.getVariableValue("M0"));
        assertEquals("接受任务：剿灭山贼", Field.floating());
    }

    @Test
    public void theClearedRoadShowsABannerAndOpensTheExit() {
        GameDriver game = GameDriver.field();
        beatNearestBandit(game);
        // with an enemy left the exit stays shut
        walkToExit(game);
        assertNull(Field.dialogTitle());
        assertEquals(0, Field.banners());
        beatNearestBandit(game);
        // the auto zone saw the road clear: its banner, once, drawn at the centre of the screen
        game.frames(2);
        assertEquals(1, Field.banners());
        assertEquals(1, GameCanvas.getVariableValue("told"));
        // Blue over red at the screen's centre is taken as the banner being drawn there.
        int centre = game.pixel(240, 160);
        assertTrue(Color.blue(centre) > Color.red(centre));
        // now the exit runs its script: the way to map 2 asks for the stage activation
        walkToExit(game);
        assertEquals("关卡激活", Field.dialogTitle());
        // and its marker (a scene sprite) shows there, yellow
        int marker = game.pixel(GameCanvas.entryX + GameCanvas.cameraX, GameCanvas.entryY + GameCanvas.cameraY - 7);
        assertTrue(Color.red(marker) > 200 && Color.green(marker) > 150 && Color.blue(marker) < 100);
    }

    @Test
    public void theExitOfMapTwoLeadsToMapThree() {
        GameDriver game = toMap2();
        // Every round must beat one bandit, or beatNearestBandit's assertion fails.
        for (int i = 0; i < 400 && GameCanvas.enemyCount > 0; i++) {
            beatNearestBandit(game);
        }
        // Walks right until variable d leaves 2, for at most 150 steps.
        for (int i = 0; i < 150 && GameCanvas.getVariableValue("d") == 2; i++) {
            game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 2);
        }
        game.frames(2);
        assertEquals(3, GameCanvas.getVariableValue("d"));
    }

    @Test
    public void aDefeatedHeroMayRestartTheMapOrGoBackToTheTitle() {
        GameDriver game = GameDriver.field();
        Field.setHp(GameCanvas.player, 0);
        // HP 0 and 40 frames bring up the defeat view. CENTER chooses restart, which revives the
        // hero and brings back both bandits; a second defeat followed by DOWN and CENTER leaves
        // the engine in state 1.
        game.frames(40);
        assertEquals(1, Field.views());
        // 重新开始: the map again, with the hero revived
        game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
        assertEquals(0, Field.views());
        assertEquals(Field.hpMax(GameCanvas.player), Field.hp(GameCanvas.player));
        assertEquals(2, GameCanvas.enemyCount);
        Field.setHp(GameCanvas.player, 0);
        game.frames(40);
        game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
        assertEquals(1, GameCanvas.state);
    }
}
