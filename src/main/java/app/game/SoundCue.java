package app.game;

/**
 * A pair of sound names for SoundEntry.playCue: primary when it is longer than one character,
 * otherwise secondary.
 */
public final class SoundCue {
	public String primary;
	public String secondary;
}
