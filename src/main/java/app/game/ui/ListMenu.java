/*
 * A titled list of UI items. addItem attaches an item and adds its view to the layout only when
 * canvas is set. Either way it appends the item and returns its index: the first item gets 0, the
 * second 1.
 */
package app.game.ui;

import android.widget.LinearLayout;

import app.base.ActivityBase;

import java.util.ArrayList;
import java.util.List;

public final class ListMenu extends MenuContainer {

    private ActivityBase canvas;

    private List items = new ArrayList( );
    private String title;
    private LinearLayout layout;

    public ListMenu( String title )
    {
        this.title = title;
    }

    public final int addItem( UiItem item )
    {
        if ( canvas != null ) {
            item.attach( canvas );
            layout.addView( item.getView( ) );
        }
        items.add( item );
        return items.size( ) - 1;
    }

}
