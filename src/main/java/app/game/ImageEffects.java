/*
 * Static helpers for pixel work on Image bitmaps, procedural drawing on a GraphicsCanvas, and
 * small int, overlap and bounds checks. The pixel methods tint, rotate, scale or copy an image.
 * Each reads the image into an ARGB int array with getPixels, edits that array and wraps it in a
 * new Bitmap and Image. The exception is rotate, which returns its input for near-zero angles. The
 * gradient, spinner and pulse painters step colour channels toward fixed targets. The spinner's
 * static frame counter advances its animation once per call.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.game.ui.GraphicsCanvas;
import app.game.ui.Image;

import java.util.Vector;

public final class ImageEffects {
	/**
	 * Incremented by every drawSpinner call and used to offset the spoke angles, so each call
	 * draws the next animation frame.
	 */
	static int frameCounter;
	public static int state = 0;

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/**
	 * Null or empty text gives 0. Text that Integer.valueOf rejects returns the initial value
	 * 9898998 instead.
	 */
	public static int parseIntOrZero(String s) {
		if (s == null || s.equals("")) {
			return 0;
		}
		int i = 9898998;
		try {
			i = Integer.valueOf(s).intValue();
		} catch (Exception ignored) {
		}
		return i;
	}

	/**
	 * The alpha argument is a percentage clamped to 0..100 that scales each pixel's own alpha. The
	 * top byte of color sets how strongly its RGB replaces the pixel's RGB: a higher byte means a
	 * stronger tint.
	 */
	public static Image withAlpha(Image p, int alpha, int color) {
		if (alpha < 0) {
			alpha = 0;
		}
		if (alpha > 100) {
			alpha = 100;
		}
		int width = p.getWidth();
		int height = p.getHeight();
		int pixels[] = new int[width * height];
		p.getPixels(pixels, width, width, height);
		int tintRed = color >> 16 & 0xff;
		int tintGreen = color >> 8 & 0xff;
		int tintBlue = color & 0xff;
		// For example, a colour alpha of 128 gives keep = 127*100/255 = 49 and tint = 51. A red
		// channel of 200 tinted with 255 then becomes (200*49 + 255*51)/100 = 228.
		int keep = 255 - (color >> 24 & 0xff);
		keep = keep * 100 / 255;
		int tint = 100 - keep;
		for (int idx = 0; idx < pixels.length; idx++) {
			// Pixels whose whole ARGB value is 0 stay 0 and are not tinted.
			if (pixels[idx] != 0) {
				int red = pixels[idx] >> 16 & 0xff;
				int green = pixels[idx] >> 8 & 0xff;
				int blue = pixels[idx] & 0xff;
				int pixelAlpha = pixels[idx] >> 24 & 0xff;
				int mixedRed = (red * keep + tintRed * tint) / 100;
				int mixedGreen = (green * keep + tintGreen * tint) / 100;
				int mixedBlue = (blue * keep + tintBlue * tint) / 100;
				pixelAlpha = pixelAlpha * alpha / 100;
				pixels[idx] = (mixedBlue & 0xff) << 0
						| ((pixelAlpha & 0xff) << 24 | (mixedRed & 0xff) << 16 | (mixedGreen & 0xff) << 8);
			}
		}

		return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Rotates by rot degrees around the pivot (x, y). Each source pixel is placed forward into a
	 * square destination sized to hold any rotation. aoffset must have at least two slots and
	 * receives where the new image's top-left lies relative to the original.
	 */
	public static Image rotate(Image p, int x, int y, double rot, int aoffset[]) {
		// Angles within one degree of a multiple of 360 return the input as is. For example,
		// -720.5 % 360 is -0.5, which counts as zero.
		if (Math.abs(rot % 360D) < 1.0D) {
			return p;
		}
		int width = p.getWidth();
		int height = p.getHeight();
		int src[] = new int[width * height];
		p.getPixels(src, width, width, height);
		// dx and dy measure from the pivot to the farther edge on each axis. For width 20, height
		// 10 and a pivot of (5, 5): dx = 15, dy = 5, radius is about 15.81, size = 32, and
		// aoffset[0] = (int)(5 - 15.81) = -10.
		int dx = x > width >> 1 ? x : width - x;
		int dy = y > height >> 1 ? y : height - y;
		double radius = Math.sqrt(dx * dx + dy * dy);
		int size = (int) (2.0 * radius + 1.0);
		int dst[] = new int[size * size];
		double angle = (Math.PI * rot) / 180D;
		for (int col = 0; col < width; col++) {
			for (int row = 0; row < height; row++) {
				double tx = (col - x) * Math.cos(angle) + radius + (row - y) * Math.sin(angle);
				double ty = (row - y) * Math.cos(angle) + radius - (col - x) * Math.sin(angle);
				src[(row * width) + col] = src[(row * width) + col];
				dst[(int) tx + (int) ty * size] = src[(row * width) + col];
			}

		}

		aoffset[0] = (int) (x - radius);
		aoffset[1] = (int) (y - radius);
		p = new Image(Bitmap.createBitmap(dst, size, size, Bitmap.Config.ARGB_8888));
		return p;
	}

	/**
	 * Fills height rows, starting near color and stepping each channel toward the fixed RGB (2,
	 * 57, 254). Every channel is clamped to 0..255. height must be positive, since it divides the
	 * channel differences.
	 */
	public static void drawGradientFill(GraphicsCanvas g, int width, int height, int color) {
		int r = 0xff & color >> 16;
		int G = 0xff & color >> 8;
		int B = 0xff & color;
		int R1 = 2;
		int G1 = 57;
		int B1 = 254;
		// The per-row step is the channel gap divided by height, with a minimum of 1. For red 202
		// and height 100 the step is 2, and red is stepped once before the first row is drawn.
		int Rstep = Math.abs(r - R1) / height;
		int Gstep = Math.abs(G - G1) / height;
		int Bstep = Math.abs(B - B1) / height;
		if (Rstep <= 0) {
			Rstep = 1;
		}
		if (Gstep <= 0) {
			Gstep = 1;
		}
		if (Bstep <= 0) {
			Bstep = 1;
		}
		for (int i = 0; i < height; i++) {
			if (r > R1) {
				r -= Rstep;
			} else {
				r += Rstep;
			}
			if (G > G1) {
				G -= Gstep;
			} else {
				G += Gstep;
			}
			if (B > B1) {
				B -= Bstep;
			} else {
				B += Bstep;
			}
			if (r < 0) {
				r = 0;
			}
			if (r > 255) {
				r = 255;
			}
			if (G < 0) {
				G = 0;
			}
			if (G > 255) {
				G = 255;
			}
			if (B < 0) {
				B = 0;
			}
			if (B > 255) {
				B = 255;
			}
			g.setColorRgb(r, G, B);
			g.drawLine(0, 0 + i, (0 + width) - 1, 0 + i);
		}

	}

	public static boolean isSmall(int a) {
		return a < 4;
	}

	/**
	 * The inequalities are strict, so rectangles that only share an edge do not overlap. For
	 * example, (0,0,10,10) and (10,0,5,5) give false.
	 */
	public static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
		return y2 + height2 > y1 && y2 < y1 + height1 && x2 + width2 > x1 && x2 < x1 + width1;
	}

	/**
	 * A null container counts as out of bounds, as it does in the two array overloads below.
	 */
	public static boolean isOutOfBounds(int i, Vector vector) {
		return vector == null || i < 0 || i >= vector.size();
	}

	public static boolean isOutOfBounds(int i, int values[]) {
		return values == null || i < 0 || i >= values.length;
	}

	public static boolean isOutOfBounds(int i, Object objects[]) {
		return objects == null || i < 0 || i >= objects.length;
	}

	/**
	 * Returns new ARGB_4444 bitmaps of the same size as each source. Each is drawn through
	 * GraphicsCanvas.drawTransformed with a fixed filter value and colour, so no bitmap is shared
	 * with the source. A null element throws.
	 */
	public static Image[] copyImages(Image src[]) {
		Image[] images = new Image[src.length];
		for (int i = 0; i < src.length; i++) {
			int filter = 35;
			int color = 0xFF233BF5;
			Bitmap bitmap = Bitmap.createBitmap(src[i].getWidth(), src[i].getHeight(),
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			GraphicsCanvas.drawTransformed(
					canvas, src[i].getBitmap(), 0, 0,
					src[i].getWidth(), src[i].getHeight(),
					0, 0, 0, 0, 0, 0, filter, color);
			images[i] = new Image(bitmap);
		}

		return images;
	}

	public static int min(int x, int y) {
		return x > y ? y : x;
	}

	/**
	 * Nearest-neighbour scaling to ox by oy. Two error-accumulator passes build the row map and
	 * the column map, and the output is then filled row by row from those maps.
	 */
	public static Image scale(Image p, int ox, int oy) {
		int w = p.getWidth();
		int h = p.getHeight();
		int[] data = new int[w * h];
		p.getPixels(data, w, w, h);
		// nearest-neighbour maps from destination rows/columns to source rows/columns
		int[] x = new int[oy];
		int[] y = new int[ox];
		int rowSpan = h > oy ? h : oy;
		int srcRowError = 0;
		int dstRowError = 0;
		int dstRow = 0;
		int srcRow = 0;
		// The loop runs over the larger of the two heights, and each source and destination
		// counter advances whenever its error passes rowSpan. For h = 2 and oy = 4 this yields x =
		// [0, 0, 1, 1].
		for (int i = 0; i <= rowSpan; i++) {
			x[dstRow] = srcRow;
			srcRowError += h;
			dstRowError += oy;
			if (srcRowError > rowSpan) {
				srcRowError -= rowSpan;
				srcRow++;
			}
			if (dstRowError > rowSpan) {
				dstRowError -= rowSpan;
				dstRow++;
			}
		}

		int colSpan = w > ox ? w : ox;
		int srcColError = 0;
		int dstColError = 0;
		int dstCol = 0;
		int srcCol = 0;
		for (int i = 0; i <= colSpan; i++) {
			y[dstCol] = (short) srcCol;
			srcColError += w;
			dstColError += ox;
			if (srcColError > colSpan) {
				srcColError -= colSpan;
				srcCol++;
			}
			if (dstColError > colSpan) {
				dstColError -= colSpan;
				dstCol++;
			}
		}

		int[] row = new int[ox * oy];
		int start = -1;
		int pos = 0;
		int srcOffset = 0;
		// When the mapped source row changes, the row is sampled at srcOffset through the column
		// map. srcOffset then advances by the jump in source rows times w. A repeated source row
		// just copies the previous destination row with arraycopy.
		for (int i = 0; i < oy; i++) {
			if (start != x[i]) {
				for (int j = 0; j < ox; j++) {
					row[pos + j] = data[y[j] + srcOffset];
				}

				srcOffset += (x[i] - start) * w;
			} else {
				System.arraycopy(row, pos - ox, row, pos, ox);
			}
			start = x[i];
			pos += ox;
		}

		return new Image(Bitmap.createBitmap(row, ox, oy, Bitmap.Config.ARGB_8888));
	}

	/**
	 * Paints height/15 concentric filled ellipses, each inset 15 pixels per side. Their colours
	 * step from (194, 243, 253) toward color. Ten thin spokes are then drawn, rotated by
	 * frameCounter.
	 */
	public static void drawSpinner(GraphicsCanvas g, int width, int height, int color) {
		frameCounter++;
		int red = 0xff & color >> 16;
		int green = 0xff & color >> 8;
		int blue = 0xff & color;
		int curRed = 194;
		int curGreen = 243;
		int curBlue = 253;
		// height must be at least 15, or the ring count height/15 is zero and these divisions
		// throw.
		int stepRed = Math.abs(curRed - red) / (height / 15);
		int stepGreen = Math.abs(curGreen - green) / (height / 15);
		int stepBlue = Math.abs(curBlue - blue) / (height / 15);
		if (stepRed <= 0) {
			stepRed = 1;
		}
		if (stepGreen <= 0) {
			stepGreen = 1;
		}
		if (stepBlue <= 0) {
			stepBlue = 1;
		}
		for (int ring = 0; ring < height / 15; ring++) {
			if (curRed > red) {
				curRed -= stepRed;
			} else {
				curRed += stepRed;
			}
			if (curGreen > green) {
				curGreen -= stepGreen;
			} else {
				curGreen += stepGreen;
			}
			if (curBlue > blue) {
				curBlue -= stepBlue;
			} else {
				curBlue += stepBlue;
			}
			if (curRed < 0) {
				curRed = 0;
			}
			if (curRed > 255) {
				curRed = 255;
			}
			if (curGreen < 0) {
				curGreen = 0;
			}
			if (curGreen > 255) {
				curGreen = 255;
			}
			if (curBlue < 0) {
				curBlue = 0;
			}
			if (curBlue > 255) {
				curBlue = 255;
			}
			g.setColorRgb(curRed, curGreen, curBlue);
			// Each ellipse spans twice the width and height, centred on (width/2, height/2).
			g.fillArc(0 + ring * 15 + (0 - width + width / 2), 0 + ring * 15 + (0 - height + height / 2), (width * 2) - (ring * 15) * 2, (height * 2) - (ring * 15)
					* 2, 0, 360);
		}

		for (int spoke = 0; spoke < 10; spoke++) {
			g.setColor(0xC2F3FD);
			// A spoke's start is spoke*36 + 36*(frameCounter%10 + 2) + frameCounter*4, and its arc
			// is 1 to 3 degrees. For frameCounter 3, spoke 1 starts at 36 + 180 + 12 = 228 with a
			// 2-degree arc.
			int startAngle = spoke * 36;
			int phase = frameCounter % 10;
			int phaseStep = phase + 2;
			int phaseAngle = 36 * phaseStep;
			startAngle += phaseAngle;
			int arcAngle = spoke % 3;
			arcAngle += 1;
			g.fillArc(0 - width + width / 2, 0 - height + height / 2, width * 2, height * 2, startAngle + frameCounter * 4, arcAngle);
		}

	}

	/**
	 * Uses the same ring colours and geometry as drawSpinner, but paints only a one-degree arc per
	 * ring and leaves frameCounter unchanged.
	 */
	public static void drawPulse(GraphicsCanvas g, int width, int height, int color) {
		int red = 0xff & color >> 16;
		int green = 0xff & color >> 8;
		int blue = 0xff & color;
		int curRed = 194;
		int curGreen = 243;
		int curBlue = 253;
		int stepRed = Math.abs(curRed - red) / (height / 15);
		int stepGreen = Math.abs(curGreen - green) / (height / 15);
		int stepBlue = Math.abs(curBlue - blue) / (height / 15);
		if (stepRed <= 0) {
			stepRed = 1;
		}
		if (stepGreen <= 0) {
			stepGreen = 1;
		}
		if (stepBlue <= 0) {
			stepBlue = 1;
		}
		for (int ring = 0; ring < height / 15; ring++) {
			if (curRed > red) {
				curRed -= stepRed;
			} else {
				curRed += stepRed;
			}
			if (curGreen > green) {
				curGreen -= stepGreen;
			} else {
				curGreen += stepGreen;
			}
			if (curBlue > blue) {
				curBlue -= stepBlue;
			} else {
				curBlue += stepBlue;
			}
			if (curRed < 0) {
				curRed = 0;
			}
			if (curRed > 255) {
				curRed = 255;
			}
			if (curGreen < 0) {
				curGreen = 0;
			}
			if (curGreen > 255) {
				curGreen = 255;
			}
			if (curBlue < 0) {
				curBlue = 0;
			}
			if (curBlue > 255) {
				curBlue = 255;
			}
			g.setColorRgb(curRed, curGreen, curBlue);
			// Ring i starts its arc at i*height degrees, so the thin slivers fan out at different
			// angles.
			g.fillArc(0 + ring * 15 + (0 - width + width / 2), 0 + ring * 15 + (0 - height + height / 2), (width * 2) - (ring * 15) * 2, (height * 2) - (ring * 15)
					* 2, ring * height, 1);
		}

	}
}
