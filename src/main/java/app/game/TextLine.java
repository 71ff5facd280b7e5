/*
 * Reveals one line of text a character per draw call, each character in its own colour. finish
 * shows the whole line at once, and both paths set finished.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

public final class TextLine {
    boolean finished;
    char[] chars;
    String content;
    int[] colors;
    int shown;

    public TextLine(String content, int[] colors) {
        this.content = content;
        this.chars = this.content.toCharArray();
        this.colors = colors;
    }

    public TextLine() {
    }

    public final void finish() {
        this.shown = this.chars.length;
        this.finished = true;
    }

    public final void draw(GraphicsCanvas graphicsCanvas, int x, int y) {
        int width = 0;
        for (int i3 = 0; i3 < this.shown; i3++) {
            graphicsCanvas.setColor(this.colors[i3]);
            GameCanvas.drawChar(graphicsCanvas, this.chars[i3], x + width, y);
            // Each glyph advances by its width plus 2 px of spacing.
            width += GameCanvas.glyphWidth(this.chars[i3]) + 2;
        }
        // The count grows after drawing, so the first call draws nothing and each later call shows
        // one more character.
        this.shown++;
        if (this.shown >= this.chars.length) {
            this.shown = this.chars.length;
            this.finished = true;
        }
    }
}
