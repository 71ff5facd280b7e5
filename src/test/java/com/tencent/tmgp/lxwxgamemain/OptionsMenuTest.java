/*
 * Checks the activity's options menu without any system menu UI. choose() fills a RoboMenu through
 * onCreateOptionsMenu, asserts that it holds five items, and passes the item with the matching
 * title to onOptionsItemSelected. Effects are read from the engine's statics, from the shadow
 * state of MusicLoader.currentPlayer, and from the activity's content view, which the debug form
 * replaces and then hands back to the GameView.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import app.audio.MusicLoader;
import app.game.Config;
import app.game.Field;
import app.game.GameCanvas;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The activity's options menu: its five items, and the debug form behind the first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsMenuTest {

    /** Chooses the options item with the given title, as the system menu does. */
    private static void choose(GameDriver game, String title) {
        // A new menu is built on every call, so each test sees the items as the activity creates
        // them at that moment.
        RoboMenu menu = new RoboMenu(game.activity);
        assertTrue(game.activity.onCreateOptionsMenu(menu));
        assertEquals(5, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                game.activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    private static ShadowMediaPlayer.State music() {
        // The state Robolectric tracks for the player the game last set up.
        return shadowOf(MusicLoader.currentPlayer).getState();
    }

    @Test
    public void theKeyItemsReachTheEngine() {
        GameDriver game = GameDriver.field();
        // the star key uses shortcut slot 5, here a skill
        Field.slotSkill(4, 0);
        choose(game, "*键");
        game.frames(1);
        assertTrue(Field.cooldown(0) > 0);
        // the left soft key opens the in-game menu, the right one closes it
        choose(game, "左软键");
        game.frames(3);
        assertTrue(Field.views() > 0);
        choose(game, "右软键");
        game.frames(3);
        assertEquals(0, Field.views());
    }

    @Test
    public void theMusicItemPlaysTheMusicUnlessMusicIsOff() {
        GameDriver game = GameDriver.field();
        // Paused first, so only the menu item can start it. musicOn is a static, so it is put back
        // even when an assertion fails.
        MusicLoader.currentPlayer.pause();
        try {
            GameCanvas.musicOn = false;
            choose(game, "音乐");
            assertEquals(ShadowMediaPlayer.State.PAUSED, music());
            GameCanvas.musicOn = true;
            choose(game, "音乐");
            assertEquals(ShadowMediaPlayer.State.STARTED, music());
        } finally {
            GameCanvas.musicOn = true;
        }
    }

    @Test
    public void theDebugFormJumpsToTheMapTypedIn() {
        GameDriver game = GameDriver.field();
        // map 2 opens only to a paid stage activation
        Purchase.setTestPaid(true);
        try {
            Config.sendOrder(1);
            game.frames(21);
        } finally {
            Purchase.setTestPaid(false);
        }
        choose(game, "调试");
        EditText map = game.activity.findViewById(R.id.editText1);
        // The form opens with the current map's number already filled in.
        assertEquals("1", map.getText().toString());
        map.setText("2");
        // button1 applies the number typed in and puts the GameView back as the content; five
        // frames later variable d holds 2.
        game.activity.findViewById(R.id.button1).performClick();
        assertSame(game.view, content(game));
        game.frames(5);
        assertEquals(2, GameCanvas.getVariableValue("d"));
        // map 2's field alone: the hero at its start, the wolf king, its exit; map 1's gone
        assertEquals(60, Field.x(GameCanvas.player));
        assertEquals(1, Field.enemies());
        assertEquals(1, Field.zones());
    }

    @Test
    public void theDebugFormsBackButtonReturnsToTheGame() {
        GameDriver game = GameDriver.field();
        choose(game, "调试");
        ((EditText) game.activity.findViewById(R.id.editText1)).setText("3");
        // button2 returns to the game without applying the 3 typed in, so d stays 1.
        game.activity.findViewById(R.id.button2).performClick();
        assertSame(game.view, content(game));
        game.frames(5);
        assertEquals(1, GameCanvas.getVariableValue("d"));
    }

    private static Object content(GameDriver game) {
        // The first child of the content frame is the view the activity last set as its content.
        return ((ViewGroup) game.activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
