/*
 * Single-method callback through which a menu click delivers the chosen MenuEntry.
 */
package app.game.ui;

/**
 * Receives the command chosen from a menu; MenuClickListener passes each click to it.
 */
public interface CommandListener {

    void commandAction( MenuEntry command );

}
