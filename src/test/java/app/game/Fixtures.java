/*
 * Builds small DataTable and Image objects for tests from bytes put together in memory. table
 * writes the table's byte layout, serve plants those bytes as the only entry of a fresh
 * ResourceArchive so that the engine's own DataTable constructor reads them, and the archive is
 * cleared again once the table is built. record makes the int rows that table expects, and solid
 * makes an image of one colour.
 */
package app.game;

import android.graphics.Bitmap;

import app.game.ui.Image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Small real objects for the tests: tables and images built from bytes made here, served to the
 * engine's own loaders.
 */
final class Fixtures {
    private Fixtures() {
    }

    /**
     * A DataTable parsed from bytes in its own format: one-byte numeric fields (one int[] per
     * record), then stringFields string fields per record, given as "a;b;..." record by record.
     */
    static DataTable table(int stringFields, String strings, int[]... records) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buf);
        // Every record is written with the first one's length, so all records must be that long,
        // and at least one record is needed or records[0] throws.
        int fields = records[0].length;
        // Header: the total field count (numeric plus string), the record count, then the numeric
        // field count and a width of 1 for each numeric field, to match the one-byte values
        // written below.
        out.writeShort(fields + stringFields);
        out.writeShort(records.length);
        out.writeByte(fields);
        for (int i = 0; i < fields; i++) {
            out.writeByte(1);
        }
        for (int[] record : records) {
            for (int value : record) {
                // writeByte keeps only the low 8 bits, so each value must fit in a byte.
                out.writeByte(value);
            }
        }
        out.writeShort(0);
        // The strings go in as UTF-8 text separated by ';', record by record; loadGearTable's two
        // records give "G0;d0;G1;d1".
        out.write(strings.getBytes("UTF-8"));
        serve("fixture.tbl", buf.toByteArray());
        try {
            return new DataTable("fixture.tbl");
        } finally {
            // Cleared in finally so no later resource lookup finds this archive, even when parsing
            // throws.
            ResourceArchive.instance = null;
        }
    }

    /** A record of n one-byte fields, all 0 but the given (field, value) pairs. */
    static int[] record(int n, int... fieldValuePairs) {
        // record(4, 1, 7) gives {0, 7, 0, 0}; a pair list of odd length throws at i + 1.
        int[] r = new int[n];
        for (int i = 0; i < fieldValuePairs.length; i += 2) {
            r[fieldValuePairs[i]] = fieldValuePairs[i + 1];
        }
        return r;
    }

    /**
     * Makes readResourceBytes find these bytes under name: they go into ResourceArchive.instance,
     * the first place it looks.
     */
    private static void serve(String name, byte[] bytes) {
        // The constructor makes itself the archive readResourceBytes looks in first; with no
        // archive file it holds nothing, and the entry is filled in below.
        ResourceArchive archive = new ResourceArchive("/no-archive");
        // One entry at offset 0 spanning all of data, so the named lookup returns exactly these
        // bytes.
        archive.count = 1;
        archive.names = new String[] {name};
        archive.sizes = new int[] {bytes.length};
        archive.offsets = new int[] {0};
        archive.data = bytes;
    }

    /** A width x height image of one ARGB colour. */
    static Image solid(int width, int height, int argb) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, argb);
        // ARGB_8888 keeps the alpha, so a translucent colour stays translucent in the image.
        return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }
}
