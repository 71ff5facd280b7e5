/*
 * Keeps a short list of messages drawn stacked downward from (baseX, baseY); each draw lowers
 * every entry's life and drops the expired ones.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

public final class FloatingTextManager {

    public static void draw(GraphicsCanvas g) {
        for (int i = 0; i < entries.size(); i++) {
            FloatingText entry = (FloatingText) entries.elementAt(i);
            GameCanvas.drawColoredText(g, entry.text, baseX, baseY + GameCanvas.fontHeight * i, entry.color);
            entry.life--;
            if (entry.life <= 0) {
                // Stepping i back keeps the next entry, which shifts into slot i, from being
                // skipped.
                entries.removeElementAt(i);
                i--;
            }
        }

    }

    public static void addMessage(String text) {
        addMessageWithColor(text, 0x6ab7fe);
    }

    public static void addMessageWithColor(String text, int color) {
        FloatingText entry = new FloatingText(text, color);
        entries.addElement(entry);
        // Adding a fourth entry drops the oldest, so at most three are kept.
        if (entries.size() >= 4) {
            entries.removeElementAt(0);
        }
    }
    public static int baseX;
    public static int baseY;
    static Vector entries = new Vector();

}
