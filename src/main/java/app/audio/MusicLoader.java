/*
 * Builds a MusicPlayer around an Android MediaPlayer created from the packaged resource
 * R.raw.music_main. The MediaPlayer is kept in the static currentPlayer, so each load releases the
 * previous one first. Returns null when GameMain.ins is unset or creation throws.
 */
package app.audio;

import android.media.MediaPlayer;

import com.tencent.tmgp.lxwxgamemain.GameMain;
import com.tencent.tmgp.lxwxgamemain.R;

public final class MusicLoader {

	public static MusicPlayer load(String path) {
		// The path must be non-empty, or charAt(0) throws.
		if (path.charAt(0) == '/') {
			path = path.substring(1, path.length());
		}
		MusicPlayer musicPlayer = null;

		if (GameMain.ins == null) {
			System.out.println("UN!!!!!!");
		} else {
			try {
				
				// The previous player is released before currentPlayer points to the new one.
				if (currentPlayer != null) {
					currentPlayer.release();
				}
				currentPlayer = MediaPlayer.create(GameMain.ins,	R.raw.music_main );
				// Starting and then pausing leaves the player paused, so a later play() resumes
				// it.
				currentPlayer.start();
				currentPlayer.pause();
				musicPlayer = new MusicPlayer(currentPlayer);
			} catch (Exception e) {
				System.out.println("createPlayer ERROR!!!");
				e.printStackTrace();
			}
		}
		return musicPlayer;

	}
	
	/** 当前MediaPlayer */
	public static MediaPlayer currentPlayer;
}
