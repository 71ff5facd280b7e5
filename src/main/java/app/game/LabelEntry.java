/*
 * Plain data holder pairing a string with x, y coordinates and an integer style value.
 */
package app.game;

public final class LabelEntry {
	String text;
	int x;
	int y;
	int style;
}
