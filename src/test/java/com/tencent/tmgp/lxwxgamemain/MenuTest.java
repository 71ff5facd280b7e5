/*
 * Drives the in-game menus of a new game. The menu key Q opens the list, DPAD_DOWN moves down it,
 * DPAD_CENTER chooses, and 0 goes back, one view at a time. Outcomes are read through Field (open
 * views, tooltip, notice, bag, skills, quests) and GameCanvas money and variables. Fights and
 * pickups reuse PlayTest's helpers, so these tests depend on the first map's bandits and drops as
 * well.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.Field;
import app.game.GameCanvas;
import app.game.MenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The in-game menus on the shipped pages and scripts, driven by keys and taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
    /**
     * Positions in the menu's list, counted as DPAD_DOWN presses from the top by open().
     */
    private static final int BAG = 0, SKILLS = 1, QUESTS = 2, ACHIEVEMENTS = 3, ROLES = 4;

    /** Opens the in-game menu with the menu key and chooses its entry n. */
    static void open(GameDriver game, int entry) {
        // The extra frame lets the menu come up before the cursor keys arrive.
        game.key(KeyEvent.KEYCODE_Q).frames(1);
        for (int i = 0; i < entry; i++) {
            game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // One more frame after choosing, so the chosen page is up when the caller reads it.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(1);
    }

    static void closeAll(GameDriver game) {
        // Relies on each back press closing one view; nothing bounds the loop otherwise.
        while (Field.views() > 0) {
            game.key(KeyEvent.KEYCODE_0);
        }
    }

    @Test
    public void theMenuKeyOrThePadsSoftKeyOpensTheMenuAndBackClosesIt() {
        GameDriver game = GameDriver.field();
        game.key(KeyEvent.KEYCODE_Q).frames(1);
        assertEquals(1, Field.views());
        game.key(KeyEvent.KEYCODE_0);
        assertEquals(0, Field.views());
        // the pad's left soft key, at the top of the screen
        game.tap(200, 15).frames(1);
        assertEquals(1, Field.views());
        game.key(KeyEvent.KEYCODE_0);
        assertEquals(0, Field.views());
    }

    @Test
    public void aPotionFromTheBagHealsTheHero() {
        GameDriver game = GameDriver.field();
        // a new game starts with two potions
        Field.setHp(GameCanvas.player, 100);
        open(game, BAG);
        assertTrue(Field.tooltip().contains("金创药"));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(150, Field.hp(GameCanvas.player));
        assertEquals(1, Field.bagCount(0));
    }

    @Test
    public void equippingASwordRaisesTheAttack() {
        GameDriver game = GameDriver.field();
        // One of item 2, the sword. Equipping it takes it out of the bag, so only the potions'
        // slot is left.
        Field.give(2, 1);
        int attack = Field.attack(GameCanvas.player);
        open(game, BAG);
        // the sword comes after the potions
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
        // the sword's own 8, and any affixes it was made with
        assertTrue(Field.attack(GameCanvas.player) >= attack + 8);
        assertEquals(1, Field.bagSize());
        assertEquals("铁剑", Field.equipped(0));
    }

    @Test
    public void aGemGoesIntoTheFreeSocketOfAPiece() {
        GameDriver game = GameDriver.field();
        // Gives the sword with a free socket, then item 4, the gem. Setting the gem uses it up,
        // leaving two slots, and socket 0 of bag entry 1, the sword, now holds item 4.
        Field.giveSocketed(2);
        Field.give(4, 1);
        open(game, BAG);
        // the potions, the sword, then the gem
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(2, Field.bagSize());
        assertEquals(4, Field.socket(1, 0));
        assertEquals("镶嵌成功:铁剑", Field.notice());
    }

    @Test
    public void craftingMakesTheProductOnlyFromEnoughParts() {
        GameDriver game = GameDriver.field();
        // Item 0 joins the new game's potion stack rather than taking a slot of its own, so the
        // bag holds two entries: the potions and the herb.
        Field.give(0, 1);
        Field.give(5, 1);
        open(game, BAG);
        // the potion is made of nothing
        game.tap(240, 285);
        assertEquals("不可合成", Field.notice());
        // one herb of the three a 回气丹 takes
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT).tap(240, 285);
        assertTrue(Field.said("材料数量缺少2个"));
        assertEquals(2, Field.bagSize());
        // Two more herbs make the three the recipe needs; crafting replaces them with the product
        // at the same place in the bag.
        Field.give(5, 2);
        game.tap(240, 285);
        assertTrue(Field.said("成功合成:回气丹"));
        assertEquals("回气丹", Field.bagItem(1));
    }

    @Test
    public void theShopSellsForMoneyAndRefusesWithoutIt() {
        GameDriver game = GameDriver.field();
        // Fifty frames right, then single frames up until someone offers to talk, for at most 30
        // steps.
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 50);
        for (int i = 0; i < 30 && Field.talk() == null; i++) {
            game.hold(KeyEvent.KEYCODE_DPAD_UP, 1);
        }
        assertEquals("商人", Field.talk());
        // Three presses page through the merchant's talk, and Q then opens his shop as the one
        // view.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER);
        game.key(KeyEvent.KEYCODE_Q).frames(2);
        assertEquals(1, Field.views());
        assertTrue(Field.tooltip().contains("金创药"));
        int units = Field.bagUnits();
        // The purchase is refused and nothing is added to the bag.
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("金钱不足", Field.notice());
        assertEquals(units, Field.bagUnits());
        // With 100 set, a bought potion costs 30 (100 becomes 70) and adds one unit to the bag.
        GameCanvas.money = 100;
        game.frames(25).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(70, GameCanvas.money);
        assertEquals(units + 1, Field.bagUnits());
    }

    @Test
    public void aSkillPointRaisesASkillThatTheBarThenCasts() {
        GameDriver game = GameDriver.field();
        // One point, spent on skill 0, which leaves none.
        Field.giveSkillPoints(1);
        open(game, SKILLS);
        assertTrue(Field.tooltip().contains("升龙斩"));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, Field.skillLevel(0));
        assertEquals(0, Field.skillPoints());
        // 装备: onto shortcut slot 0
        game.tap(240, 285);
        closeAll(game);
        int mp = Field.mp(GameCanvas.player);
        game.key(KeyEvent.KEYCODE_1);
        // 20 MP, less 2 for the skill's level
        assertEquals(mp - 18, Field.mp(GameCanvas.player));
        assertTrue(Field.cooldown(0) > 0);
        // still cooling down: nothing is cast
        game.frames(10).key(KeyEvent.KEYCODE_1);
        assertEquals(mp - 18, Field.mp(GameCanvas.player));
    }

    @Test
    public void skillsAreRefusedWithTheGamesOwnMessages() {
        GameDriver game = GameDriver.field();
        Field.giveSkillPoints(1);
        open(game, SKILLS);
        // 旋风腿 needs level 3
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("等级不足", Field.notice());
        closeAll(game);
        // Slot 0 gets skill 0 and slot 1 gets skill 1; with MP at 5, key 1 meets the MP check.
        Field.barSkill(0, 0);
        Field.barSkill(1, 1);
        Field.setMp(GameCanvas.player, 5);
        game.key(KeyEvent.KEYCODE_1);
        assertEquals("MP不足!", Field.floating());
        Field.setMp(GameCanvas.player, 80);
        game.key(KeyEvent.KEYCODE_3);
        assertEquals("怒气不足!", Field.floating());
    }

    @Test
    public void aQuestAdvancesWithItsKillsAndPaysOnceFinished() {
        GameDriver game = GameDriver.field();
        // Quest 0 needs two kills. After the first, progress reads 1/2 and claiming is refused;
        // after the second, and with the drops picked up, the claim pays 100 money and sets M0 to
        // 3.
        Field.startQuest(0);
        PlayTest.beatNearestBandit(game);
        assertEquals(1, Field.questProgress(0));
        open(game, QUESTS);
        assertTrue(Field.tooltip().contains("进度:1/2"));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("任务未完成!", Field.notice());
        closeAll(game);
        PlayTest.beatNearestBandit(game);
        PlayTest.collect(game);
        int money = GameCanvas.money;
        open(game, QUESTS);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(money + 100, GameCanvas.money);
        assertEquals(3, GameCanvas.getVariableValue("M0"));
    }

    @Test
    public void tappingAQuestPutsTheCursorOnItsRow() {
        GameDriver game = GameDriver.field();
        Field.startQuest(0);
        open(game, QUESTS);
        // The tap at (40, 50) falls on the quest list; targetY is where the cursor is headed,
        // relative to the page's centre.
        game.tap(40, 50).frames(1);
        // the quest list's first row is the top of its box, 115 px above the page's centre
        assertEquals(-115, MenuView.current().targetY);
    }

    @Test
    public void anAchievementIsAnnouncedListedAndClaimed() {
        GameDriver game = GameDriver.field();
        PlayTest.beatNearestBandit(game);
        PlayTest.beatNearestBandit(game);
        boolean announced = false;
        // The announcement comes some frames after the second kill, so it is looked for once per
        // frame, for at most 60 frames.
        for (int i = 0; i < 60 && !announced; i++) {
            game.frames(1);
            announced = "完成成就:初出茅庐".equals(Field.notice());
        }
        assertTrue(announced);
        int money = GameCanvas.money;
        open(game, ACHIEVEMENTS);
        assertTrue(Field.tooltip().contains("打败两个敌人"));
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // 50 money (pickups lying near may add theirs) and a skill point
        assertTrue(GameCanvas.money >= money + 50);
        assertEquals(1, Field.skillPoints());
        // the reward's dialog closes; claimed once only
        assertEquals("得到成就奖励!", Field.dialogTitle());
        // Q closes the reward's dialog, and after 25 frames a second claim gets the refusal
        // instead.
        game.key(KeyEvent.KEYCODE_Q).frames(25).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("已领取过了!", Field.notice());
    }

    @Test
    public void eachRoleKeepsItsOwnStatsAndEquipment() {
        GameDriver game = GameDriver.field();
        // The sword goes to the first role. The second role has its own attack of 14 and no
        // weapon, and going back up to the first brings back its attack and its sword.
        Field.give(2, 1);
        open(game, BAG);
        game.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
        closeAll(game);
        int attack = Field.attack(GameCanvas.player);
        open(game, ROLES);
        // the second role of the roster
        game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(14, Field.attack(GameCanvas.player));
        assertEquals(null, Field.equipped(0));
        game.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(attack, Field.attack(GameCanvas.player));
        assertEquals("铁剑", Field.equipped(0));
    }
}
