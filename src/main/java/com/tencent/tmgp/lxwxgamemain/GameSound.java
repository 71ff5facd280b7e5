/*
 * Holds one static SoundPool and loads it from the assets under soundPath with each entry of
 * SoundEntry.sounds, in list order. Play calls do nothing until initSound has made the pool. Every
 * play method takes a zero-based list index and adds one to form the sample id, assuming load i
 * gets id i+1.
 */
package com.tencent.tmgp.lxwxgamemain;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import app.game.SoundEntry;

import java.io.IOException;

public class GameSound {
	public static SoundPool sp;

	public static String soundPath = "music";

	/**
	 * 初始化声音
	 */
	public static void initSound() {
		try {
			int maxSounds = SoundEntry.sounds.size();
			sp = new SoundPool(maxSounds, AudioManager.STREAM_MUSIC, 0);
			for (int i = 0; i < SoundEntry.sounds.size(); i++) {
				SoundEntry se = (SoundEntry) SoundEntry.sounds.elementAt(i);
				// Plain concatenation, so "music" + "/a.ogg" gives music/a.ogg; any separator must
				// come from se.file.
				String filepath = soundPath + se.file;
				AssetFileDescriptor afd = GameMain.ins.getResources()
						.getAssets().openFd(filepath);
				sp.load(afd, 1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void playSound(int index) {
		if (sp != null) {		
			sp.play(index+1, 1, 1, 1, 0, 1);
		}
	}

	public static void playSound(SoundEntry se) {
		playSound(se, 0);
	}

	public static void playSound(SoundEntry se, int repeat) {
		// Volume is a percentage: 50 becomes 0.5 on both channels.
		float left = se.volume / 100f;
		float right = se.volume / 100f;
		int sIndex = se.index + 1;
		int pro = 1;// 播放序列
		if (sp != null) {
			sp.play(sIndex, left, right, pro, repeat, 1);
		}
	}

	public static void playSound(String name) {
		playSound(SoundEntry.indexOf(name));
	}

	public static void stopSound(int sId) {
		if (sp != null) {
			sp.stop(sId);
		}
	}

}
