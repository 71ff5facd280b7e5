/*
 * An abstract base with no members of its own, between MenuManager and concrete menus such as
 * ListMenu.
 */
package app.game.ui;

public abstract class MenuContainer  extends MenuManager
{

	protected MenuContainer( )
	{
	}

}
