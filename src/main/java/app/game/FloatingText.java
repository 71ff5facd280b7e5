/*
 * A colored message line whose two-argument constructor gives it 60 frames of life, counted down
 * by each draw.
 */
package app.game;

public final class FloatingText {

    public FloatingText() {
    }

    public FloatingText(String text, int color) {
        this.text = text;
        life = 60;
        this.color = color;
    }
    String text;
    int life;
    int color;
}
