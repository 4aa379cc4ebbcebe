/*
 * Holds where every card sits in a two-sided game: each side's hand, melds and layoffs, the draw
 * pile and the discard pile. It is Serializable so a save can write the whole layout as one
 * object. setLayout clears everything through initLayout, then stacks the given cards onto the
 * draw pile.
 */
package com.dalnelia.remi.id;

import java.io.Serializable;

// カード配置クラス
public class CardLayout implements Serializable {
	private static final long serialVersionUID = 1L;
	Card[] hand1 = new Card[GameEngine.CARD_HAND_COUNT];//プレイヤの手
	Card[] hand2 = new Card[GameEngine.CARD_HAND_COUNT];//コンピュータの手
	Card[] meld1 = new Card[GameEngine.CARD_MELD_COUNT];//プレイヤのメンド
	Card[] meld2 = new Card[GameEngine.CARD_MELD_COUNT];//コンピュータのメンド
	CardPile pile = new CardPile();//山札
	CardPile discard = new CardPile();//捨て札
	Card[] layoff1 = new Card[GameEngine.CARD_HAND_COUNT];//プレイヤのレイオフ
	/**
	 * initLayout resets every entry to -1, a value no array index can take.
	 */
	int[] layoffIndex1 = new int[GameEngine.CARD_HAND_COUNT];
	int[] layoffSeq1 = new int[GameEngine.CARD_HAND_COUNT];
	Card[] layoff2 = new Card[GameEngine.CARD_HAND_COUNT];//コンピュータのレイオフ
	int[] layoffIndex2 = new int[GameEngine.CARD_HAND_COUNT];
	int[] layoffSeq2 = new int[GameEngine.CARD_HAND_COUNT];
	Card card1 = null;
	Card card2 = null;

	/** 初期化
	 */
	public void initLayout() {
		int i;
		
		for (i = 0; i < GameEngine.CARD_HAND_COUNT; i++) {
			hand1[i] = null;
			hand2[i] = null;
		}
		for (i = 0; i < GameEngine.CARD_MELD_COUNT; i++) {
			meld1[i] = null;
			meld2[i] = null;
		}
		pile.clear();
		discard.clear();
		for (i = 0; i < GameEngine.CARD_HAND_COUNT; i++) {
			layoff1[i] = null;
			layoffIndex1[i] = -1;
			layoffSeq1[i] = -1;
			layoff2[i] = null;
			layoffIndex2[i] = -1;
			layoffSeq2[i] = -1;
		}
		card1 = null;
		card2 = null;
	}

	/** 配置セット（山札にカードを積む）
	 * @param data カードデータ
	 */
	public void setLayout(Card[] data) {
		// Cleared first so that no hand, meld or pile keeps cards from the previous layout.
		initLayout();
		for (int i = 0; i < data.length; i++) {
			// Cards are appended in array order, so data[0] sits at the bottom and the last
			// element is on top. For example, {A, B, C} makes popCard return C first.
			pile.pushCard(data[i]);
		}
	}
}
