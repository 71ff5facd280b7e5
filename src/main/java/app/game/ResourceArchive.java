/*
 * Reads a packed resource file and serves its entries by file name. Every byte is bitwise inverted
 * first, and the restored buffer then begins with an entry count followed, per entry, by a UTF
 * name and an int size. The entry bodies are the last bytes of the file, laid back to back in
 * header order. The constructor also publishes itself as the static instance.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ResourceArchive {
    static ResourceArchive instance;
    byte[] data;
    String[] names;
    int[] sizes;
    int[] offsets;
    int count;
    byte[][] entries;

    public ResourceArchive(final String s) {
        ResourceArchive.instance = this;
        this.load(s);
    }

    private void load(final String s) {
        this.data = GameCanvas.readResourceBytes(s);
        if (this.data != null) {
            for (int i = 0; i < this.data.length; ++i) {
                final byte[] data = this.data;
                final int n = i;
                data[n] = (byte) ~data[n];
            }
            try {
                final ByteArrayInputStream in = new ByteArrayInputStream(this.data);
                final DataInputStream in2 = new DataInputStream(in);
                this.count = in2.readInt();
                this.names = new String[this.count];
                this.sizes = new int[this.count];
                this.entries = new byte[this.count][];
                this.offsets = new int[this.count];
                int offset = 0;
                for (int j = 0; j < this.names.length; ++j) {
                    this.names[j] = in2.readUTF();
                    this.sizes[j] = in2.readInt();
                    offset += this.sizes[j];
                }
                // Bodies sit at the end of the file: a 1000-byte file with sizes 100 and 50 gives
                // offsets 850 and 950.
                int old_offset = this.data.length - offset;
                for (int k = 0; k < this.offsets.length; ++k) {
                    this.offsets[k] = old_offset;
                    old_offset += this.sizes[k];
                }
                in2.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public final byte[] getEntry(final String str) {
        // Only the part after the last character code 47 is matched; an unknown name or a failed
        // load returns null, and each hit returns a new copy.
        final String substring = str.substring(str.lastIndexOf(47) + 1, str.length());
        byte[] array = null;
        for (int i = 0; this.names != null && i < this.names.length; ++i) {
            if (this.names[i].equals(substring)) {
                array = new byte[this.sizes[i]];
                System.arraycopy(this.data, this.offsets[i], array, 0, array.length);
                break;
            }
        }
        return array;
    }
}
