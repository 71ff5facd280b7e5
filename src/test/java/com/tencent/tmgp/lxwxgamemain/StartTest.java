/*
 * Start-up tests. The first runs the real engine thread through GameDriver.start and checks that
 * the thread stops when the surface is destroyed and starts again afterwards. The second recreates
 * the activity and checks that the new one takes over the same GameView and becomes
 * GameView.context.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import app.game.GameBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void gameViewRunsTheEngineOnItsOwnThread() throws Exception {
        GameDriver game = GameDriver.start();
        try {
            // Five game ticks must pass before GameBridge.canvas, gameRunTime and the 480-wide
            // back buffer are checked.
            game.runThread(5);
            assertNotNull(GameBridge.canvas);
            assertTrue(GameView.gameRunTime >= 5);
            assertEquals(480, GameView.buffImg.getWidth());
            // the thread ends with the surface and a new one runs when the surface comes back
            Thread first = GameView.thread;
            // The driver is passed as the SurfaceHolder. The thread must already be dead when this
            // call returns, as the next line checks at once.
            game.view.surfaceDestroyed(game);
            assertFalse(first.isAlive());
            // Running again shows that a fresh thread starts for the returned surface.
            game.runThread(5);
        } finally {
            // Closing in finally stops the engine thread, so it cannot outlive a failed test.
            game.close();
        }
    }

    @Test
    public void aRecreatedActivityTakesOverTheGame() {
        GameDriver game = GameDriver.title();
        GameMain again = game.controller.recreate().get();
        // The same view object becomes the first child of the new activity's content frame.
        assertSame(game.view, ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0));
        // the exit question is asked over the activity on screen
        assertSame(again, GameView.context);
    }
}
