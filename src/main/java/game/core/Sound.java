package game.core;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import com.tencent.tmgp.lxwxgamemain.GameSound;
import platform.api.media.AudioPlayer;

import java.util.Vector;

/**
 * Registry of named sounds. index equals the position in sounds at registration time.
 */
public final class Sound {
	public static MusicTrack music;
	public static Vector sounds = new Vector();
	public int index;
	public String file;
	public String name;
	public int volume = 100;
	public int priority = 100;

	public static void init() {
		GameSound.initSound();
	}

	public static void playCue(final SoundCue cue) {
		if (cue != null) {
			// primary is used only when longer than one character; otherwise secondary is used.
			if (cue.primary != null && cue.primary.length() > 1) {
				play(cue.primary);
			} else if (cue.secondary != null) {
				play(cue.secondary);
			}
		}
	}

	public static void play(final String s) {
		if (s == null) {
			return;
		}
		Sound found = null;
		for (int i = 0; i < Sound.sounds.size(); ++i) {
			found = (Sound) Sound.sounds
					.elementAt(i);
			if (found.name.equals(s)) {
				break;
			}
			found = null;
		}
		// Unregistered names are ignored.
		if (found == null) {
			return;
		}
		// On device type 0, each play replaces the single MusicTrack, stopping the old one first.
		// Other devices pass the sound to GameSound.
		if (GameMain.runDevice == 0) {
			if (Sound.music != null && Sound.music.player != null) {
				Sound.music.stop();
				final AudioPlayer player = Sound.music.player;
				Sound.music = null;
				System.gc();
			}
			Sound.music = new MusicTrack(found.file, (byte) 0);
			Sound.music.play();
		} else {
			GameSound.playSound(found);
		}
	}

	public static void register(final String name, final String file, int volume,
			int priority) {
		final Sound sound = new Sound();
		sound.file = file;
		sound.name = name;
		// Zero or negative values keep the default of 100.
		if (volume > 0) {
			sound.volume = volume;
		}
		if (priority > 0) {
			sound.priority = priority;
		}
		sound.index = Sound.sounds.size();
		Sound.sounds.addElement(sound);
	}

	public static int indexOfFile(final String anObject) {
		for (int i = 0; i < Sound.sounds.size(); ++i) {
			if (((Sound) Sound.sounds.elementAt(i)).file
					.equals(anObject)) {
				return i;
			}
		}
		return -1;
	}
}
