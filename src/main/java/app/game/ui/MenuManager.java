/*
 * Keeps a menu's entries sorted by group and routes their clicks to one CommandListener. When a
 * host with a live Android menu exists, addItem also posts a MenuAddTask to create the native item
 * on the canvas handler.
 */
package app.game.ui;

import android.view.Menu;

import java.util.Vector;

public abstract class MenuManager {
    protected CommandListener listener;
    private CanvasRegistry host;
    private Vector items = new Vector( );
    /**
     * The next Android menu item id; MenuAddTask reads it and increments it.
     */
    int nextId;

    public final void setListener( CommandListener listener )
    {
        this.listener = listener;
    }

    public final void addItem( MenuEntry item )
    {
        boolean added = false;

        // The new entry goes before the first entry with a larger group, so equal groups keep
        // their insertion order. Adding group 1 to [0, 0, 2] gives [0, 0, 1, 2].
        for ( int i = 0; i < items.size( ); i++ ) {
            if ( ( ( MenuEntry ) items.elementAt( i ) ).getGroup( ) > item.getGroup( ) ) {
                items.insertElementAt( item, i );
                added = true;
                break;
            }
        }

        if ( !added ) {
            items.addElement( item );
        }

        // Without a host, or while the canvas has no menu, the entry is only recorded here.
        if ( host != null ) {
            Menu menu = host.getCanvas( ).getMenu( );
            if ( menu != null ) {
                host.getCanvas( ).getHandler( ).post( new MenuAddTask( this, menu, item ) );
            }
        }
    }
}
