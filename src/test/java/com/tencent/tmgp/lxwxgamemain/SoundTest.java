/*
 * Checks the game's sound against Robolectric's shadows. The music is read through the
 * ShadowMediaPlayer state of MusicLoader.currentPlayer. Sound effects are read from the shadow of
 * the SoundPool GameSound.sp, whose record of playbacks is private and is read by reflection.
 * GameMain.rnd and GameCanvas.musicOn are static, so a test that changes them puts them back in a
 * finally block.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import app.audio.MusicLoader;
import app.game.Field;
import app.game.GameCanvas;
import app.game.SoundEntry;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The background music and the sounds of hits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {

    private static ShadowMediaPlayer.State music() {
        return shadowOf(MusicLoader.currentPlayer).getState();
    }

    /** The sound IDs played so far (SoundPool keeps no public record of sounds loaded from a descriptor). */
    private static List<ShadowSoundPool.Playback> played() {
        // Reads the shadow's private field by name, so this breaks if that field is renamed.
        return ReflectionHelpers.getField(shadowOf(GameSound.sp), "playedSounds");
    }

    @Test
    public void musicStartsWithTheGameAndPausesWithIt() {
        // Five frames give the game time to start the music.
        GameDriver game = GameDriver.field().frames(5);
        assertEquals(ShadowMediaPlayer.State.STARTED, music());
        // Losing window focus pauses the player; a later key press, with no focus regained, starts
        // it again.
        game.view.onWindowFocusChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, music());
        game.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(ShadowMediaPlayer.State.STARTED, music());
    }

    @Test
    public void aHitSoundsOnlyWhileMusicIsOn() {
        GameDriver game = GameDriver.field();
        // the hit sound is picked at random from hit1..hit4: this pick gives hit3 (pool ID 4)
        GameMain.rnd = new Random() {
            @Override
            public int nextInt() {
                return 2;
            }
        };
        try {
            GameCanvas.musicOn = false;
            PlayTest.beatNearestBandit(game);
            // With music off, beating a bandit plays nothing at all.
            assertEquals(0, played().size());
            GameCanvas.musicOn = true;
            PlayTest.beatNearestBandit(game);
            // Playback fields are sound ID, left volume, right volume, priority, loop and rate:
            // full volume on both sides, no loop, normal rate.
            assertTrue(played().contains(new ShadowSoundPool.Playback(4, 1, 1, 1, 0, 1)));
        } finally {
            GameCanvas.musicOn = true;
            GameMain.rnd = new Random();
        }
    }

    @Test
    public void aSoundPlaysAtItsVolumeOnBothSides() {
        GameDriver.title();
        // registered as a script's 016 soft,/s0.wav,40,90 does: volume 40, priority 90
        SoundEntry.register("soft", "/s0.wav", 40, 90);
        SoundEntry.play("soft");
        // Volume 40 on the script's 0-100 scale becomes 0.4f on each side; 6 is the pool ID this
        // registration is given.
        assertTrue(played().contains(new ShadowSoundPool.Playback(6, 0.4f, 0.4f, 1, 0, 1)));
    }
}
