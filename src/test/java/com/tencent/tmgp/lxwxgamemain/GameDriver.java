/*
 * Stands in for the Android host under Robolectric. The constructor clears the engine's statics
 * before building the activity, then takes the GameView that setup() stored in GameMain.gv and
 * makes this object its SurfaceHolder. Frames run in one of two ways: frames() on the test thread,
 * or runThread() on the game's own thread; in both, gameRunTime counts the frames drawn. Each
 * posted canvas is copied into lastFrame under the bitmap's lock, and pixel() and shot() read that
 * copy, so a reader on another thread only ever sees whole frames. Keys go straight to the
 * activity's handlers, while touches are scaled to view pixels and go to the view.
 */
package com.tencent.tmgp.lxwxgamemain;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.game.EngineState;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part for the game under Robolectric, where a SurfaceView gets no surface: it
 * starts GameMain, hands its GameView a holder whose canvas draws into a bitmap of the view's
 * size, runs frames (on the test's thread, or through the game's own thread), delivers keys and
 * touches as Android would, and saves the screen.
 */
public final class GameDriver implements SurfaceHolder {
    /**
     * The size of both the bitmap and the surface frame. pixel() reads the bitmap at the x and y
     * it is given, so game coordinates match its pixels only because the bitmap has this size.
     */
    public static final int WIDTH = 480;
    public static final int HEIGHT = 320;

    public final ActivityController<GameMain> controller;
    public final GameMain activity;
    public final GameView view;
    /**
     * Every canvas from lockCanvas draws into this one bitmap, and its monitor also guards
     * lastFrame.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    /**
     * Replaced at every unlockCanvasAndPost. It stays null until the first post, and until then
     * readers fall back to the live bitmap.
     */
    private Bitmap lastFrame;
    /**
     * Volatile because close() runs on the test thread while lockCanvas runs on the game thread.
     */
    private volatile boolean closed;

    private GameDriver(boolean fresh) {
        if (fresh) {
            // a test JVM runs many games: the engine's statics start clean for each, with the
            // same dice every run
            EngineState.reset();
            GameMain.rnd = new java.util.Random(7);
        }
        // These are statics, so values left by an earlier game in the same JVM stay unless
        // cleared; host() clears them too. gameRunTime restarts at 0 because every frame count is
        // measured from it.
        GameMain.gv = null;
        GameView.offg = null;
        GameView.isRun = false;
        GameView.gameRunTime = 0;
        GameMain.sendTime = 0;
        // the device's media player: the game's one music resource plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.music_main),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() takes the activity through create, start and resume, and GameMain is expected to
        // store its new GameView in GameMain.gv on the way; the line after this reads it from
        // there.
        controller = Robolectric.buildActivity(GameMain.class).setup();
        activity = controller.get();
        view = GameMain.gv;
        view.sfh = this;
        // Gives the view its 480x320 size, which touch() uses to scale game coordinates.
        view.layout(0, 0, WIDTH, HEIGHT);
    }

    /** GameMain started, its view laid out and given this surface; no frame has run yet. */
    public static GameDriver start() {
        return new GameDriver(true);
    }

    /** As start, for the start command: a JVM of its own, so nothing is reset. */
    public static GameDriver host() {
        return new GameDriver(false);
    }

    /** Started and loaded: the title screen is up. */
    public static GameDriver title() {
        return start().frames(5);
    }

    /** "New game" chosen on the title screen: the hero stands on the first map. */
    public static GameDriver field() {
        return title().key(KeyEvent.KEYCODE_DPAD_CENTER).frames(3);
    }

    /** Runs n frames on this thread, as GameView's thread would, then lets the main looper work. */
    public GameDriver frames(int n) {
        // gameRunTime goes up before drawing, as the game's thread does it, so the engine sees a
        // new frame number on each draw. Idling afterwards runs whatever the frame posted to the
        // main looper.
        for (int i = 0; i < n; i++) {
            GameView.gameRunTime++;
            view.draw();
            GameMain.sendRun();
            idle();
        }
        return this;
    }

    /** Hands the surface over and lets the game's own thread run until it has drawn n frames. */
    public GameDriver runThread(int n) throws InterruptedException {
        // Starts the game's thread on this holder. The target is taken after the start, so it
        // counts n frames from the moment of the call.
        view.surfaceCreated(this);
        int target = GameView.gameRunTime + n;
        // There is no timeout: a thread that never draws keeps this loop waiting. Idling on each
        // pass runs the work that thread posts to the main looper, which only the test thread
        // drives.
        while (GameView.gameRunTime < target) {
            idle();
            Thread.sleep(20);
        }
        return this;
    }

    /** Stops the surface: a game thread that asks for a canvas after this waits forever. */
    public void close() {
        // Only later calls to lockCanvas see this; a frame the game thread has already begun is
        // finished and posted.
        closed = true;
    }

    public void idle() {
        // Robolectric's paused looper runs nothing until asked; idle() runs every task that is due
        // now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public GameDriver press(int keyCode) {
        // Goes straight to the activity's handler, not through view dispatch, with a fresh event
        // for each press.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return this;
    }

    public GameDriver release(int keyCode) {
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return this;
    }

    /** Presses and releases a key, with a frame between. */
    public GameDriver key(int keyCode) {
        press(keyCode);
        frames(1);
        release(keyCode);
        return frames(1);
    }

    /** Holds a key down for n frames. */
    public GameDriver hold(int keyCode, int n) {
        press(keyCode);
        frames(n);
        release(keyCode);
        return this;
    }

    public GameDriver touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Scales game coordinates to view pixels. For example, with a view twice as wide as
        // gameWidth, x = 100 arrives as 200. Down time and event time are both now, and the meta
        // state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / (float) GameView.gameWidth,
                y * view.getHeight() / (float) GameView.gameHeight, 0);
        view.onTouchEvent(event);
        // The view handles the event before onTouchEvent returns, so it can go back to the pool at
        // once.
        event.recycle();
        return this;
    }

    /** A tap at game coordinates (480x320), with a frame between down and up. */
    public GameDriver tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, x, y);
        return frames(1);
    }

    /** The last frame shown, as a PNG file. */
    public void shot(File file) throws Exception {
        // Creates the screens folder when it does not exist yet.
        file.getParentFile().mkdirs();
        Bitmap copy;
        synchronized (bitmap) {
            // Copies inside the lock and encodes outside it, so the game thread is not held up
            // while the PNG is written.
            copy = (lastFrame != null ? lastFrame : bitmap).copy(Bitmap.Config.ARGB_8888, false);
        }
        FileOutputStream out = new FileOutputStream(file);
        copy.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The colour of a pixel of the last frame shown, at game coordinates. */
    public int pixel(int x, int y) {
        synchronized (bitmap) {
            // Bitmap.getPixel throws for points outside 0..479 by 0..319.
            return (lastFrame != null ? lastFrame : bitmap).getPixel(x, y);
        }
    }

    // ---- SurfaceHolder: a canvas over the bitmap

    @Override
    public Canvas lockCanvas() {
        // The flag is checked once, on entry; a thread that gets past the check draws one more
        // frame.
        if (closed) {
            // a left-over game thread stops here instead of driving a later test's engine
            synchronized (this) {
                while (true) {
                    try {
                        // Nothing in this class calls notify, so only an interrupt ends the wait,
                        // and lockCanvas then returns null.
                        wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
        }
        // Each lock gets a new Canvas over the same bitmap, so areas a frame leaves undrawn keep
        // the previous frame's pixels.
        return new Canvas(bitmap);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty rectangle is ignored; the whole bitmap is always handed out.
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        synchronized (bitmap) {
            // The snapshot is taken under the lock, so pixel() and shot() never see a frame that
            // is still being drawn.
            lastFrame = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /**
     * Callbacks are not kept; runThread calls the view's surfaceCreated itself.
     */
    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public Rect getSurfaceFrame() {
        // The same size as the bitmap, whatever the view asks for.
        return new Rect(0, 0, WIDTH, HEIGHT);
    }
}
