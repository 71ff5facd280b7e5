/*
 * A centered banner for the first queued message that opens, holds and closes across draw calls.
 * draw widens the visible band in shrinking steps, narrows it again after disappear frames, then
 * calls dismiss. dismiss resets the banner, removes the message and, when the queue is empty, sets
 * menu mode 0 with a cooldown of 3.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

public final class ScrollBanner {

    public final void dismiss() {
        off = 0;
        offset = 0;
        shift = 2;
        lines = null;
        title = null;
        messages.removeElementAt(0);
        if (messages.size() == 0) {
            GameCanvas.menuMode = 0;
            GameCanvas.cooldown = 3;
        }
    }

    public final void draw(GraphicsCanvas g) {
        if (messages.size() > 0) {
            // A disappear of -1 opens the banner against a 40-frame threshold but never closes it
            // here, because the shrink branch needs j != -1.
            int i = disappear;
            int j = disappear;
            if (disappear == -1) {
                i = 40;
            }
            clipWidth = GameCanvas.screenWidth + GameCanvas.charWidth * 3;
            clipHeight = (lines.length + 1) * GameCanvas.lineHeight;
            if (clipWidth > GameCanvas.screenWidth) {
                clipWidth = GameCanvas.screenWidth;
            }
            if (clipHeight > GameCanvas.screenHeight) {
                clipHeight = GameCanvas.screenHeight;
            }
            clipX = (GameCanvas.screenWidth - clipWidth) / 2;
            clipY = GameCanvas.screenHeight / 2;
            if (off < i) {
                // Starting from shift 2 with clipHeight 64, offset runs 32, 48, 56, 60, 62, then
                // is clamped at 64, as shift doubles up to 32.
                offset += clipHeight / shift;
            } else if (j != -1) {
                // On the turning frame shift resets to 2 so closing starts with a half-height
                // step; once past the turn, the banner is dismissed when offset falls to 10 or
                // less.
                if (off == i) {
                    shift = 2;
                }
                offset -= clipHeight / shift;
                if (off > i && offset <= 10) {
                    dismiss();
                    return;
                }
            }
            shift *= 2;
            if (shift >= 32) {
                shift = 32;
            }
            if (offset >= clipHeight) {
                offset = clipHeight;
            }
            if (offset <= 1) {
                offset = 1;
            }
            // The band is offset/2*2 tall so it stays even around mid-screen; text is clipped 7
            // pixels inside its top and bottom and centered on the width of the first line.
            GameCanvas.drawRegion(g, clipX, clipY - offset / 2, clipWidth, offset / 2 * 2);
            int k = clipX;
            int l = clipY - offset / 2;
            int i1 = clipWidth;
            int j1 = offset / 2 * 2;
            int k1 = GameCanvas.stringWidth(lines[0]);
            int l1 = lines.length * GameCanvas.lineHeight;
            int i2 = k + (i1 - k1) / 2;
            int j2 = (l + (j1 - l1) / 2) - GameCanvas.fontHeight / 4;
            g.setColor(0xffffff);
            g.setClip(k, l + 7, i1, j1 - 14);
            for (int k2 = 0; k2 < lines.length; k2++) {
                GameCanvas.drawOutlinedText(g, lines[k2], i2, j2 + 5 + GameCanvas.lineHeight * k2);
            }

            off++;
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }
    static Vector messages = new Vector();
    String lines[];
    int shift;
    int off;
    int offset;
    int boxWidth;
    int clipWidth;
    int clipHeight;
    int clipX;
    int clipY;
    int disappear;
    String title;

}
