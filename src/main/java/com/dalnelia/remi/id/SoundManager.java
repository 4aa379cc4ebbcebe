/*
 * Loads the three card sounds into a SoundPool once and plays them by number 1 to 3 when the sound
 * setting is on.
 */
package com.dalnelia.remi.id;

import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * 効果音（1: se_card1 捨てる、2: se_card2 取る、3: se_card3 配る）
 */
public class SoundManager {
	static final int[] SOUND = {R.raw.se_card1, R.raw.se_card2, R.raw.se_card3};

	Main main;
	SoundPool pool;
	/**
	 * soundId[i] is the pool's id for SOUND[i], so sound number n uses index n−1.
	 */
	int[] soundId = new int[SOUND.length];

	public SoundManager(Main main) {
		this.main = main;
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).build();
		// Up to four sounds can overlap.
		pool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
		for (int i = 0; i < SOUND.length; i++) {
			soundId[i] = pool.load(main.context, SOUND[i], 1);
		}
	}

	/**
	 * 効果音を鳴らす（設定がオンのとき、設定の音量で）
	 */
	void play(int n) {
		if (!main.settings.getSound()) {
			return;
		}
		// The volume setting is divided by 100: a setting of 60 gives 0.6 on both channels.
		float volume = main.settings.getSoundVolume() / 100f;
		// Priority 1, no loop, normal rate.
		pool.play(soundId[n - 1], volume, volume, 1, 0, 1f);
	}
}
