/*
 * Wraps an Android Canvas with an immediate-mode drawing API. One shared paint carries the colour
 * and font for fills, lines and text. setClip swaps the clip rectangle, and drawTransformed places
 * a region of a bitmap with flips, quarter turns, scaling, opacity and tint. The constructor saves
 * the canvas once, and setClip restores to that state and saves again, so each clip replaces the
 * last instead of narrowing it. Image.getGraphics makes these for mutable bitmaps, and the game's
 * draw helpers call through one.
 */
package app.game.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;

import com.tencent.tmgp.lxwxgamemain.GameView;

/**
 * Extends Canvas, but every drawing call here goes to the wrapped canvas field and not to the
 * superclass.
 */
public final class GraphicsCanvas extends Canvas {

    //
    //  Object members
    //
    private int translateX;

    /**
     * Read only by setClip; this class never assigns translateX or translateY, so both stay 0.
     */
    private int translateY;

    private Canvas canvas;

    /**
     * One paint holds the colour, the style and the font for every fill, line, arc and text call,
     * so setColor and setFont affect them all.
     */
    private Paint textPaint;

    Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Font font;

    //
    //  Constructor
    //
    public GraphicsCanvas( Canvas canvas )
    {
        // setFont runs first while textPaint is still null, so it copies the default font's whole
        // paint; that gives setColor a paint to work on.
        setFont(Font.createDefault());
        this.canvas = canvas;
        // This save is the baseline that each later setClip restores to.
        this.canvas.save( );
    }

    //
    //  Object methods
    //
    public final void setColor( int rgb )
    {
        // Positive values above 0xFFFFFF keep their own top byte as alpha. Values from 0 through
        // 0xFFFFFF, and negative ones, get alpha forced to 0xFF. For example, 0x8BC4F9 becomes
        // 0xFF8BC4F9, and 0 becomes opaque black.
        if (rgb > 0xffffff) {
            this.textPaint.setColor(rgb);
        }else {
            this.textPaint.setColor(0xff000000 | rgb);
        }
    }

    public final void setColorRgb( int r, int g, int b )
    {
        // The channels are not masked, so each must be in 0-255, or it spills into its neighbour.
        int color = (r << 16 | g << 8 | b);
        this.textPaint.setColor(0xff000000 | color);
    }

    public final int getColor( )
    {
        int color = this.textPaint.getColor();
        // Alpha is stripped, so a colour set with alpha reads back as opaque RGB.
        return color&0xffffff;
    }

    public final void setClip( int x, int y, int width, int height )
    {
        if (this.canvas != null ) {
            // Restore then save drops the previous clip and pushes a fresh state. The new
            // rectangle replaces the old clip instead of intersecting with it.
            this.canvas.restore();
            this.canvas.save();
            this.canvas.translate(translateX, translateY);
            // clipRect takes right and bottom edges; for example, (10, 20, 100, 50) becomes (10,
            // 20, 110, 70).
            this.canvas.clipRect(x, y, (x + width), (y + height));
        }
    }

    public final int getClipLeft( )
    {
        return this.canvas.getClipBounds( ).left;
    }

    public final int getClipTop( )
    {
        return this.canvas.getClipBounds( ).top;
    }

    public final int getClipWidth( )
    {
        return this.canvas.getClipBounds( ).width( );
    }

    public final int getClipHeight( )
    {
        return this.canvas.getClipBounds( ).height( );
    }

    public final void drawImage( Image image, int x, int y )
    {
        // Draws at the bitmap's full size with no paint, so the current colour and alpha do not
        // apply.
        canvas.drawBitmap( image.bitmap, x, y, null );
    }

    public final void drawImageRegion( Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest )
    {
        // Delegates with no extra size, no angle, full opacity and no tint, so only the source
        // crop and the transform code apply.
        drawTransformed( canvas, src.bitmap, x_src, y_src, width, height, x_dest, y_dest, 0, 0, transform, 0, 100, 0 );
    }

    public final void drawImageRegionTransformed(Image src, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int width_dest, int height_dest, int transform, int angle, int scaleSizeInPercent, int color)
    {
        drawTransformed( canvas, src.bitmap, x_src, y_src, width, height, x_dest, y_dest, width_dest, height_dest, transform, angle, scaleSizeInPercent, color );
    }

    public final void drawString( String text, int x, int y )
    {
        // The alignment and size are reset on the shared paint on every call, which overrides the
        // size setFont gave it.
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setTextSize(GameView.fontSize);
        this.canvas.save( );
        // y is the top of the text: with y = 10 and fontSize 18, the baseline is drawn at 28.
        this.canvas.drawText(text, x,y +GameView.fontSize,textPaint);
        this.canvas.restore( );
    }

    public final void drawRgb( int[] samples, int x, int y, int width, int height, int offset, int scanLength, boolean alpha )
    {
        // scanLength is the row stride of samples.
        canvas.drawBitmap( samples, x, y, width, height, offset, scanLength, alpha, textPaint );
    }

    public final void drawChar( char c, int x, int y)
    {
        // Same baseline rule as drawString, but the alignment is left as it is on the paint.
        textPaint.setTextSize(GameView.fontSize);
        this.canvas.drawText(c + "", x, y + GameView.fontSize, textPaint);
    }

    public final void drawLine( int x1, int y1, int x2, int y2 )
    {
        this.canvas.drawLine(x1, y1, x2, y2,this.textPaint);
    }

    public final void drawFocusRect( int x, int y, int width )
    {
        Paint focusedPaint = new Paint( this.textPaint );
        focusedPaint.setStyle( Paint.Style.STROKE );
        // The outline is always 7 px tall, whatever the font size.
        canvas.drawRect( x, y, x + width, y + 7, focusedPaint );
    }

    public final void fillRect( int x, int y, int width, int height )
    {
        // Uses the shared paint's current style and colour.
        this.canvas.drawRect( x, y, x + width, y + height, this.textPaint );
    }



    public final void drawCircle( int x, int y, int width, int height )
    {
        // A copy, so that the STROKE style does not leak into the shared paint that fillRect uses.
        Paint circle = new Paint(this.textPaint);
        circle.setStyle(Paint.Style.STROKE);
        // width and height bound the oval; a 360° sweep draws the whole outline.
        canvas.drawArc(new RectF(x,y,x+width,y+height),0,360,false,circle);
    }

    public final void fillArc( int x, int y, int width, int height, int startAngle, int arcAngle )
    {
        // useCenter true draws a pie wedge. Android measures the degrees clockwise from three
        // o'clock.
        canvas.drawArc(new RectF(x,y,x+width,y+height),startAngle,arcAngle,true,this.textPaint);
    }

    public final void setFont( Font font )
    {
        Paint fontPaint = font.getPaint( );
        // Later calls copy only the typeface, the underline and the size, so the colour set by
        // setColor survives. The first call copies the whole paint, including its colour.
        if ( this.textPaint != null ) {
            this.textPaint.setTypeface( fontPaint.getTypeface( ) );
            this.textPaint.setUnderlineText( fontPaint.isUnderlineText( ) );
            // Takes the Font's size field, not its paint's text size.
            this.textPaint.setTextSize(font.getSize( ) );
        } else {
            this.textPaint = new Paint( fontPaint );
        }
        this.font = font;
    }

    //
    //  Static methods
    //
    public static void drawTransformed( Canvas canvas, Bitmap image, int x_src, int y_src, int width, int height, int x_dest, int y_dest, int width_dest, int height_dest, int transform, int angle, int scalePercent, int color )
    {
        Matrix matrix;
        Paint paint;

        matrix = new Matrix( );
        paint = new Paint( );
        paint.setAntiAlias(true);
        // The filter is set on the target canvas and is not cleared afterwards, so anti-aliasing
        // and bitmap filtering stay on for every later draw on that canvas.
        PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfdf);
        paint.setDither(true);
        if ((scalePercent != 100) && (color == 0)) {
            // Without a tint, scalePercent works as opacity: 50 gives 50 * 255 / 100 = 127 alpha,
            // and 100 leaves the paint opaque.
            paint.setAlpha((scalePercent * 255 / 100) % 255);
        }
        // With a tint, a colour matrix multiplies each channel by the tint channel / 255 and adds
        // tint channel × tint alpha. The alpha row multiplies the source alpha by scalePercent /
        // 100. For example, 0x80FF0000 keeps red and adds about 128 to it, and zeroes green and
        // blue.
        if (color != 0) {
            int red = (color >> 16) & 0xFF;
            int green = (color >> 8) & 0xFF;
            int blue = (color >> 0) & 0xFF;
            float oldAlp = ((color >> 24) & 0xFF) / 255.0f;
            float[] cm = {(red / 255.0f), 0, 0, 0, (red * oldAlp), 0, (green / 255.0f),
                    0, 0, (green * oldAlp), 0, 0, (blue / 255.0f), 0, (blue * oldAlp), 0,
                    0, 0, (scalePercent / 100.0f), 0};
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.set(cm);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        }
        canvas.save( );
        // width_dest and height_dest are extra pixels on top of the source size. A width of 20
        // with 10 extra gives w_over 30 and scaleWidth 1.5.
        float w_over = (float) (width + width_dest);
        float h_over = (float) (height + height_dest);
        float scaleWidth = w_over / width;
        float scaleHeight = h_over / height;
        float shiftX = 0;
        float shiftY = 0;
        // ww is half the difference between the final width and height. After a quarter turn about
        // the centre, the box's corner moves by (ww, -ww), and shiftX and shiftY move it back onto
        // the destination. A 40x20 box gives ww 10 and a shift of (-10, +10).
        int ww = (int) Math.abs(w_over / 2.0f - h_over / 2.0f);
        if (w_over > h_over) {
            shiftX = -ww;
            shiftY = +ww;
        }
        if (w_over < h_over) {
            shiftX = ww;
            shiftY = -ww;
        }
        // 0x01 mirrors and then turns 180°, which amounts to a vertical flip. Codes outside 0-7
        // set no matrix, so the angle and the scale are ignored.
        switch (transform) {

            case 0x00: // normal
                if (width + height != 0) {
                    // Scaling is skipped only when width and height sum to 0.
                    matrix.postScale(scaleWidth, scaleHeight, x_dest, y_dest);// 放size
                }
                if (angle != 0) {
                    matrix.postRotate(angle % 360, x_dest + w_over / 2.0f, y_dest
                            + h_over / 2.0f);// 放角度
                }
                // setMatrix replaces the canvas matrix instead of concatenating, so a translation
                // made by setClip does not apply to this draw.
                canvas.setMatrix(matrix);
                break;
            case 0x01:
                matrix.postScale(-scaleWidth, scaleHeight, x_dest, y_dest);// 放size
                // A negative x scale about x_dest mirrors the image to the left of x_dest;
                // shifting right by w_over puts it back over the destination box.
                matrix.postTranslate(w_over, 0);

                matrix.postRotate(angle + 180, x_dest + w_over / 2.0f, y_dest
                        + h_over / 2.0f);// 放角度
                canvas.setMatrix(matrix);
                break;

            case 0x02:// 水平反轉
                matrix.postScale(-scaleWidth, scaleHeight, x_dest, y_dest);
                matrix.postTranslate(w_over, 0);
                matrix.postRotate(angle, x_dest + w_over / 2.0f, y_dest + h_over / 2.0f);
                canvas.setMatrix(matrix);
                break;

            case 0x03:// 旋轉180°
                matrix.postScale(scaleWidth, scaleHeight, x_dest, y_dest);// 放size
                matrix.postRotate(angle + 180, x_dest + w_over / 2.0f, y_dest
                        + h_over / 2.0f);// 放角度
                canvas.setMatrix(matrix);
                break;
            case 0x04:// 水平反轉且順時針轉270°
                matrix.postScale(-scaleWidth, scaleHeight, x_dest, y_dest);
                matrix.postTranslate(w_over, 0);
                matrix.postRotate((270 + angle) % 360, x_dest + w_over / 2.0f, y_dest
                        + h_over / 2.0f);
                matrix.postTranslate(shiftX, shiftY);
                canvas.setMatrix(matrix);
                break;
            case 0x05:// 順時針轉90°
                matrix.postScale(scaleWidth, scaleHeight, x_dest, y_dest);// 放size
                matrix.postRotate((90 + angle) % 360, x_dest + w_over / 2.0f, y_dest
                        + h_over / 2.0f);
                matrix.postTranslate(shiftX, shiftY);
                canvas.setMatrix(matrix);
                break;
            case 0x06:// 順時針轉270°
                matrix.postScale(scaleWidth, scaleHeight, x_dest, y_dest);
                matrix.postRotate((270 + angle) % 360, x_dest + w_over / 2.0f, y_dest
                        + h_over / 2.0f);
                matrix.postTranslate(shiftX, shiftY);
                canvas.setMatrix(matrix);
                break;
            case 0x07:// 水平反轉且順時針轉90°
                matrix.postScale(-scaleWidth, scaleHeight, x_dest, y_dest);
                matrix.postTranslate(w_over, 0);
                matrix.postRotate((90 + angle) % 360, x_dest + w_over / 2.0f, y_dest
                        + h_over / 2.0f);
                matrix.postTranslate(shiftX, shiftY);
                canvas.setMatrix(matrix);
                break;
        }
        // The clip is in the matrix's coordinates and is as large as the source region at the
        // destination. Drawing the whole sheet offset by the source origin puts (x_src, y_src) at
        // the destination: with x_src 32 and x_dest 100, the bitmap starts at 68.
        canvas.clipRect(x_dest, y_dest, x_dest + width, y_dest + height);
        canvas.drawBitmap(image, x_dest - x_src, y_dest - y_src, paint);
        // Restore undoes the matrix, the clip and the save above; the draw filter set earlier
        // stays.
        canvas.restore( );// 此時矩陣自動被恢復初始狀態
    }//drawTransformed
}
