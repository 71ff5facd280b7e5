/*
 * Thin wrapper over one MediaPlayer: play, pause and looping calls go straight to it, and
 * getHandle binds a handle to this wrapper.
 */
package app.audio;

import android.media.MediaPlayer;

import app.audio.handle.Handle;

public final class MusicPlayer {
	/** 建立一个MusicPlayer对象 */
	public MusicPlayer(MediaPlayer mediaPlayer) {
		player=mediaPlayer;
	}

	/** 开始播放 */
	public final void play() {
		player.start();
	}

	/**
	 * 设置播放次数
	 * 
	 * @param loopCount
	 *            播放次数，若为-1则表示循环播放
	 */
	public final void setLooping(int loopCount) {
		// Only -1 turns looping on. Any other count, including 1, plays the track once.
		if(loopCount==-1){
			player.setLooping(true);
		}else{
			player.setLooping(false);
		}
	}

	public final void pause(){
		player.pause();
	}

	/**
	 * 获得播放器的句柄
	 * 
	 * @return 句柄对象
	 */
	public final Handle getHandle() {
		// Each call makes a new PlayerHandle.
		return new PlayerHandle(this);
	}
	
	MediaPlayer player;
}
