/*
 * Modal text dialogs kept on a shared static stack, where only the top entry is drawn and gets
 * keys. The constructors wrap the body into colored lines. draw fits them into a box that may grow
 * in over several frames, clamps the scroll position and paints the button labels and a scroll
 * bar. show pushes a dialog, drawTop renders the top one each frame, and onKey sends keys to it
 * and pops it on close keys.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

public final class Dialog {

    /**
     * Default layout: a 160-pixel-wide box with height GameCanvas.percentOf(160, 120), centered,
     * with no opening animation.
     */
    public Dialog(String title, String body) {
        int height;
        height = GameCanvas.percentOf(160, 120);
        init(title, body, (GameCanvas.screenWidth - 160) / 2, (GameCanvas.screenHeight - height) / 2, 160, height, 0);
    }

    /**
     * An x1 or y1 of -1 centers the box on that axis; flags 1 makes it grow in over several
     * frames.
     */
    public Dialog(String title, String body, int x1, int y1, int width, int height, int flags) {

        init(title, body, x1, y1, width, height, flags);
    }

    /**
     * With no confirm action, keys that handleKey consumes keep the dialog open, so only codes 6
     * and 7 pop it. With a confirm action, 6 may run the script but keeps the dialog, 7 pops it,
     * and every other key only scrolls.
     */
    public static void onKey(int keyCode) {
        if (stack.size() <= 0) {
            return;
        }
        Dialog top = (Dialog) stack.elementAt(stack.size() - 1);
        if (top.confirmAction == null) {
            if (top.handleKey(keyCode)) {
                return;
            }
        } else {
            top.handleKey(keyCode);
            switch (keyCode) {
                case 6:
                    // The script runs only if it is nonempty and no events are queued, and only
                    // once the reader has scrolled to the end or the dialog is in mode 0.
                    if (top.confirmAction.length() > 0 && GameCanvas.eventQueue.size() == 0 && (top.atBottom(top.visibleLines) || top.mode == 0)) {
                        GameCanvas.loadScript(top.confirmAction);
                    }
                    return;

                case 7:
                    break;

                default:
                    return;
            }
        }
        stack.removeElementAt(stack.size() - 1);
    }

    public static void drawTop(GraphicsCanvas g) {
        if (stack.size() > 0) {
            ((Dialog) stack.elementAt(stack.size() - 1)).draw(g);
        }
    }

    public static void show(Dialog dialog) {
        stack.addElement(dialog);
    }

    private void init(String title, String body, int x1, int y1, int width, int height, int flags) {
        this.title = title;
        requestedX = x1;
        requestedY = y1;
        requestedWidth = width;
        requestedHeight = height;
        if (flags == 1) {
            animating = true;
        }
        // The body wraps to the width minus two character widths, leaving one character of margin
        // each side; requested sizes are kept apart because the animation shrinks dialogWidth and
        // dialogHeight.
        StyledText styledText = new StyledText(body, width - GameCanvas.charWidth * 2);
        lines = styledText.lines;
        lineColors = styledText.colors;
        dialogX = x1;
        dialogY = y1;
        dialogWidth = width;
        dialogHeight = height;
        if (dialogX == -1) {
            dialogX = (GameCanvas.screenWidth - dialogWidth) / 2;
        }
        if (dialogY == -1) {
            dialogY = (GameCanvas.screenHeight - dialogHeight) / 2;
        }
    }

    /**
     * Only mode 1 tracks scrolling; any other mode returns false. With 10 lines and 4 visible,
     * this is true once scrollLine reaches 6.
     */
    private boolean atBottom(int i) {
        if (mode == 1 && lines != null) {
            return scrollLine >= lines.length - i;
        } else {
            return false;
        }
    }

    public final void draw(GraphicsCanvas g) {
        // With animStep 4 and a requested width of 160, the drawn widths run 40, 53, then 160 once
        // animStep drops to 1; the box is recentered each frame and ignores requestedX and
        // requestedY.
        if (animating) {
            dialogWidth = requestedWidth / animStep;
            dialogHeight = requestedHeight / animStep;
            animStep--;
            if (animStep <= 1) {
                animStep = 1;
                dialogWidth = requestedWidth;
                dialogHeight = requestedHeight;
                animating = false;
            }
            dialogX = (GameCanvas.screenWidth - dialogWidth) / 2;
            dialogY = (GameCanvas.screenHeight - dialogHeight) / 2;
        }
        int i = 0;

        int k;
        int l4;
        // Text starts one line lower when there is a title. Both branches use a half-character
        // left inset and color 0 as the default text color.
        if (title != null) {
            i = dialogY + GameCanvas.lineHeight;
            k = GameCanvas.charWidth / 2 + dialogX;
            l4 = 0;
        } else {
            i = dialogY;
            k = GameCanvas.charWidth / 2 + dialogX;
            l4 = 0;
        }
        if (showBackground) {
            GameCanvas.drawRegion(g, dialogX, dialogY, dialogWidth, dialogHeight);
        }
        g.setClip(dialogX + 3, dialogY, dialogWidth - 6, dialogHeight);
        int i2 = 0;
        if (title != null) {
            int j2 = 0x29aaff;
            g.setColor(j2);
            GameCanvas.drawOutlinedText(g, title, dialogX + (dialogWidth - GameCanvas.stringWidth(title)) / 2, dialogY + 2);
        }
        // Counts the lines that fit while leaving three line heights for the title and buttons;
        // height 120 and lineHeight 15 give 5, since 5*15 < 75 fails.
        for (; i2 * GameCanvas.lineHeight < dialogHeight - GameCanvas.lineHeight * 3; i2++) {

        }
        visibleLines = i2;
        // Clamps scrollLine to 0..lines.length - visible; the lower clamp runs second, so a body
        // shorter than the window pins scrollLine to 0.
        if (scrollLine >= lines.length - i2) {
            scrollLine = lines.length - i2;
        }
        if (scrollLine <= 0) {
            scrollLine = 0;
        }
        for (int k2 = scrollLine; k2 < scrollLine + i2; k2++) {
            if (k2 >= lines.length) {
                continue;
            }
            g.setColor(l4);
            if (k2 >= lines.length) {
                continue;
            }
            int i3 = 0;
            // Each character is drawn alone so it can take its own color from lineColors,
            // advancing by that glyph's width; subtracting scrollLine rows puts the first visible
            // line at the top.
            for (int j3 = 0; j3 < lines[k2].length(); j3++) {
                char c = lines[k2].charAt(j3);
                if (lineColors != null) {
                    g.setColor(lineColors[k2][j3]);
                }
                GameCanvas.drawChar(g, c, k + i3, i + GameCanvas.lineHeight * k2 - scrollLine * GameCanvas.lineHeight);
                i3 += GameCanvas.glyphWidth(c);
            }

        }

        GameCanvas.drawAll(g);
        g.setColor(0x29aaff);
        int k3;
        // On small screens cancel sits bottom-left and confirm bottom-right, and other screens
        // swap the sides; confirm shows only at the end of the text or in mode 0.
        if (GameCanvas.smallScreen) {
            if (cancelLabel != null) {
                k3 = dialogY + dialogHeight - GameCanvas.fontHeight - 3;
                GameCanvas.drawOutlinedText(g, cancelLabel, dialogX + 2, k3);
            }
            if (confirmLabel != null && (atBottom(i2) || mode == 0)) {
                int l3 = dialogY + dialogHeight - GameCanvas.fontHeight - 3;
                GameCanvas.drawOutlinedText(g, confirmLabel, (dialogX + dialogWidth) - GameCanvas.stringWidth(confirmLabel) - 2, l3);
            }
        } else {
            if (confirmLabel != null && (atBottom(i2) || mode == 0)) {
                int i4 = dialogY + dialogHeight - GameCanvas.fontHeight - 3;
                GameCanvas.drawOutlinedText(g, confirmLabel, dialogX + 2, i4);
            }
            if (cancelLabel != null) {
                int j4 = dialogY + dialogHeight - GameCanvas.fontHeight - 3;
                GameCanvas.drawOutlinedText(g, cancelLabel, (dialogX + dialogWidth) - GameCanvas.stringWidth(cancelLabel) - 2, j4);
            }
        }
        // There is no scroll bar while animating or when every line fits; the Box is built on the
        // first layout that needs it and then reused.
        if (animating || lines.length <= i2) {
            return;
        }
        if (scrollBar == null) {
            scrollBar = new Box(dialogX + dialogWidth - 5, dialogY + 16, GameCanvas.lineHeight * i2, lines.length - i2);
        }
        if (scrollBar == null) {
            return;
        }
        Box box = scrollBar;
        g.setColor(0x084d8c);
        g.drawLine(box.left, box.top, box.left, box.top + box.width);
        // The thumb offset is scrollLine as a percentage of box.thickness, scaled into box.width
        // minus the thumb length; e.g. scrollLine 3 of 6 gives 50%.
        int percent = (scrollLine * 100) / box.thickness;
        int thumbTop = GameCanvas.percentOf(box.width - box.defaultSize, percent);
        g.setColor(0x29aaff);
        g.drawLine(box.left, box.top + thumbTop, box.left, thumbTop + box.top + box.defaultSize);
    }

    /**
     * Returns false only for codes 6 and 7 so onKey can act on them; scrolling is not clamped
     * here, only at the next draw.
     */
    public final boolean handleKey(int keyCode) {
        switch (keyCode) {
            default:
                break;

            case 2:
            case 56:
                scrollLine++;
                break;

            case 1:
            case 50:
                scrollLine--;
                break;

            case 7:
            case 6:
                return false;
        }
        return true;
    }
    /**
     * Open dialogs; the last element is the one shown and given input.
     */
    static Vector stack = new Vector();
    int spacing;
    int selection;
    int scrollLine;
    int lastX;
    int lastY;
    int dialogX;
    int dialogY;
    int dialogWidth;
    int dialogHeight;
    int requestedX;
    int requestedY;
    int requestedWidth;
    int requestedHeight;
    byte type;
    String lines[];
    int lineColors[][];
    String title;
    boolean animating;
    Box scrollBar;
    boolean showBackground = true;
    boolean showBorder = true;
    boolean closable = true;
    int animStep = 4;
    int mode;
    int visibleLines;
    String confirmAction;
    String confirmLabel = "\u786e\u5b9a";
    String cancelLabel = "\u8fd4\u56de";
}
