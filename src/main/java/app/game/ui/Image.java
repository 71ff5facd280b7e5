/*
 * Wraps an Android Bitmap as a drawable image. load decodes an asset, create makes a blank image
 * that can be drawn into, and crop cuts a region into a new image. getGraphics lazily gives a
 * GraphicsCanvas over the bitmap, and GraphicsCanvas reads the package-private bitmap field
 * directly when it draws.
 */
package app.game.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.tencent.tmgp.lxwxgamemain.GameView;

import java.io.InputStream;

public final class Image {
    /**
     * Created on the first getGraphics call and reused after that, so state such as the clip
     * persists between callers.
     */
    GraphicsCanvas graphics;
    Bitmap bitmap;

    public Image( )
    {
    }

    public Image( Bitmap bitmap )
    {
        this.bitmap = bitmap;
    }

    public final GraphicsCanvas getGraphics( )
    {
        // Only mutable bitmaps can be drawn into; create returns one, because Bitmap.createBitmap
        // with a size and config yields a mutable bitmap.
        if ( !this.bitmap.isMutable( ) )
            throw new IllegalStateException( );
        if ( this.graphics == null ) {
            this.graphics = new GraphicsCanvas( new Canvas( this.bitmap ) );
        }
        return this.graphics;
    }

    public static Image create( int width, int height )
    {
        // RGB_565 has no alpha channel, so images made here are always opaque.
        Bitmap bitmap = Bitmap.createBitmap( width, height,Bitmap.Config.RGB_565);
        return new Image( bitmap );
    }

    public static Image crop( Image source, int x, int y, int width, int height )
    {
        Image image = new Image( );
        // The region must lie inside the source, or Android throws IllegalArgumentException.
        image.bitmap = Bitmap.createBitmap(source.bitmap, x, y, width, height);
        return image;
    }

    public static Image load( String resourceName )
    {
        Image image = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // 16-bit RGB_565 is the preferred decode format, which halves the memory of ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // Asset paths are relative, so "/shadow.png" is opened as "shadow.png". A null or
            // empty name skips this step and fails in open.
            if (resourceName != null && resourceName.length() > 0 && resourceName.charAt(0) == '/') {
                resourceName = resourceName.substring(1, resourceName.length( ));
            }
            AssetManager asset = GameView.context.getAssets();
            // 打開指定文件對應的輸入流
            InputStream is = asset.open(resourceName);
            // The stream is closed even when decoding throws.
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                image = new Image(bitmap);
            } finally {
                is.close();
            }
        }catch (Exception e){
            System.out.println("loadImageERROR!!!!" + resourceName);
        }
        return image;
    }

    public final void getPixels( int[] dest, int stride, int width, int height )
    {
        // Copies from the top-left corner into dest starting at index 0; stride is the row length
        // of dest.
        this.bitmap.getPixels( dest, 0, stride, 0, 0, width, height );
    }

    public final int getWidth( )
    {
        return this.bitmap.getWidth( );
    }

    public final int getHeight( )
    {
        return this.bitmap.getHeight( );
    }

    public final Bitmap getBitmap( )
    {
        return this.bitmap;
    }
}
