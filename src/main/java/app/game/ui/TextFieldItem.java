/*
 * A form item with a title and a one-line edit box, built as a TwoLineListItem when attached.
 * Before attach, it keeps the initial text. After attach, getText reads the live widget, and
 * setLabel posts this object to the canvas handler so that run updates the title on that thread.
 */
package app.game.ui;

import android.app.Activity;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import app.base.ActivityBase;

public final class TextFieldItem extends UiItem implements Runnable {
    /**
     * This field shadows UiItem's label. getLabel and setLabel are overridden to use it, so the
     * base class's label stays unset.
     */
    private String label;
    private TwoLineListItem item;
    private TextView titleView;
    private EditText editText;
    private ActivityBase canvas;
    private int maxLength;
    private int inputType;
    private String text;


    public TextFieldItem( String label, String text )
    {
        this.label = label;
        this.text = text;
        this.maxLength = 20;
        this.inputType = 0;
    }

    @Override
    public final String getLabel( )
    {
        return label;
    }
    
    public final String getText( )
    {
        // Once attached, the user's edits live only in the widget; the text field keeps the
        // initial value.
        if ( this.editText != null ) {
            return this.editText.getText( ).toString( );
        } else {
            return text;
        }
    }

    @Override
    public final void attach( ActivityBase canvas )
    {
        this.canvas = canvas;
        Activity activity = canvas.getActivity( );
        // Each attach builds new views and replaces the stored ones.
        TwoLineListItem item = new TwoLineListItem( activity );
        TextView titleView = new TextView( activity );
        int inputType = this.inputType;
        ArrowKeyMovementMethod movementMethod = new ArrowKeyMovementMethod( );
        TransformationMethod transformationMethod;
        // 0x40 marks a password field
        if ( ( inputType & 0x40 ) > 0 ) {
            transformationMethod = new PasswordTransformationMethod( );
        } else {
            // SingleLineTransformationMethod shows line breaks as spaces, so the box displays one
            // line.
            transformationMethod = new SingleLineTransformationMethod( );
        }

       EditText editText = new EditText( activity );

        editText.setMovementMethod( movementMethod );
        editText.setTransformationMethod( transformationMethod );
        Log.v("--->","2222222222");
        titleView.setText( label );
        // The widget starts with the stored text.
        editText.setText( text );
        item.addView( titleView );
        item.addView( editText );
        this.item = item;
        this.titleView = titleView;
        this.editText = editText;
    }

    @Override
    public final View getView( )
    {
        return item;
    }

    @Override
    public final void setLabel( String label )
    {
        this.label = label;

        if ( this.titleView != null ) {
            // A post only happens after attach, so run always finds titleView set.
            canvas.getHandler( ).post( this );
        }
    }

    @Override
    public final void run( )
    {
        titleView.setText( this.label );
    }

}
