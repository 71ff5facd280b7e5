/*
 * Robolectric tests that play the game through GameDriver up to map 1's exit and check the
 * activation dialog there, once unpaid and once with Purchase.setTestPaid(true). They also check
 * how GameMain.sendOK and sendERR finish a pending order a few frames later. Config.enabled,
 * Config.sent, the Toast queue and the paid flag are all static, so one test's state reaches the
 * next unless it is reset.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.Config;
import app.game.Field;
import app.game.GameCanvas;
import app.game.Toast;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stage activation before map 2, and how GameMain ends an order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {

    @After
    public void unpaid() {
        // The paid flag is static and aPaidActivationOpensMapTwo sets it, so it is cleared after
        // every test to keep later tests unpaid.
        Purchase.setTestPaid(false);
    }

    /** Map 1's bandits fought down on the way right, the hero walked into the exit, which asks for the activation. */
    private static GameDriver atTheExit() {
        GameDriver game = GameDriver.field();
        PlayTest.beatNearestBandit(game);
        PlayTest.beatNearestBandit(game);
        PlayTest.walkToExit(game);
        // This guards the key presses in the tests: KEYCODE_Q only means an answer while this
        // dialog is open.
        assertEquals("关卡激活", Field.dialogTitle());
        return game;
    }

    @Test
    public void anUnpaidActivationKeepsMapTwoLockedAndSaysSo() {
        GameDriver game = atTheExit();
        // Eight frames are enough for the refusal: the dialog closes, the notice shows, and "d"
        // stays at map 1.
        game.key(KeyEvent.KEYCODE_Q).frames(8);
        assertFalse(Field.dialogOpen());
        assertFalse(Config.enabled);
        assertEquals(1, GameCanvas.getVariableValue("d"));
        assertEquals("未激活，无法进入下一关", Field.notice());
    }

    @Test
    public void aPaidActivationOpensMapTwo() {
        Purchase.setTestPaid(true);
        GameDriver game = atTheExit();
        // 25 frames, rather than the unpaid case's 8, give the map change time to finish before
        // "d" and the hero's x are read.
        game.key(KeyEvent.KEYCODE_Q).frames(25);
        assertTrue(Config.enabled);
        assertEquals(2, GameCanvas.getVariableValue("d"));
        // map 2's start
        assertEquals(60, Field.x(GameCanvas.player));
    }

    @Test
    public void sendRunEndsTheOrderWhenItsCountdownRunsOut() {
        GameDriver game = GameDriver.field();
        // Config.sent marks an order in progress, and the countdowns below clear it.
        Config.sent = true;
        // a notice that stays until a key or the end of the order clears it
        Toast.enqueue(new Toast("购买中", 0, 0));
        GameMain.sendOK();
        // After sendOK the order stays open for 19 frames and ends on the 20th, which sets
        // Config.enabled and empties the Toast queue.
        game.frames(19);
        assertTrue(Config.sent);
        game.frames(1);
        assertFalse(Config.sent);
        assertTrue(Config.enabled);
        assertEquals(0, Toast.queue.size());
        Config.sent = true;
        // sendERR's countdown is shorter: still open after 1 frame, ended after 2. It leaves
        // Config.enabled false.
        GameMain.sendERR();
        game.frames(1);
        assertTrue(Config.sent);
        game.frames(1);
        assertFalse(Config.sent);
        assertFalse(Config.enabled);
    }
}
