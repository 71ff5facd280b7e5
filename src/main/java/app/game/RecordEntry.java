/*
 * Builds one status record from row n of the shared static table, reading numeric fields 1 to 21
 * and string columns 0 and 1; the table must be assigned first, as command kind 5 in
 * CommandDispatcher does.
 */
package app.game;

public final class RecordEntry {
    static DataTable table;
    int id;
    int duration;
    int kind;
    int interval;
    int damage;
    int icon;
    int overlayAnim;
    int overlayAnchor;
    int opacity;
    int freezes;
    int blocksActions;
    int blocksMoves;
    int slowAmount;
    int attribute13;
    int attribute14;
    int attribute15;
    int attribute16;
    int attribute17;
    int tint;
    int remaining;

    String name;
    String description;

    public RecordEntry(final int n) {
        this.id = n;
        this.duration = table.getValue(n, 1);
        this.kind = table.getValue(n, 2);
        this.interval = table.getValue(n, 3);
        this.damage = table.getValue(n, 4);
        this.icon = table.getValue(n, 5);
        this.overlayAnim = table.getValue(n, 6);
        this.overlayAnchor = table.getValue(n, 7);
        this.opacity = table.getValue(n, 8);
        this.freezes = table.getValue(n, 9);
        this.blocksActions = table.getValue(n, 10);
        this.blocksMoves = table.getValue(n, 11);
        this.slowAmount = table.getValue(n, 12);
        this.attribute13 = table.getValue(n, 13);
        this.attribute14 = table.getValue(n, 14);
        this.attribute15 = table.getValue(n, 15);
        this.attribute16 = table.getValue(n, 16);
        this.attribute17 = table.getValue(n, 17);
        // Packs the low bytes of fields 18 to 21 into one int, field 18 highest: 255, 16, 32 and
        // 64 give 0xFF102040.
        this.tint = ((table.getValue(n, 18) & 0xFF) << 24 | (table.getValue(n, 19) & 0xFF) << 16 | (table.getValue(n, 20) & 0xFF) << 8 | (table.getValue(n, 21) & 0xFF) << 0);
        // The countdown starts at the full duration.
        this.remaining = this.duration;
        this.name = table.getString(0, n);
        this.description = table.getString(1, n);
    }
}
