package com.tencent.tmgp.lxwxgamemain;

import android.view.KeyEvent;

import app.game.Field;

/** Plays the hero against the enemies on the field as a player does: walk up to one, face it, strike. */
final class Fight {
    private Fight() {
    }

    /** One move: walks right while no enemy stands near, else steps into reach, faces it and strikes. */
    static void step(GameDriver game) {
        int dx = Field.enemyOffset();
        if (dx == Integer.MIN_VALUE) {
            game.hold(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
            return;
        }
        int toward = dx < 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        int away = dx < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        if (Math.abs(dx) >= 60) {
            game.hold(toward, 4);
        } else if (Math.abs(dx) < 16) {
            // too close to be struck
            game.hold(away, 4);
        } else {
            game.hold(toward, 1);
            game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(4);
        }
    }
}
