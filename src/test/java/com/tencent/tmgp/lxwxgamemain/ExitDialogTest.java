/*
 * Drives the game into the field with GameDriver, presses Back and checks the confirm dialog that
 * opens and its message. Cancel must close the dialog and leave the activity running. OK must end
 * the process with status 0; a SecurityManager whose checkExit throws turns that exit into an
 * exception the test can catch, and the old manager is put back afterwards.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back asks before the app ends: cancel stays in the game, OK ends the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitDialogTest {

    /** Back pressed in the field: the confirm dialog that opens. */
    private static AlertDialog back(GameDriver game) {
        game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is compared as exact text.
        assertEquals("退出游戏吗?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void cancelGoesBackToTheGame() {
        GameDriver game = GameDriver.field();
        AlertDialog dialog = back(game);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        game.frames(1);
        assertFalse(dialog.isShowing());
        assertFalse(game.activity.isFinishing());
    }

    /** Thrown in place of the process's end. */
    private static final class Exit extends SecurityException {
        /**
         * The status that was passed to the exit call.
         */
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void okEndsTheApp() {
        GameDriver game = GameDriver.field();
        AlertDialog dialog = back(game);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here stops the exit before the JVM halts, so the test run goes on.
                throw new Exit(status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle lets work queued by the click run; reaching fail means no exit was attempted.
            game.idle();
            fail("the app did not end");
        } catch (Exit e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(before);
        }
    }
}
