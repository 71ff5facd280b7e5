/*
 * Pairs a key with a stored value, such as an image or packed data, and a reference count.
 */
package app.game;

public final class TableEntry {
	String key;
	Object value;
	int refCount;

	public TableEntry(String name, Object val, int cnt) {
		key = name;
		value = val;
		refCount = cnt;
	}
}
