/*
 * Keeps one registry per ActivityBase in a shared table, so repeated forCanvas calls for the same
 * canvas return the same object. clear and release have empty bodies, so entries stay in the
 * table.
 */
package app.game.ui;

import app.base.ActivityBase;

import java.util.Hashtable;

public final class CanvasRegistry {

    private static final Hashtable instances = new Hashtable( 1 );
    private ActivityBase canvas;

    private CanvasRegistry( ActivityBase canvas ) {
        this.canvas = canvas;
    }

    public static CanvasRegistry forCanvas( ActivityBase canvas )
    {
        // The canvas itself is the key; the first lookup creates and stores the registry, and
        // later lookups return that stored one.
        CanvasRegistry result = (CanvasRegistry) instances.get( canvas );
        if ( result == null ) {
            result = new CanvasRegistry( canvas );
            instances.put( canvas, result );
        }
        return result;
    }

    public static void clear( )
    {
    }

    public static void release( )
    {
    }

    public final ActivityBase getCanvas( )
    {
        return canvas;
    }

}
