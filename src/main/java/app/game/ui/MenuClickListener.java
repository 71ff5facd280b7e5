/*
 * Forwards a tap on an Android menu item to its manager's CommandListener, along with the
 * MenuEntry the item was made for.
 */
package app.game.ui;

import android.view.MenuItem;

final class MenuClickListener implements MenuItem.OnMenuItemClickListener {

    private MenuEntry entry;
    private MenuManager menuManager;

    public MenuClickListener( MenuManager menuManager, MenuEntry entry ) {
        this.menuManager = menuManager;
        this.entry = entry;
    }

    @Override
    public final boolean onMenuItemClick( MenuItem item ) {
        boolean handled = false;

        // The listener is read at click time, so one set after the item was made still gets the
        // call. With no listener, it returns false and leaves the click to Android.
        if ( this.menuManager.listener != null ) {
            this.menuManager.listener.commandAction( entry );
            handled = true;
        }

        return handled;
    }

}
