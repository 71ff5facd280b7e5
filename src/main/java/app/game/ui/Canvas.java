/*
 * Forms a base screen that turns Android key events into keyPressed, keyRepeated and keyReleased
 * calls and reports its size from GameView's static fields. It also defines key constants whose
 * values equal Android key codes. getKeyCode and getGameAction return their input unchanged, so
 * the constants can be compared with the codes directly. Apart from keyPressed, which prints the
 * code and calls the empty repaint, the hooks do nothing.
 */
package app.game.ui;

import android.view.KeyEvent;
import android.view.View;

import com.tencent.tmgp.lxwxgamemain.GameView;

/**
 * Base for game screens. The input, paint and visibility hooks here do nothing and are meant to be
 * overridden.
 */
public class Canvas {

  /**
   * onKey dispatches only events whose source view is this same object.
   */
  private CanvasView canvasView;

  protected Canvas( )
  {
  }
  
  /**
   * Key codes pass through unchanged, so callers receive the raw Android key code.
   */
  public int getKeyCode( int key )
  {
    return key;
  }
  
  /**
   * Game actions are the raw key code too, so comparing with UP..FIRE works only because those
   * constants equal Android codes.
   */
  public int getGameAction( int key )
  {
    return key;
  }
  
  protected void pointerPressed( int x, int y )
  {
  }

  protected void pointerReleased( int x, int y )
  {
  }

  public void setFullScreenMode( boolean b )
  {
  }

  /**
   * Always reports pointer support, whatever the device.
   */
  public boolean hasPointerEvents( )
  {
    return true;
  }

  protected void showNotify( )
  {
  }

  protected void hideNotify( )
  {
  }

  /**
   * A subclass that overrides this without calling super skips both the print and the repaint
   * call.
   */
  protected void keyPressed( int code )
  {
      System.out.println(code);
      repaint();
  }

  protected void keyReleased( int code )
  {
  }

  protected void keyRepeated( int code )
  {
  }

  public void repaint( )
  {
  }

  public void repaint( int x, int y, int w, int h )
  {
  }

  /**
   * Final and empty, so subclasses cannot make it flush any pending painting.
   */
  public final void serviceRepaints( )
  {
  }

  public int getWidth( )
  {
    // Size comes from the GameView statics, not from any view's measured size.
    return GameView.gameWidth;
  }
  
  public int getHeight( )
  {
    return GameView.gameHeight;
  }

  // Dispatches key events coming from the canvas view.
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Events from any other view are ignored.
    if (v == canvasView) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        // A repeat count of 0 is the first press. Later auto-repeats go to keyRepeated.
        if (event.getRepeatCount() == 0) {
          keyPressed(keyCode);
        } else {
          keyRepeated(keyCode);
        }
      } else if (event.getAction() == KeyEvent.ACTION_UP) {
        keyReleased(keyCode);
      }
    }
    // Returning false leaves the event unconsumed, so default key handling still runs.
    return false;
  }

  // Key codes and game actions.
    public static final int KEY_NUM0 = 7;
    /**
     * The number keys run from 7 to 16 in order, so a digit d has the code KEY_NUM0 + d.
     */
    public static final int KEY_NUM1 = 8;
    public static final int KEY_NUM2 = 9;
    public static final int KEY_NUM3 = 10;
    public static final int KEY_NUM4 = 11;
    public static final int KEY_NUM5 = 12;
    public static final int KEY_NUM6 = 13;
    public static final int KEY_NUM7 = 14;
    public static final int KEY_NUM8 = 15;
    public static final int KEY_NUM9 = 16;
    public static final int KEY_STAR = 17;
    public static final int KEY_POUND = 18;
    /**
     * UP..FIRE equal Android's KEYCODE_DPAD_UP..KEYCODE_DPAD_CENTER (19-23), and
     * KEY_NUM0..KEY_POUND equal KEYCODE_0..KEYCODE_POUND (7-18).
     */
    public static final int UP = 19;
    public static final int DOWN = 20;
    public static final int LEFT = 21;
    public static final int RIGHT = 22;
    public static final int FIRE = 23;
    /**
     * GAME_A..GAME_D reuse the values of KEY_POUND, KEY_STAR, KEY_NUM1 and KEY_NUM3, so one switch
     * cannot list both names of a pair as cases.
     */
    public static final int GAME_A = 18;
    public static final int GAME_B = 17;
    public static final int GAME_C = 8;
    public static final int GAME_D = 10;
}
