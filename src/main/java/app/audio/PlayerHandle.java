/*
 * Handle that only records the MusicPlayer it was made for.
 */
package app.audio;

import app.audio.handle.Handle;

final class PlayerHandle implements Handle {

	/** 建立一个音乐播放句柄对象 */
	PlayerHandle(MusicPlayer owner_) {
		owner = owner_;
	}

	/** 本句柄所绑定的音乐播放器 */
	final MusicPlayer owner;
}
