/*
 * Loads a binary table resource from GameCanvas.dataDirectory and serves integer fields and
 * strings from it. The constructor parses a header of two big-endian shorts, a count byte and one
 * size byte per numeric field, and keeps the raw bytes. It then decodes a trailing UTF-8 section
 * into string columns and an optional text list. computeOffsets prepares per-field byte offsets,
 * and getValue reads straight from the retained bytes, so the table does not change after
 * construction.
 */
package app.game;

public final class DataTable {
    int[] offsets; // column offsets within a row
    public byte[] bytes;
    /**
     * Total field count: keyCount numeric fields plus fieldCount string columns.
     */
    int rowCount;
    /**
     * Used as the number of records, each rowSize bytes in the numeric block and one entry in
     * every string column.
     */
    int columnCount;
    /**
     * Number of numeric fields per record, with one size byte each in the header.
     */
    int keyCount;
    byte[] columnSizes;
    int dataStart;
    int fieldCount;
    int textCount;
    public String[] texts;
    public String[][] strings; // string columns
    /**
     * Sum of columnSizes, that is, the bytes per record.
     */
    int rowSize;

    public DataTable(final String name) {
        this.bytes = GameCanvas.readResourceBytes(String.valueOf(GameCanvas.dataDirectory) + name); // header: rowCount, columnCount, keyCount, then the column sizes
        this.rowCount = ((this.bytes[0] << 8 | (this.bytes[1] & 0xFF)));
        this.columnCount = ((this.bytes[2] << 8 | (this.bytes[3] & 0xFF)));
        this.keyCount = this.bytes[4];
        this.columnSizes = new byte[this.keyCount];
        // Records start right after the five header bytes and the keyCount size bytes.
        this.dataStart = this.keyCount + 5;
        for (int i = 0; i < this.columnSizes.length; ++i) {
            this.columnSizes[i] = this.bytes[i + 5];
            this.rowSize += this.columnSizes[i];
        }
        this.fieldCount = this.rowCount - this.keyCount;
        this.textCount = this.rowCount - this.fieldCount;
        // With keyCount 3, sizes 1, 2 and 4 (rowSize 7) and columnCount 3, records start at 8 and
        // strings at 8 + 21 + 2 = 31; the two bytes after the records are skipped.
        final int strAt = this.keyCount + 5 + this.columnCount * this.rowSize + 2; // strings follow the fixed-size rows
        if (this.bytes.length - strAt > 0) {
            try {
                final String s2 = new String(this.bytes, strAt, this.bytes.length - strAt, "UTF-8");
                final int index = s2.indexOf("^");
                String substring;
                // A '^' at position 0 does not count as a separator, so the whole text, '^'
                // included, becomes string data and texts stays null.
                if (index > 0) {
                    substring = s2.substring(0, index);
                }
                else {
                    substring = s2.substring(0, s2.length());
                }
                if (index > 0) {
                    this.texts = GameCanvas.splitByChar(s2.substring(index + 1, s2.length()), ';');
                }
                // Only one to four string columns are filled; any other fieldCount leaves every
                // entry null, and a negative one throws, which the catch reports before offsets
                // are still computed.
                this.strings = new String[this.fieldCount][this.columnCount];
                switch (this.fieldCount) {
                    case 1: {
                        GameCanvas.splitInto(substring, this.strings[0], null, null, null, ';');
                        break;
                    }
                    case 2: {
                        GameCanvas.splitInto(substring, this.strings[0], this.strings[1], null, null, ';');
                        break;
                    }
                    case 3: {
                        GameCanvas.splitInto(substring, this.strings[0], this.strings[1], this.strings[2], null, ';');
                        break;
                    }
                    case 4: {
                        GameCanvas.splitInto(substring, this.strings[0], this.strings[1], this.strings[2], this.strings[3], ';');
                        break;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        this.computeOffsets();
    }

    private void computeOffsets() {
        // Sizes 1, 2 and 4 give offsets 0, 1 and 3.
        this.offsets = new int[this.columnSizes.length];
        for (int i = 0; i < this.columnSizes.length; ++i) {
            this.offsets[i] = 0;
            for (int j = 0; j < this.columnSizes.length; ++j) {
                if (j == i) {
                    break;
                }
                this.offsets[i] += this.columnSizes[j]; // sum of the preceding column sizes
            }
        }
    }

    /**
     * Returns the record index of the first matching string, scanning string column 0 first;
     * returns -1 when nothing matches or no strings were loaded.
     */
    public final int findColumn(final String s) {
        if (this.strings != null) {
            for (int i = 0; i < this.strings.length; ++i) {
                for (int j = 0; j < this.strings[i].length; ++j) {
                    if (this.strings[i][j] != null && this.strings[i][j].equals(s)) {
                        return j;
                    }
                }
            }
            return -1;
        }
        return -1;
    }

    public final String getText(final int n) {
        return (this.texts != null && n >= 0 && n < this.texts.length) ? this.texts[n] : null;
    }

    public final String getString(final int n, final int n2) {
        return (this.strings != null && n >= 0 && n2 >= 0 && n < this.strings.length && n2 < this.strings[n].length) ? this.strings[n][n2] : null;
    }

    /**
     * Fields of 1 and 2 bytes are sign-extended, and any size other than 1, 2 or 4 yields 0.
     */
    public final int getValue(final int record, final int field) {
        int value = 0;
        // In the example layout, getValue(2, 2) reads four bytes at 8 + 2 * 7 + 3 = 25.
        final int at = this.dataStart + record * this.rowSize + (ImageEffects.isOutOfBounds(field, this.offsets) ? 0 : this.offsets[field]);
        switch (this.columnSizes[field]) {
            case 1: {
                value = this.bytes[at];
                break;
            }
            case 2: {
                value = (this.bytes[at] << 8 | (this.bytes[at + 1] & 0xFF));
                break;
            }
            case 4: {
                value = ((this.bytes[at] & 0xFF) << 24 | (this.bytes[at + 1] & 0xFF) << 16 | (this.bytes[at + 2] & 0xFF) << 8 | (this.bytes[at + 3] & 0xFF)); // big-endian
                break;
            }
        }
        return value;
    }
}
