/*
 * Reads field 1 of record n from a shared table, returning 900000000 when n is at or beyond
 * columnCount.
 */
package app.game;

public final class ValueLookup {
    static DataTable table;

    public static int getValue(final int n) {
        return (n >= ValueLookup.table.columnCount) ? 900000000 : ValueLookup.table.getValue(n, 1);
    }
}
