/*
 * A two-line label item with a title and a value, shown in views obtained from the canvas's
 * ViewHost. Before attach, setLabel only stores the text. After attach, it posts this object to
 * the canvas handler, and run copies the title and the current label into the two TextViews on
 * that handler's thread.
 */
package app.game.ui;

import android.view.View;
import android.widget.TextView;

import app.base.ActivityBase;
import app.base.ViewHost;

public final class LabelItem extends UiItem implements Runnable {

	private ActivityBase canvas;

	private View view;

	private TextView titleView;

	private TextView valueView;

    private int state;

    private String title;

	public LabelItem( String text, String title )
	{
		this( text, title, (byte) 0 );
	}

	private LabelItem( String text, String title, byte dummy )
	{
		// valueView is still null here, so this only stores the text and posts nothing.
		this.setLabel( text );
		this.title = title;
        this.state = 0;


	}

	@Override
	public final void attach( ActivityBase canvas )
	{
		this.canvas = canvas;
		ViewHost host = canvas.getHost();

        view = host.getView( );
        // Both TextViews are looked up by the id that host.getViewId returns.
        titleView = ( TextView ) view.findViewById( host.getViewId( ) );
        valueView = ( TextView ) view.findViewById( host.getViewId( ) );
        this.titleView.setText( this.title );
        this.valueView.setText( getLabel( ) );
	}

	@Override
	public final View getView( )
	{
		return view;
	}

	@Override
	public final void setLabel( String text )
	{
		super.setLabel( text );
		if ( valueView != null ) {
			// The change is deferred to the handler. run reads the label when it executes, so
			// several quick calls end up showing the latest text.
			canvas.getHandler( ).post( this );
		}
	}

	@Override
	public final void run( )
	{
		if ( titleView != null ) {
			this.titleView.setText( this.title );
		}

		if ( valueView != null ) {
			this.valueView.setText( getLabel( ) );
		}

	}

}
