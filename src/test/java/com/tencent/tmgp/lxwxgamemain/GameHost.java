/*
 * Runs the game on its own frame thread and plays a script of input words against it. play()
 * builds a driver without resetting the engine, starts the thread, then reads the "play" property
 * one word at a time. Input is sent from the test thread, and every wait polls gameRunTime until
 * the game's thread has drawn the number of frames wanted. At the end close() parks that thread at
 * its next canvas request.
 */
package com.tencent.tmgp.lxwxgamemain;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see the README): runs GameMain under Robolectric with the game's own frame
 * thread, plays the input given in the system property "play" and writes screens as PNG files
 * into the folder given by "screens" (default target/screens).
 *
 * Input words, separated by spaces: "wait:N" (N frames), "key:NAME" (press and release),
 * "down:NAME" / "up:NAME" (hold and let go), "tap:X,Y", "drag:X,Y,X2,Y2" (in game coordinates,
 * 480x320) and "shot:NAME" (writes NAME.png). NAME of a key is an Android key name without
 * KEYCODE_, e.g. DPAD_UP, DPAD_CENTER, SOFT_LEFT, 0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameHost {

    @Test
    public void play() throws Exception {
        // With no "play" property set, the script waits 40 frames and writes title.png.
        String play = System.getProperty("play", "wait:40 shot:title");
        File screens = new File(System.getProperty("screens", "target/screens"));
        GameDriver game = GameDriver.host();
        // Waits for the first frame, so the waits that follow count frames of an engine that is
        // running.
        game.runThread(1);
        // An empty or blank script yields one empty word, which matches no case and throws.
        for (String word : play.trim().split("\\s+")) {
            // The limit of 2 keeps any further colons inside the argument. A word without a colon
            // gets an empty argument, which parseInt or code() then rejects.
            String[] w = word.split(":", 2);
            String arg = w.length > 1 ? w[1] : "";
            switch (w[0]) {
                case "wait":
                    waitFrames(game, Integer.parseInt(arg));
                    break;
                case "key":
                    // The key is held for two frames, and one more frame runs after it is
                    // released.
                    game.press(code(arg));
                    waitFrames(game, 2);
                    game.release(code(arg));
                    waitFrames(game, 1);
                    break;
                case "down":
                    game.press(code(arg));
                    break;
                case "up":
                    game.release(code(arg));
                    break;
                case "tap":
                // A drag is a tap with four numbers. A tap given four numbers also drags, and
                // fewer than two numbers throw.
                case "drag": {
                    String[] xy = arg.split(",");
                    int x = Integer.parseInt(xy[0]);
                    int y = Integer.parseInt(xy[1]);
                    game.touch(MotionEvent.ACTION_DOWN, x, y);
                    waitFrames(game, 2);
                    if (xy.length == 4) {
                        x = Integer.parseInt(xy[2]);
                        y = Integer.parseInt(xy[3]);
                        game.touch(MotionEvent.ACTION_MOVE, x, y);
                        waitFrames(game, 2);
                    }
                    // The finger lifts where it last was, which for a drag is the end point.
                    game.touch(MotionEvent.ACTION_UP, x, y);
                    waitFrames(game, 1);
                    break;
                }
                case "shot":
                    // One frame first, so the screen shows what the input before it did.
                    waitFrames(game, 1);
                    game.shot(new File(screens, arg + ".png"));
                    System.out.println("screen: " + new File(screens, arg + ".png"));
                    break;
                default:
                    throw new IllegalArgumentException("unknown input word: " + word);
            }
        }
        game.close();
    }

    private static void waitFrames(GameDriver game, int n) throws InterruptedException {
        // No timeout: the loop waits as long as the game's thread takes.
        int target = GameView.gameRunTime + n;
        while (GameView.gameRunTime < target) {
            game.idle();
            Thread.sleep(10);
        }
    }

    private static int code(String name) {
        // Builds the constant name from the key name, so "DPAD_UP" becomes KEYCODE_DPAD_UP; names
        // Android does not know come back as KEYCODE_UNKNOWN.
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("unknown key: " + name);
        }
        return code;
    }
}
