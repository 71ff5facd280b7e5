/*
 * Plays the first map the way a player would, through GameDriver. Each test starts a new game with
 * GameDriver.field(), which resets the engine's statics and seeds the dice with a fixed value, so
 * positions and enemy counts repeat from run to run. The tests then send Android keys, pad touches
 * and focus changes, and read the outcome from Field and GameCanvas statics or from pixels of the
 * last posted frame. Every duration is a count of frames run on the test thread, not a span of
 * time.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.game.Field;
import app.game.GameCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The engine loop in the field, driven through GameMain and GameView as a player drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTest {

    @Test
    public void dpadKeysWalkTheHero() {
        GameDriver game = GameDriver.field();
        int x = Field.x(GameCanvas.player);
        int y = Field.y(GameCanvas.player);
        // The key is held for ten frames, and the hero must move more than 30 px, so each walking
        // frame must cover more than 3 px.
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 10);
        assertTrue(Field.x(GameCanvas.player) > x + 30);
        game.hold(KeyEvent.KEYCODE_DPAD_UP, 5);
        assertTrue(Field.y(GameCanvas.player) < y);
        // the floor band stops the hero at its top
        game.hold(KeyEvent.KEYCODE_DPAD_UP, 40);
        // Forty frames is more than the hero needs to climb from the start to the band's top, so
        // the hero must have stopped there; 150 is the lowest y the test accepts.
        assertTrue(Field.y(GameCanvas.player) >= 150);
    }

    @Test
    public void thePadWalksTheHero() {
        GameDriver game = GameDriver.field();
        int x = Field.x(GameCanvas.player);
        // the pad's right arrow, held by a finger that slides onto it
        game.touch(MotionEvent.ACTION_DOWN, 100, 240);
        game.touch(MotionEvent.ACTION_MOVE, 100, 240).frames(8);
        // Lifting the finger with one frame after it ends the walk; the five frames that follow
        // must leave x where it stopped.
        game.touch(MotionEvent.ACTION_UP, 100, 240).frames(1);
        assertTrue(Field.x(GameCanvas.player) > x + 20);
        int stopped = Field.x(GameCanvas.player);
        game.frames(5);
        assertEquals(stopped, Field.x(GameCanvas.player));
    }

    @Test
    public void theCentreKeyFightsTheBanditToDeath() {
        GameDriver game = GameDriver.field();
        // Forty frames of walking right bring the hero within reach of the first of map 1's two
        // bandits.
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 40);
        assertEquals(2, Field.enemies());
        // Each blow gets six frames to play out. The loop stops as soon as one bandit is gone, so
        // the assertion below fails only when twenty blows were not enough.
        for (int i = 0; i < 20 && GameCanvas.enemyCount > 1; i++) {
            game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(6);
        }
        assertEquals(1, GameCanvas.enemyCount);
        game.frames(40);
        // the fallen bandit has left the field
        assertEquals(1, Field.enemies());
    }

    @Test
    public void thePadFireButtonAttacks() {
        GameDriver game = GameDriver.field();
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 40);
        int before = Field.enemyHp();
        for (int i = 0; i < 3; i++) {
            // (420, 250) in game coordinates is the pad's fire button; each tap is followed by six
            // frames so its blow can land.
            game.tap(420, 250).frames(6);
        }
        assertTrue(Field.enemyHp() < before);
    }

    @Test
    public void focusLossPausesAndAKeyOrTouchResumes() {
        GameDriver game = GameDriver.field().frames(10);
        // Losing focus puts the engine in state 29. The first key pressed afterwards returns it to
        // state 2, and holding that key for five frames still leaves the hero where he stood.
        game.view.onWindowFocusChanged(false);
        assertEquals(29, GameCanvas.state);
        int x = Field.x(GameCanvas.player);
        game.press(KeyEvent.KEYCODE_DPAD_RIGHT).frames(5);
        assertEquals(2, GameCanvas.state);
        game.release(KeyEvent.KEYCODE_DPAD_RIGHT);
        // the key that resumed does not also walk
        assertEquals(x, Field.x(GameCanvas.player));
        // Regaining focus pauses the game again instead of resuming it, and frames run while
        // paused do not move the hero; only the tap brings back state 2.
        game.view.onWindowFocusChanged(true);
        assertEquals(29, GameCanvas.state);
        game.frames(5);
        assertEquals(x, Field.x(GameCanvas.player));
        game.tap(240, 160);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void theHudAndTheModalLayersDraw() {
        GameDriver game = GameDriver.field();
        // the HP bar of the HUD sprite, red
        int hp = game.pixel(100, 12);
        assertTrue(Color.red(hp) > 150 && Color.green(hp) < 80);
        // a notice is drawn over the field at 70% of the height; it goes with its time
        int before = game.pixel(240, 228);
        app.game.Toast.showMessage("测试");
        game.frames(1);
        assertNotEquals(before, game.pixel(240, 228));
        game.frames(25);
        assertEquals(before, game.pixel(240, 228));
    }

    @Test
    public void anOpenDialogTakesTheKeysBeforeTheField() {
        GameDriver game = GameDriver.field();
        // Field.dialog opens the dialog straight away, without any key, so the very next held key
        // meets it.
        Field.dialog("标题", "正文");
        int x = Field.x(GameCanvas.player);
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
        assertEquals(x, Field.x(GameCanvas.player));
        // the soft key closes it, then the keys walk again
        game.key(KeyEvent.KEYCODE_Q);
        assertFalse(Field.dialogOpen());
        game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 5);
        assertTrue(Field.x(GameCanvas.player) > x);
    }

    @Test
    public void androidKeysMapToTheGamesKeys() {
        GameDriver game = GameDriver.field();
        // ENTER is fire
        game.press(KeyEvent.KEYCODE_ENTER).frames(2);
        assertTrue(Field.attacking(GameCanvas.player));
        game.release(KeyEvent.KEYCODE_ENTER).frames(10);
        // '@' is the keypad's 0: the shortcut bar's next page
        game.key(KeyEvent.KEYCODE_AT);
        assertEquals(1, Field.slotPage());
        // Q is the left soft key (the menu), the 0 key the right one (back)
        game.key(KeyEvent.KEYCODE_Q);
        assertEquals(1, Field.views());
        game.key(KeyEvent.KEYCODE_0);
        assertEquals(0, Field.views());
    }
}
