/*
 * Start-up and title-screen tests run by the game's own scripts. GameCanvas.state is 5 while
 * loading and 1 on the title. Field.focus numbers the title buttons from 8 to 10, and focus wraps
 * past both ends. The rendered buffer is sampled pixel by pixel to find the buttons.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import app.game.Field;
import app.game.GameCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Start-up loading, the title screen and its menu, run by the game's own scripts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TitleTest {
    /** A button of the title page (0x3C5AA0; the game's buffer keeps 5-6 bits a channel). */
    private static boolean isButton(int pixel) {
        // A tolerance under 8 per channel covers the buffer's truncation. For example, 0x3C kept
        // in 5 bits reads back as 0x38 (4 off), and 0x5A kept in 6 bits reads back as 0x58 (2
        // off).
        return Math.abs(Color.red(pixel) - 0x3C) < 8 && Math.abs(Color.green(pixel) - 0x5A) < 8
                && Math.abs(Color.blue(pixel) - 0xA0) < 8;
    }

    @Test
    public void theGameLoadsAndShowsTheTitleScreen() {
        // After one frame the game is still loading (state 5) and shows a tip. Four more frames
        // reach the title.
        GameDriver game = GameDriver.start().frames(1);
        assertEquals(5, GameCanvas.state);
        assertNotNull(Field.tip());
        game.frames(4);
        assertEquals(1, GameCanvas.state);
        assertEquals(8, Field.focus());
        // the three buttons of the title page
        assertTrue(isButton(game.pixel(175, 125)));
        assertTrue(isButton(game.pixel(175, 213)));
    }

    @Test
    public void theTitleMenuMovesWithKeysAndTouchAndOpensHelp() {
        GameDriver game = GameDriver.title();
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(9, Field.focus());
        // Focus wraps: up from 9 gives 8, and up again gives 10.
        game.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(10, Field.focus());
        // a tap on 帮助 chooses it: the help text opens in a dialog
        game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        // The down key first wraps focus to 8, so the tap, not the key, moves it to 帮助 and opens
        // that button's dialog.
        game.tap(240, 220).frames(1);
        assertEquals(10, Field.focus());
        assertEquals("帮助", Field.dialogTitle());
        // Key 0 closes the help dialog, and no title remains.
        game.key(KeyEvent.KEYCODE_0);
        assertEquals(null, Field.dialogTitle());
    }

    @Test
    public void newGamePutsTheHeroOnTheFirstMap() {
        // A new game puts the hero on map 1 at (80, 230), with two enemies and no pages open.
        GameDriver.field();
        assertEquals(2, GameCanvas.state);
        assertEquals(1, GameCanvas.getVariableValue("d"));
        assertEquals(80, Field.x(GameCanvas.player));
        assertEquals(230, Field.y(GameCanvas.player));
        assertEquals(2, GameCanvas.enemyCount);
        assertEquals(0, Field.views());
    }
}
