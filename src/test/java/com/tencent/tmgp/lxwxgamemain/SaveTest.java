/*
 * Round-trip tests of saving: a game is set up in the field, saved through the in-game menu page
 * SAVE, then loaded through the title's continue page by continueFrom. GameDriver.title() rebuilds
 * the title screen, so anything checked after continueFrom must come from the save file.
 * GameCanvas.state reads 2 in the field and 1 on the title. Damaged or missing slots must leave
 * the title usable.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.game.Field;
import app.game.GameCanvas;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Saving from the in-game menu and continuing from the title screen, through the shipped pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    /**
     * The index MenuTest.open takes for the save page of the in-game menu.
     */
    private static final int SAVE = 5;

    /** The title's 继续游戏: the load page, then slot n (1-3). */
    static GameDriver continueFrom(int slot) {
        GameDriver game = GameDriver.title();
        // From the first title button, down moves focus to 继续游戏 and center opens the load page;
        // one frame lets the page appear.
        game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(1);
        // Slot 1 needs no moves, so the loop runs slot-1 times; slot 3 presses down twice.
        for (int i = 1; i < slot; i++) {
            game.key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Three frames let a load finish and the field start. On failure the title simply stays.
        return game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(3);
    }

    @Test
    public void aGameSavedFromTheMenuContinuesFromTheTitle() {
        GameDriver game = GameDriver.field();
        Field.give(0, 3);
        Field.startQuest(0);
        // Each value set here differs from a new game's, so the asserts after loading show it came
        // from the file.
        GameCanvas.money = 123;
        Field.setHp(GameCanvas.player, 77);
        MenuTest.open(game, SAVE);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("存档成功", Field.notice());
        game = continueFrom(1);
        assertEquals(2, GameCanvas.state);
        assertEquals(1, GameCanvas.getVariableValue("d"));
        assertEquals(0, Field.views());
        assertEquals("金创药", Field.bagItem(0));
        // the two potions of a new game and the three given
        assertEquals(5, Field.bagCount(0));
        // startQuest(0) left M0 at 1, and the loaded game keeps it.
        assertEquals(1, GameCanvas.getVariableValue("M0"));
        assertEquals(123, GameCanvas.money);
        assertEquals(77, Field.hp(GameCanvas.player));
    }

    @Test
    public void theSlotListShowsEachSlotsPlayTime() {
        GameDriver game = GameDriver.field();
        // 61 minutes of 60 ms frames
        Field.setPlayFrames(61 * 1000);
        MenuTest.open(game, SAVE);
        game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(1);
        // 61,000 frames of 60 ms is 3,660 s, i.e. 1 h 1 min 0 s, packed as hours above bit 16,
        // minutes in bits 8-15 and seconds in the low byte. ?saveN42 was never written here and
        // reads 0.
        assertEquals((1 << 16) | (1 << 8), GameCanvas.getVariableValue("?saveN41"));
        assertEquals(0, GameCanvas.getVariableValue("?saveN42"));
    }

    @Test
    public void anEmptySlotSaysSoAndChangesNothing() {
        GameDriver game = continueFrom(2);
        assertEquals("没有存档", Field.notice());
        // Failing to load keeps the title (state 1) and both pages open (views 2).
        assertEquals(1, GameCanvas.state);
        assertEquals(2, Field.views());
    }

    @Test
    public void aDamagedSaveIsRefusedAndTheGameGoesOn() throws Exception {
        GameDriver.title();
        // The file goes in the app's files folder under the name slot 1 reads. It is written after
        // the first title() so the folder exists, and it survives the title() inside continueFrom.
        FileOutputStream out = new FileOutputStream(new File(GameMain.ins.getFilesDir(), "save1.dat"));
        // Five bytes that cannot be a whole save, so the loader must refuse the file rather than
        // read past its end.
        out.write(new byte[]{0, 0, 0, 1, 7});
        out.close();
        GameDriver game = continueFrom(1);
        assertEquals("存档已损坏", Field.notice());
        assertEquals(1, GameCanvas.state);
        // the title still works: 返回 to it, then a new game
        game.key(KeyEvent.KEYCODE_0).key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(3);
        assertEquals(2, GameCanvas.state);
    }
}
