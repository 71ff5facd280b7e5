/*
 * Holds a Vector of TableEntry records looked up by key, with refcount-based pruning and in-place
 * replacement of an entry's image or packed data.
 */
package app.game;

import app.game.ui.Image;

import java.util.Vector;

public final class ResourceTable {
	Vector entries;

	public ResourceTable() {
		entries = new Vector();
	}

	/**
	 * Linear scan that returns the first matching key, or -1.
	 */
	public final int indexOfKey(String s) {
		for (int i = 0; i < entries.size(); i++) {
			if (((TableEntry) entries.elementAt(i)).key.equals(s)) {
				return i;
			}
		}

		return -1;
	}

	public final int replaceImage(String key, String path) {
		int idx = indexOfKey(key);
		if (idx != -1) {
			Image img = GameCanvas.loadCachedImage(path, 2);
			// The new entry is keyed by path, not by the old key, and starts with a refCount of 1.
			TableEntry e = new TableEntry(path, img, 1);
			entries.setElementAt(e, idx);
			return idx;
		} else {
			return -1;
		}
	}

	public final void removeUnused() {
		for (int i = 0; i < entries.size(); i++) {
			if (((TableEntry) entries.elementAt(i)).refCount == 0) {
				entries.removeElementAt(i);
				// Stepping back rechecks the element that shifted into slot i.
				i--;
			}
		}

	}

	public final int replaceData(String key, String path) {
		int idx = indexOfKey(key);
		if (idx != -1) {
			byte[] bytes = GameCanvas.readResourceBytes(path);
			if (bytes != null) {
				PackedData data = new PackedData(bytes);
				TableEntry e = new TableEntry(path, data, 1);
				entries.setElementAt(e, idx);
				return idx;
			}
		}
		// Returns -1 for an unknown key or for an unreadable resource, and either way the old
		// entry stays.
		return -1;
	}
}
