/*
 * Loads a square bitmap font from a resource and draws single characters from it onto a
 * GraphicsCanvas. The resource holds an int glyph size, then a UTF string of the supported
 * characters, then one bit-packed glyph per character in that order. A character's index in
 * charset selects its bits. All state is static and is filled by the constructor, so it must run
 * before drawChar or charWidth. Loading also sets GameCanvas's shared text metrics.
 */
package app.game;

import app.game.ui.GraphicsCanvas;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class GlyphFont {
	static int glyphSize;
	static String charset;
	static byte[][] glyphBits;

	public GlyphFont(String resource) {
		load(resource);
	}

	public static int charWidth(char c) {
		// Printable ASCII from '!' to '~' is half-width, while space and every other character
		// take the full cell: a size of 16 gives 8 for 'A' and 16 for a CJK character.
		return c >= '!' && c <= '~' ? glyphSize / 2 : glyphSize;
	}

	public static void drawChar(GraphicsCanvas g, char c, int x, int y) {
		int pos = charset.indexOf(c);
		// Characters not in charset draw nothing.
		if (pos != -1) {
			int byteIndex = 0;
			int bitIndex = 0;
			int[] pixels = new int[glyphSize * glyphSize];
			int color = 0xff000000 + g.getColor();
			for (int row = 0; row < glyphSize; row++) {
				for (int col = 0; col < glyphSize; col++) {
					// glyph bits are packed most significant bit first
					if ((byte) ((byte) (128 >> bitIndex % 8) & glyphBits[pos][byteIndex]) != 0) {
						pixels[bitIndex] = color;
					} else {
						pixels[bitIndex] = 0xffffff;
					}
					bitIndex++;
					if (bitIndex % 8 == 0) {
						byteIndex++;
					}
				}
			}
			try {
				g.drawRgb(pixels, 0, glyphSize, x, y, glyphSize, glyphSize, true);
			} catch (Exception exception) {
			}
		}
	}

	private static void load(String resource) {
		byte data[] = GameCanvas.readResourceBytes(resource);
		if (data != null) {
			ByteArrayInputStream byteinputstream = new ByteArrayInputStream(data);
			DataInputStream datainputstream = new DataInputStream(byteinputstream);
			try {
				glyphSize = datainputstream.readInt();
				charset = datainputstream.readUTF();
				glyphBits = new byte[charset.length()][];
				for (int j = 0; j < charset.length(); j++) {
					// Each glyph holds glyphSize squared bits, so a size of 16 gives 256 bits, or
					// 32 bytes.
					glyphBits[j] = new byte[(glyphSize * glyphSize) / 8];
					datainputstream.read(glyphBits[j]);
				}
				datainputstream.close();
			} catch (Exception ignored) {
			}

			// A size of 16 gives a line height of 16 + 16/4 = 20 and a padding of 18.
			GameCanvas.charWidth = GameCanvas.fontHeight = glyphSize;
			GameCanvas.lineHeight = GameCanvas.fontHeight + GameCanvas.fontHeight / 4;
			GameCanvas.textPadding = GameCanvas.fontHeight + 2;
		}
	}
}
