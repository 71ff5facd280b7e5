/*
 * Holds a menu entry's title, id and group, plus the Android MenuItem that MenuAddTask creates for
 * it.
 */
package app.game.ui;

import android.view.MenuItem;

public final class MenuEntry {

	private String title;

    private String hint;

    private int group;

    private int id;

    private MenuItem menuItem;

	public MenuEntry( String title, int id )
	{
		this( title, id, (byte) 0 );
	}

	private MenuEntry( String title, int id, byte dummy )
	{
		this.title = title;
		this.hint = null;
        this.id = id;
        // The group is always 0 here, so every entry ranks equal in MenuManager's sort and in the
        // Android menu order.
        this.group = 0;
	}

    public final int getId()
    {
        return this.id;
    }

	public final void setMenuItem( MenuItem menuItem )
	{
		this.menuItem = menuItem;
	}

	public final String getTitle( )
	{
		return this.title;
	}

    public final int getGroup( )
    {
        return this.group;
    }
}
