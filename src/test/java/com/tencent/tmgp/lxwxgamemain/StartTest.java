package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
            game.runThread(5);
            assertNotNull(GameBridge.settings);
            assertTrue(GameView.gameRunTime >= 5);
            assertEquals(480, GameView.buffImg.getWidth());
        } finally {
            game.close();
        }
    }
}
