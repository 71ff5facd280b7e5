package app.game;

public final class SpriteFrame {
    byte alpha;
    short imageIndex;
    short offsetX;
    short offsetY;
    short transform;
    short extraWidth;
    short extraHeight;
    short angle;
    int tint;

    /**
     * Values are narrowed, so anything outside the short range wraps. Alpha keeps only the low
     * byte of its argument, so 200 becomes -56. The initial alpha of 100 is always overwritten.
     */
    public SpriteFrame(final int imageIndex, final int offsetX, final int offsetY, final int transform, final int extraWidth, final int extraHeight, final int angle, final int alpha, final int tint) {
        this.alpha = 100;
        this.imageIndex = (short) imageIndex;
        this.offsetX = (short) offsetX;
        this.offsetY = (short) offsetY;
        this.transform = (short) transform;
        this.extraWidth = (short) extraWidth;
        this.extraHeight = (short) extraHeight;
        this.angle = (short) angle;
        this.alpha = (byte) alpha;
        this.tint = tint;
    }
}
