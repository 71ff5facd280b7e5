/*
 * Collects tip strings; pickRandomTip sets currentTip from the index GameMain.getRandom(0,
 * tips.size()) returns, so at least one tip must be added first.
 */
package app.game;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import java.util.Vector;

public final class TipManager {

    public TipManager() {
    }

    public static void pickRandomTip() {
        int i = GameMain.getRandom(0, tips.size());
        currentTip = (String) tips.elementAt(i);
    }

    public static void addTip(String string) {
        tips.addElement(string);
    }
    static Vector tips = new Vector();
    static String currentTip;
}
