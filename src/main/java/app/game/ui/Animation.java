package app.game.ui;

/**
 * Receives the command chosen from a menu; MenuClickListener passes each click to it.
 */
public interface Animation {

    void commandAction( MenuEntry command );

}
