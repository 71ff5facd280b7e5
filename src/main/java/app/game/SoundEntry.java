/*
 * Keeps a static list of named sounds, each with a file, a volume and a priority, and plays them
 * by name. register appends an entry, play finds the first entry whose name matches, and playCue
 * picks one of a SoundCue's two names. On device type 0, every play builds a new BackgroundMusic
 * from the entry's file; on other devices the entry goes to GameSound. indexOf searches by file,
 * not by name.
 */
package app.game;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import com.tencent.tmgp.lxwxgamemain.GameSound;

import java.util.Vector;

/**
 * Registry of named sounds. index equals the position in sounds at registration time.
 */
public final class SoundEntry {
	public static BackgroundMusic music;
	/**
	 * Entries are only ever appended in this class, so each entry's index stays equal to its
	 * position here.
	 */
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
		SoundEntry found = null;
		// The search is linear and stops at the first match, so with duplicate names the earliest
		// registration wins.
		for (int i = 0; i < SoundEntry.sounds.size(); ++i) {
			found = (SoundEntry) SoundEntry.sounds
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
		// On device type 0, each play replaces the single BackgroundMusic, pausing the old one first.
		// Other devices pass the sound to GameSound.
		if (GameMain.runDevice == 0) {
			if (SoundEntry.music != null && SoundEntry.music.player != null) {
				SoundEntry.music.pause();
				SoundEntry.music = null;
				System.gc();
			}
			SoundEntry.music = new BackgroundMusic(found.file, (byte) 0);
			SoundEntry.music.play();
		} else {
			GameSound.playSound(found);
		}
	}

	public static void register(final String name, final String file, int volume,
			int priority) {
		final SoundEntry sound = new SoundEntry();
		sound.file = file;
		sound.name = name;
		// Zero or negative values keep the default of 100.
		if (volume > 0) {
			sound.volume = volume;
		}
		if (priority > 0) {
			sound.priority = priority;
		}
		sound.index = SoundEntry.sounds.size();
		SoundEntry.sounds.addElement(sound);
	}

	/**
	 * Matches on file, not name, and returns the first matching position, or -1 when none matches.
	 */
	public static int indexOf(final String anObject) {
		for (int i = 0; i < SoundEntry.sounds.size(); ++i) {
			if (((SoundEntry) SoundEntry.sounds.elementAt(i)).file
					.equals(anObject)) {
				return i;
			}
		}
		return -1;
	}
}
