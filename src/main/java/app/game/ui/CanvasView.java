/*
 * An Android View that forwards window focus changes and touch presses and releases to its game
 * canvas; key events get View's default handling. gameCanvas must be set before the view gets
 * focus or touches, because each forwarding callback dereferences it.
 */
package app.game.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

final class CanvasView extends View {

  Canvas gameCanvas;

  CanvasView( Context context )
  {
    super( context );
  }

  @Override
  public final void onWindowFocusChanged( boolean hasFocus )
  {
    if ( hasFocus ) {
      // Gaining focus calls showNotify and losing it calls hideNotify, so the game resumes or
      // pauses with the window.
      gameCanvas.showNotify( );
    } else {
      gameCanvas.hideNotify( );
    }
  }

  @Override
  final protected void onSizeChanged( int w, int h, int oldw, int oldh )
  {
    invalidate( ); // Redraw after a size change
  }

  @Override
  public final boolean onKeyDown( int keyCode, KeyEvent event )
  {
    return super.onKeyDown( keyCode, event );
  }

  @Override
  public final boolean onKeyUp( int keyCode, KeyEvent event )
  {
    return super.onKeyUp( keyCode, event );
  }

  @Override
  public final boolean onTouchEvent( MotionEvent motionEvent ) {
    // Only ACTION_DOWN and ACTION_UP are forwarded, with coordinates rounded to the nearest pixel;
    // moves and cancels are dropped.
    switch (motionEvent.getAction()) {
    case MotionEvent.ACTION_DOWN:
      gameCanvas.pointerPressed(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
      break;

    case MotionEvent.ACTION_UP:
      gameCanvas.pointerReleased(Math.round(motionEvent.getX()), Math.round(motionEvent.getY()));
      break;
    }
    System.out.println(isFocused());
    // Returning true consumes every touch event, which keeps the rest of each gesture coming to
    // this view.
    return true;
  }
}
