package app.game;

public final class SpriteFrame {
    byte priority;
    short x;
    short y;
    short width;
    short height;
    short srcX;
    short srcY;
    short srcWidth;
    int duration;

    /**
     * Values are narrowed, so anything outside the short range wraps. Priority keeps only the low
     * byte of n8, so 200 becomes -56. The initial priority of 100 is always overwritten.
     */
    public SpriteFrame(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8, final int n9) {
        this.priority = 100;
        this.x = (short) n;
        this.y = (short) n2;
        this.width = (short) n3;
        this.height = (short) n4;
        this.srcX = (short) n5;
        this.srcY = (short) n6;
        this.srcWidth = (short) n7;
        this.priority = (byte) n8;
        this.duration = n9;
    }
}
