/*
 * A full-screen canvas whose constructor snaps the reported screen height to a few layout heights
 * and sets smallScreen for some of them. mapKeyCode translates raw key codes through
 * device-specific tables into the game's internal codes. Shared settings and font metrics live in
 * statics, and the metrics are computed once from the width of a single glyph.
 */
package app.game;

import app.game.ui.Canvas;
import app.game.ui.Font;
import app.game.ui.GraphicsCanvas;

import com.tencent.tmgp.lxwxgamemain.GameMain;

import java.util.Random;

public class GameCanvas2 extends Canvas {

    public GameCanvas2() {
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Some sizes become taller layouts: 176x144 is treated as 176x208, and 128x144 as 128x160.
        if (screenWidth == 176 && screenHeight == 144) {
            screenHeight = 208;
        }
        if (screenHeight == 144 && screenWidth == 128) {
            screenHeight = 160;
        }
        // The snaps run in order: 179 becomes 205, 161 to 207 becomes 204, 129 to 150 becomes 149,
        // 127 becomes 128, and anything below 127 becomes 116. A 128x144 screen first becomes 160,
        // which no later rule changes.
        if (screenHeight == 179) {
            screenHeight = 205;
        } else if (screenHeight > 160 && screenHeight < 208) {
            screenHeight = 204;
        }
        if (screenHeight > 128 && screenHeight <= 150) {
            screenHeight = 149;
        }
        if (screenHeight == 127) {
            screenHeight = 128;
        }
        if (screenHeight < 127) {
            screenHeight = 116;
        }
        // Only these four snapped heights set smallScreen, so a screen of exactly 208 or 160 keeps
        // the default layout.
        if (screenHeight == 204 || screenHeight == 205 || screenHeight == 149 || screenHeight == 116) {
            smallScreen = true;
        }
    }

    public static int mapKeyCode(int keyCode) {
        int i = 1;
        int rawCode = keyCode;
        // Negative platform codes map the same as their positive values, but for the W958c's own.
        keyCode = Math.abs(keyCode);
        // When runDevice is 1 this table alone decides the result and unlisted codes pass through;
        // e.g. 20 becomes 2 and 66 becomes 5. Otherwise the small-screen, soft-key and keypad
        // tables are tried in turn, each returning on its first match, and an unmatched code comes
        // back as its absolute value.
        if (GameMain.runDevice == 1) {
            switch (keyCode) {
                case 19: // '\023'
                    break;

                case 20: // '\024'
                    i = 2;
                    break;

                case 21: // '\025'
                    i = 3;
                    break;

                case 22: // '\026'
                    i = 4;
                    break;

                case 23: // '\027'
                case 66: // 'B'
                    i = 5;
                    break;

                case 45: // '-'
                    i = 6;
                    break;

                case 57: // '9'
                    i = 42;
                    break;

                case 58: // ':'
                    i = 35;
                    break;

                case 77: // 'M'
                    i = 48;
                    break;

                case 7: // '\007'
                    i = 7;
                    break;

                case 8: // '\b'
                    i = 49;
                    break;

                case 9: // '\t'
                    i = 50;
                    break;

                case 10: // '\n'
                    i = 51;
                    break;

                case 11: // '\013'
                    i = 52;
                    break;

                case 12: // '\f'
                    i = 53;
                    break;

                case 13: // '\r'
                    i = 54;
                    break;

                case 14: // '\016'
                    i = 55;
                    break;

                case 15: // '\017'
                    i = 56;
                    break;

                case 16: // '\020'
                    i = 57;
                    break;

                default:
                    i = keyCode;
                    break;
            }
            return i;
        }
        // On small screens 6, 5 and 2 become 2, 4 and 3 before any device table sees them.
        if (smallScreen) {
            switch (keyCode) {
                case 6: // '\006'
                    return 2;

                case 5: // '\005'
                    return 4;

                case 2: // '\002'
                    return 3;

                case 1: // '\001'
                    return 1;
            }
        }
        // The two groups swap 21 and 22: the first maps 22 to 7 and 21 to 6, the second the
        // reverse; 10, 11 and 20 map the same in both.
        if (DeviceInfo.isDevice("E2") || DeviceInfo.isDevice("V8")) {
            switch (keyCode) {
                default:
                    break;

                case 10: // '\n'
                case 22: // '\026'
                    return 7;

                case 11: // '\013'
                case 21: // '\025'
                    return 6;

                case 20: // '\024'
                    return 5;
            }
        } else {
            switch (keyCode) {
                default:
                    break;

                case 10: // '\n'
                case 21: // '\025'
                    return 7;

                case 11: // '\013'
                case 22: // '\026'
                    return 6;

                case 20: // '\024'
                    return 5;
            }
        }
        // Letter keys map onto codes 48 to 57 and onto 35 and 42; the second table switches on
        // rawCode, so its -4 and -3 entries match the code as received, before Math.abs.
        if (DeviceInfo.isDevice("E62")) {
            switch (keyCode) {
                case 98: // 'b'
                    return 56;

                case 102: // 'f'
                    return 52;

                case 103: // 'g'
                    return 53;

                case 104: // 'h'
                    return 54;

                case 106: // 'j'
                    return 35;

                case 109: // 'm'
                    return 48;

                case 110: // 'n'
                    return 57;

                case 114: // 'r'
                    return 49;

                case 116: // 't'
                    return 50;

                case 117: // 'u'
                    return 42;

                case 118: // 'v'
                    return 55;

                case 121: // 'y'
                    return 51;
            }
        } else if (DeviceInfo.isDevice("W958c")) {
            switch (rawCode) {
                case 118: // 'v'
                case 98: // 'b'
                    return 56;

                case 120: // 'x'
                case 99: // 'c'
                    return 55;

                case 100: // 'd'
                case 102: // 'f'
                    return 52;

                case 114: // 'r'
                case 101: // 'e'
                    return 49;

                case 103: // 'g'
                case 104: // 'h'
                    return 53;

                case 105: // 'i'
                case 117: // 'u'
                    return 51;

                case 106: // 'j'
                case 107: // 'k'
                    return 54;

                case 110: // 'n'
                case 109: // 'm'
                    return 57;

                case 116: // 't'
                case 121: // 'y'
                    return 50;

                case -4: // '\ufffc'
                    return 35;

                case -3: // '\ufffd'
                    return 42;

                case 32: // ' '
                    return 48;
            }
        }
        return keyCode;
    }

    protected void paint(GraphicsCanvas g) {
    }
    static boolean firstRun;
    static boolean soundEnabled;
    static boolean musicEnabled;
    static boolean vibrate;
    static boolean debugMode;
    static boolean hasKeypad;
    static boolean landscape;
    static boolean paused;
    static boolean loading;
    static boolean dirty;
    static int screenWidth;
    static int screenHeight;
    static boolean smallScreen;
    static Random random = new Random();
    static Font font = Font.createForGameSize();
    static int fontHeight;
    static int charWidth;
    static int lineHeight;
    static int textPadding;

    static {
        // charWidth is the measured glyph width, lineHeight adds a quarter of it and textPadding
        // adds 2; a width of 12 gives lineHeight 15 and textPadding 14.
        fontHeight = font.stringWidth("\u5BBD");
        charWidth = fontHeight;
        lineHeight = fontHeight + fontHeight / 4;
        textPadding = fontHeight + 2;
    }
}
