/*
 * Holds a box's left, top, width and border thickness, turning any non-positive thickness into
 * one.
 */
package app.game;

public final class Box {
	int left;
	int top;
	int width;
	int thickness = 1;
	int defaultSize = 10;

	public Box() {
	}

	public Box(int left, int top, int width, int thickness) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.thickness = thickness > 0 ? thickness : 1;
	}
}
