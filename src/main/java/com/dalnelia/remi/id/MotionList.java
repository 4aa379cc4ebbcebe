/*
 * Moves a row of cards, each one starting interval later than the one before, and reports when
 * every card has arrived. set stores the arrays and resets started. update is then called every
 * frame with a rising t and fills a MotionLayoutList. started carries over between frames, so each
 * card triggers the start sound only once.
 */
package com.dalnelia.remi.id;

/**
 * 複数カードの動き（同時に移動、順番に移動、同時にフリップ）
 * type の意味は Motion と同じ。
 */
public class MotionList {
	Card[] card;
	DrawBitmap[] from;
	DrawBitmap[] to;
	int type;
	boolean flip;
	boolean reverse;//開始時の面
	float interval;//カードごとの開始の遅れ（移動時間に対する比率）
	boolean sound;//カードが動き出すときの効果音
	int started;

	void set(Card[] card, DrawBitmap[] from, DrawBitmap[] to, int type, boolean flip, float interval, boolean sound) {
		this.card = card;
		this.from = from;
		this.to = to;
		this.type = type;
		this.flip = flip;
		this.interval = interval;
		this.sound = sound;
		// The starting face is taken from the first card only; an empty array or a null first card
		// gives false.
		reverse = (card.length > 0 && card[0] != null && card[0].getReverse());
		started = 0;
	}

	/**
	 * 描画位置を更新
	 * @param t 経過時間／移動時間
	 * @return すべてのカードが動き終わった場合 true
	 */
	boolean update(float t, MotionLayoutList layout, int width, SoundManager sm) {
		// The position arrays are reused from frame to frame and rebuilt only when the card count
		// changes.
		if (layout.posX == null || layout.posX.length != card.length) {
			layout.posX = new int[card.length];
			layout.posY = new int[card.length];
		}
		layout.card = card;
		layout.rate = 1;
		layout.reverse = reverse;
		boolean done = true;
		boolean played = false;
		for (int i = 0; i < card.length; i++) {
			// A null entry ends the list; entries after it are neither positioned nor counted in
			// done.
			if (card[i] == null) {
				break;
			}
			// With interval 0.2 and t=0.5, cards 0 to 3 get p = 0.5, 0.3, 0.1 and 0 (clamped from
			// -0.1); done holds only once t ≥ (n−1)·interval + 1.
			float p = Math.max(0, Math.min(1, t - i * interval));
			if (p < 1) {
				done = false;
			}
			// 動き出したカードごとに効果音（１フレームに１回まで）
			if (sound && p > 0 && i >= started) {
				// Several cards that start in the same frame share one play, but each of them
				// still advances started.
				if (!played) {
					sm.play(3);
					played = true;
				}
				started = i + 1;
			}
			layout.posX[i] = Motion.getPos(from[i].getPosX() + from[i].getStartX(), to[i].getPosX() + to[i].getStartX(), p);
			layout.posY[i] = Motion.getPos(from[i].getPosY() + from[i].getStartY(), to[i].getPosY() + to[i].getStartY(), p);
			if (flip) {
				// rate and reverse are single values, so after the loop they hold the last card's
				// values.
				layout.rate = Motion.getRate(p);
				layout.reverse = (p >= 0.5f) ? !reverse : reverse;
				layout.posX[i] += (int) (width * (1 - layout.rate) / 2);
			}
		}
		return done;
	}
}
