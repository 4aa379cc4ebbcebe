/*
 * Moves one card from one drawn area to another and, when flipping, narrows it to nothing and
 * widens it again around its centre. set stores the motion and records the face the card shows at
 * that moment. After that, update is called each frame with progress p from 0 to 1 and fills a
 * MotionLayout. getPos and getRate are shared with MotionList.
 */
package com.dalnelia.remi.id;

/**
 * カード１枚の動き（移動、フリップ、フリップしながら移動）
 * type 2: カードはレイアウトの配列に残り、PanelView が動きの位置に描画する。
 * それ以外: カードはレイアウトになく、GeneralPanelView が描画する。
 */
public class Motion {
	Card card;
	DrawBitmap from;
	DrawBitmap to;
	int type;
	boolean flip;
	boolean reverse;//開始時の面

	void set(Card card, DrawBitmap from, DrawBitmap to, int type, boolean flip) {
		this.card = card;
		this.from = from;
		this.to = to;
		this.type = type;
		this.flip = flip;
		// update keeps using this starting face even if the card's own face changes later.
		reverse = card.getReverse();
	}

	/**
	 * 描画位置を更新
	 * @param p 進み具合（0〜1）
	 * @param layout 描画位置
	 * @param width カードの幅
	 */
	void update(float p, MotionLayout layout, int width) {
		layout.card = card;
		layout.posX = getPos(from.getPosX() + from.getStartX(), to.getPosX() + to.getStartX(), p);
		layout.posY = getPos(from.getPosY() + from.getStartY(), to.getPosY() + to.getStartY(), p);
		layout.reverse = reverse;
		layout.rate = 1;
		if (flip) {
			// 前半は元の面を縮め、後半は反対の面を広げる
			layout.reverse = (p >= 0.5f) ? !reverse : reverse;
			// getRate gives 1 at p=0, 0.5 at p=0.25, 0 at p=0.5 and 1 at p=1.
			layout.rate = getRate(p);
			// This shift keeps the narrowed card centred: a width of 100 at rate 0.5 moves it
			// right by 25.
			layout.posX += (int) (width * (1 - layout.rate) / 2);
		}
	}

	static int getPos(int from, int to, float p) {
		// The value is truncated toward from: from 10 to 110 at p=0.25 gives 10 + 25 = 35.
		return from + (int) ((to - from) * p);
	}

	static float getRate(float p) {
		return Math.abs(1 - 2 * p);
	}
}
