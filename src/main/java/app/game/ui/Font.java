/*
 * Wraps an Android Paint to measure text. createDefault builds an 18 px paint in the default
 * typeface, and createForGameSize builds one sized by GameView.fontSize. The size field is what
 * GraphicsCanvas.setFont copies as the text size.
 */
package app.game.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.tencent.tmgp.lxwxgamemain.GameView;

public final class Font {

    private int size;
    private Paint paint;
    private Paint.FontMetricsInt metrics;

    /**
     * Leaves paint and metrics null; the caller must call setPaint before any measuring method.
     */
    private Font( int size )
    {
        this.size = size;
    }

    private Font( Paint paint )
    {
        setPaint( paint );
        // Set after setPaint. 18 matches createTextPaint, the only source of the paint on this
        // path.
        size = 18;
    }

    private Font( Typeface typeface )
    {
        this( createTextPaint( typeface ) );
    }

    public static Font createDefault( )
    {
        return new Font( Typeface.DEFAULT );
    }

    public static Font createForGameSize()
    {
        int size = GameView.fontSize;
        Font ret = new Font(size);
        Typeface tf = Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(tf);
        paint.setTextSize(size);
        ret.setPaint(paint);
        return ret;
    }

    private void setPaint( android.graphics.Paint paint )
    {
        this.paint = paint;
        // The metrics are a snapshot taken when the paint is set; later changes to the paint's
        // text size do not update them.
        this.metrics = paint.getFontMetricsInt( );
    }


    private static android.graphics.Paint createTextPaint( Typeface typeface )
    {
        Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        paint.setTypeface( typeface );
        paint.setTextSize( 18 );
        return paint;
    }

    public final int charWidth( char c )
    {
        char[] chars = { c };
        // Each character is rounded on its own. Three glyphs of 5.4 px measure 15 px summed here,
        // but 16 px (16.2) through stringWidth.
        return Math.round( this.paint.measureText( chars, 0, 1 ) );
    }

    public final int stringWidth( String text )
    {
        return Math.round( this.paint.measureText( text ) );
    }

    public final Paint getPaint( )
    {
        return this.paint;
    }

    public final int getTextSize( )
    {
        return Math.round( paint.getTextSize( ) );
    }

    public final int getSize()
    {
        return size;
    }

    /**
     * Line height including the leading, as the paint's font spacing rounded to a pixel.
     */
    public final int getHeight( )
    {
        return Math.round( paint.getFontSpacing( ) );
    }

}
