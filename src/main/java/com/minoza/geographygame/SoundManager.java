package com.minoza.geographygame;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's short effects through one SoundPool. Sound 4 is the win fireworks.
 */
public class SoundManager {

	static SoundPool soundPool;
	private static SparseIntArray soundPoolMap;

	public static void initSounds(Context context) {
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new SparseIntArray();
		soundPoolMap.put(4, soundPool.load(context, R.raw.fireworks, 1));
	}

	public static void playSound(int index) {
		soundPool.play(soundPoolMap.get(index), 1, 1, 1, 0, 1f);
	}
}
