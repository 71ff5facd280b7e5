/*
 * A Runnable that MenuManager.addItem posts to the canvas handler. When it runs, it adds an
 * Android menu item for its entry, wires a click listener, and stores the item back on the entry.
 */
package app.game.ui;

import android.view.Menu;
import android.view.MenuItem;

final class MenuAddTask implements Runnable
{

	final MenuManager menuManager;
	private final Menu menu;
	private final MenuEntry entry;

	MenuAddTask( MenuManager menuManager, Menu menu, MenuEntry entry )
	{
		this.menuManager = menuManager;
		this.menu = menu;
		this.entry = entry;
	}

	@Override
	public final void run( )
	{
        // The id is taken from the manager's counter when the task runs, so ids follow the order
        // the handler runs the tasks.
        int id = menuManager.nextId++;
		// The entry's group goes in as the order argument; the Android group id is always
		// Menu.NONE.
		MenuItem menuItem = menu.add( Menu.NONE, id, entry.getGroup( ), entry.getTitle( ) );
        menuItem.setOnMenuItemClickListener( new MenuClickListener( menuManager, entry ) );
		entry.setMenuItem( menuItem );
    }

}
