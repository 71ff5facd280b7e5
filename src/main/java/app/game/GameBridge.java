/*
 * Keeps static references to the latest bridge, canvas and dispatcher, and offers static helpers
 * that open a URI in another activity through GameMain.ins and end the process.
 */
package app.game;

import android.content.Intent;
import android.net.Uri;

import com.tencent.tmgp.lxwxgamemain.GameMain;

import app.base.ActivityBase;
import app.game.ui.CanvasRegistry;

/**
 * 游戏桥接
 */
public final class GameBridge extends ActivityBase {
    public static CanvasRegistry dispatcher;
    public boolean ready = false;
    public static GameCanvas canvas;
    public static GameBridge current;

    /**
     * Each construction overwrites current, so it always refers to the most recently created
     * bridge.
     */
    public GameBridge() {
        current = this;
    }

    /**
     * 打开Url
     *
     * @param url 要打开的url
     */
    public static void openUrl(String url) {
        // The URL is printed only when cheats are on, as a debug trace.
        if (GameCanvas.cheatEnabled)
            System.out.println("url=" + url);
        // Parse errors and a start failure, such as no activity handling the intent, are printed
        // and swallowed so the game keeps running.
        try {
            Uri uri = Uri.parse(url);
            String action = Intent.ACTION_VIEW;
            // A "tel:" URI gets ACTION_DIAL, so the dialer opens with the number; any other scheme
            // gets the generic ACTION_VIEW.
            if (url.startsWith("tel:")) {
                action = Intent.ACTION_DIAL;
            }
            Intent intent = new Intent(action, uri);
            GameMain.ins.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 退出游戏
     */
    public static void exitGame() {
        System.exit(0);
        current = null;
    }
}
