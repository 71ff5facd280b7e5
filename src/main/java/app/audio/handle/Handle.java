package app.audio.handle;

/**
 * Marker for an object bound to one player; MusicPlayer.getHandle returns one.
 */
public interface Handle {
}
