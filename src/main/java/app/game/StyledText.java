/*
 * Turns a string with line separators and brace colour tags into wrapped lines with one colour per
 * character, then draws them, optionally scrolling upward inside a clipped box. parse converts
 * backslashes to '|', computes per-character colours from the tagged text with buildColors, strips
 * the tags with stripMarkup, and splits the result into lines. It then hands the colours out to
 * the visible characters in order. setSize turns on scrolling when the text is taller than the
 * box, and each draw call then advances the scroll.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.util.Vector;

public final class StyledText {
    static String EMPTY_TEXT;
    static char[] DEFAULT_CHARS;
    /**
     * Index 0 opens a tag, index 1 closes it and index 2 marks a colour digit for removal;
     * stripMarkup deletes all three, so real tab characters vanish too.
     */
    static char[] MARKUP_CHARS;
    /**
     * Picked by the character after '{' minus 48, so '0' through 'F' in ASCII select entries 0 to
     * 22.
     */
    static int[] COLOR_TABLE;
    String[] lines;
    int[][] colors;
    int maxLineWidth;
    int totalHeight;
    int boxWidth;
    int boxHeight;
    /**
     * Draw calls since the last scroll restart; movement starts after 10.
     */
    private int scrollFrames;
    private int scrollOffset;
    private boolean scrolling = false;
    private int scrollSpeed = 2;
    private int defaultColor = 16777215;

    public StyledText(final String str) {
        // The 9999 limit is passed on to GameCanvas.splitString.
        this.parse(str, 9999, this.defaultColor);
    }

    public StyledText(final String str, final int n) {
        this.parse(str, n, this.defaultColor);
    }

    private void parse(String s, final int limit, final int default_color) {
        // Backslashes act as line separators just like '|'.
        if (s != null && s.indexOf("\\") != -1) {
            s = s.replace('\\', '|');
        }
        final int[] clrs = buildColors(s, default_color);
        this.lines = GameCanvas.splitString(stripMarkup(s), limit, '|');
        this.colors = new int[this.lines.length][];
        boolean include_last_line = true;
        int str_at = 0;
        int trailing_lines = 0;
        // Colours from buildColors are consumed in order, one per visible character, with no entry
        // for separators.
        for (int l = 0; l < this.lines.length; ++l) {
            this.colors[l] = new int[this.lines[l].length()];
            for (int i = 0; i < this.lines[l].length(); ++i) {
                this.colors[l][i] = clrs[str_at++];
            }
            // maxLineWidth keeps the largest GameCanvas.stringWidth result over all lines.
            if (this.maxLineWidth < GameCanvas.stringWidth(this.lines[l])) {
                this.maxLineWidth = GameCanvas.stringWidth(this.lines[l]);
            }
            // Counts the run of empty lines at the end by walking from the last line backward in
            // step with l; the first non-empty line stops the count. With four lines whose last
            // two are empty, totalHeight is two line heights.
            if (this.lines[this.lines.length - 1 - l].length() == 0 && include_last_line) {
                ++trailing_lines;
            }
            else {
                include_last_line = false;
            }
            this.totalHeight += GameCanvas.lineHeight;
        }
        this.totalHeight -= GameCanvas.lineHeight * trailing_lines;
        // Never less than one line, even for empty text.
        if (this.totalHeight <= 0) {
            this.totalHeight = GameCanvas.lineHeight;
        }
        this.scrollOffset = 0;
        this.scrollFrames = 0;
    }

    public static int[] parseColors(final String s) {
        return buildColors(s, 16777215);
    }

    public static String[] splitLines(final String s, final int n) {
        return GameCanvas.splitLines(stripMarkup(s), n);
    }

    private static String stripMarkup(String str) { // colour-tag digits become tabs, then all markup chars are removed
        final char[] markupbuff = str.toCharArray();
        for (int i = 0; i < markupbuff.length; ++i) { // check marker
            if (markupbuff[i] == StyledText.MARKUP_CHARS[0] || markupbuff[i] == StyledText.MARKUP_CHARS[1]) {
                if (markupbuff[i] == StyledText.MARKUP_CHARS[0]) {
                    // A '{' followed by a colour character has that character turned into the tab
                    // marker so the removal pass drops it; any other character after '{' stays
                    // visible.
                    final int n2 = markupbuff[i + 1] - 48;
                    if (n2 >= 0 && n2 < StyledText.COLOR_TABLE.length) { // mark as control if color tag
                        markupbuff[i + 1] = StyledText.MARKUP_CHARS[2];
                    }
                }
            }
        }
        str = new String(markupbuff);
        for (int j = 0; j < StyledText.MARKUP_CHARS.length; ++j) { // redit the whole string without the control chars
            str = GameCanvas.removeChar(str, StyledText.MARKUP_CHARS[j]);
        }
        return str;
    }

    private static int[] buildColors(final String s, final int n) { // maps each visible char to a colour from paired markup tags
        final Vector vector = new Vector();
        final int[] array = new int[s.length()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = n; // have this be the default
        }
        int line_at = 0;
        for (int j = 0; j < s.length(); ++j) { // check chars
            if (s.charAt(j) == '|') {
                ++line_at; // count separators so positions match the stripped text
            }
            if (s.charAt(j) == StyledText.MARKUP_CHARS[0] || s.charAt(j) == StyledText.MARKUP_CHARS[1]) {
                int n2;
                if (s.charAt(j) == StyledText.MARKUP_CHARS[0] && (n2 = s.charAt(j + 1) - 48) >= 0 && n2 < StyledText.COLOR_TABLE.length) { // get color from that legitimate color
                    vector.addElement(new int[]{j - line_at, n2}); // add the pos[with line number], and color
                }
                else {
                    vector.addElement(new int[]{j - line_at, -1}); // add the pos[with line number], and no colour
                }
            }
        }
        if (vector.size() % 2 == 0) { // only when tags come in pairs
            int n3 = 0;
            for (int k = 0; k < vector.size(); k += 2) {
                final int[] array2 = (int[]) vector.elementAt(k); // get the start of color
                final int[] array3 = (int[]) vector.elementAt(k + 1); // get the end of color
                int n4 = 0;
                if (array2[1] >= 0 && array2[1] < StyledText.COLOR_TABLE.length) { // if valid color tag
                    n4 = 1;
                    ++n3; // increase our offset for the color, as it will not be shown
                }
                // l is the start in the stripped text, minus every earlier tag character and
                // earlier colour digit. For "a{1bc}d", tags at 1 and 5 give l = 1 and end = 3,
                // colouring 'b' and 'c' of "abcd".
                int l = array2[0] - k - n3 + n4;
                final int end = array3[0] + l - array2[0] - 1 - n4;
                for (; l < end; ++l) { // set positions to that special color, skip the mark char as well as the {color_tag tag}
                    // A tag without a colour digit paints its span with COLOR_TABLE[0].
                    if (array2[1] >= 0) {
                        if (array2[1] >= StyledText.COLOR_TABLE.length) {
                            array2[1] = 0;
                        }
                        array[l] = StyledText.COLOR_TABLE[array2[1]];
                    }
                    else {
                        array[l] = StyledText.COLOR_TABLE[0];
                    }
                }
            }
            return array;
        }
        // With an odd number of tag characters, every character keeps the default colour.
        return array;
    }

    public final void setSize(final int n, final int n2) {
        boolean b = false;
        if (this.lines != null) {
            int n3 = 0;
            // Trailing empty lines don't count, though the first line always does. With lineHeight
            // 12 and five lines, one of them empty at the end, any box height up to 48 enables
            // scrolling; a taller box changes nothing, and once on, scrolling stays on.
            for (int i = this.lines.length - 1; i > 0 && this.lines[i].length() == 0; --i) {
                ++n3;
            }
            if (n2 <= (this.lines.length - n3) * GameCanvas.lineHeight) {
                b = true;
            }
        }
        if (b) {
            this.scrolling = true;
            this.boxWidth = n;
            this.boxHeight = n2;
        }
    }

    /**
     * The clip is widened by two base font sizes. Each character's x advances by
     * GameCanvas.glyphWidth of that character.
     */
    public final void draw(final GraphicsCanvas g, final int n, final int n2) {
        if (this.scrolling) {
            g.setClip(n, n2, this.boxWidth + GameCanvas.baseFontSize * 2, this.boxHeight);
        }
        for (int i = 0; i < this.lines.length; ++i) {
            if (i < this.lines.length) {
                int n3 = 0;
                for (int j = 0; j < this.lines[i].length(); ++j) {
                    final char c = this.lines[i].charAt(j);
                    if (this.colors != null) {
                        g.setColor(this.colors[i][j]);
                    }
                    // Each text line sits lineHeight below the previous one, shifted by
                    // scrollOffset plus 4.
                    GameCanvas.drawChar(g, c, n + n3, GameCanvas.lineHeight * i + n2 + this.scrollOffset + 4);
                    n3 += GameCanvas.glyphWidth(c);
                }
            }
        }
        if (this.scrolling) {
            ++this.scrollFrames;
            // After 10 draw calls the text moves up scrollSpeed pixels per call. Once it has risen
            // past totalHeight plus charWidth, it returns to 0 and pauses again; with totalHeight
            // 48 and charWidth 6, the reset happens on the 38th call.
            if (this.scrollFrames > 10) {
                this.scrollOffset -= this.scrollSpeed;
                if (this.scrollOffset < -(this.totalHeight + GameCanvas.charWidth)) {
                    this.scrollOffset = 0;
                    this.scrollFrames = 0;
                }
            }
            // The clip is reset to the full screen, not to whatever it was before draw.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    static {
        EMPTY_TEXT = "";
        DEFAULT_CHARS = "0".toCharArray();
        MARKUP_CHARS = new char[]{'{', '}', '\t'};
        StyledText.COLOR_TABLE = new int[]{16739328, 851712, 16773120, 16773120, 16711680, 15395559, 9551817, 9469116, 16646383, 16691200, 7863838, 11693054, 6804973, 11439787, 13875617, 6672368, 16247808, 9803157, 15395559, 9551817, 9469116, 16691200, 16711890};
    }
}
