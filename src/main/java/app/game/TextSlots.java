/*
 * Keeps one shared list of strings addressed by index; reset refills it with count empty strings,
 * after which get, append and appendInt build up text in a slot. Those three first ask
 * ImageEffects.isOutOfBounds, so a rejected index makes get return "" and the append methods do
 * nothing. isSlotKey accepts exactly two-character strings beginning with S.
 */
package app.game;

import java.util.Vector;

public final class TextSlots {
	static Vector slots = new Vector();
	static int count = 10;

	static String get(final int index) {
		if (ImageEffects.isOutOfBounds(index, TextSlots.slots)) {
			return "";
		}
		return (String) TextSlots.slots.elementAt(index);
	}

	static void reset() {
		slots.removeAllElements();
		for (int i = 0; i < TextSlots.count; ++i) {
			TextSlots.slots.addElement("");
		}
	}

	static void appendInt(final int index, final int value) {
		if (!ImageEffects.isOutOfBounds(index, TextSlots.slots)) {
			// Strings are immutable, so the joined text must be written back with setElementAt;
			// e.g. slot "HP " with value 12 becomes "HP 12".
			TextSlots.slots.setElementAt(
					new StringBuilder(String.valueOf((String) TextSlots.slots.elementAt(index))).append(value).toString(), index);
		}
	}

	static void append(final int index, final String str) {
		if (!ImageEffects.isOutOfBounds(index, TextSlots.slots)) {
			TextSlots.slots.setElementAt((String) TextSlots.slots.elementAt(index) + str, index);
		}
	}

	static boolean isSlotKey(final String s) {
		return s != null && s.length() == 2 && s.charAt(0) == 'S';
	}

	static void clearFirstThree() {
		for (int i = 0; i < 3; ++i) {
			TextSlots.slots.setElementAt("", i);
		}
	}
}
