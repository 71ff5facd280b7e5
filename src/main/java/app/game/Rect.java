/*
 * Holds a rectangle in short fields; set narrows each int to short, so values outside
 * -32768..32767 wrap.
 */
package app.game;

public final class Rect {
    short x;
    short y;

    short width;

    public Rect(int x, int y, int width, int height) {
        set(x, y, width, height);
    }

    public Rect() {
    }

    public final void set(int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }

    short height;
    short extra;
}
