/*
 * The base of the form items: attach builds a subclass's Android view against an ActivityBase,
 * getView returns it, and a label string is stored here for subclasses that do not keep their own.
 */
package app.game.ui;

import android.view.View;

import app.base.ActivityBase;

public abstract class UiItem {

    public abstract void attach( ActivityBase canvas );

    public abstract View getView( );

    private String label;

    protected UiItem( )
    {
    }

    public String getLabel( )
    {
        return this.label;
    }

    public void setLabel( String label )
    {
        this.label = label;
    }


}
