/*
 * Computer-player routine that takes the top discard when swapping it into some slot puts more
 * cards into melds. Its discarding and knocking depend on the turn and on chance. Each
 * getDiscardIndex call counts a turn in turnCount, which init resets. That count sets how low the
 * player's minimum score must be before checkKnock agrees to knock. When discarding, the slot the
 * meld search marks with -1 is normally chosen; with no melds and an unlucky roll, a random
 * unmelded card is discarded instead.
 */
package com.dalnelia.remi.id;

import java.util.Random;

/**
 * 一人読人工知能の思考ルーチン
 * 思考はかなりシンプルなものにする。
 */
class BrainLv2 implements Brain {
	Main main;
	Random rnd;
	/**
	 * ランダムで使用するミス率の値
	 */
	static final int MISS_RATE = 46;
	
	/**
	 * Turns since init, advanced only in getDiscardIndex.
	 */
	int turnCount;
	
	/**
	 * コンストラクタ
	 */
	public BrainLv2(Main main) {
		this.main = main;
		rnd = new Random();
	}
	
	public void init() {
		turnCount = 0;
	}

	@Override
	public boolean checkFirstUpcard() {
		return checkDiscard();
	}

	/**
	 * カードを取るか取らないかの判断をする
	 * @return 取る場合：true、取らない場合：false
	 */
	public boolean checkDiscard() {
		boolean bResult = false;
		CardLayout layout = main.engine.layout;

		if (layout.discard.size() == 0) return bResult;

		Card[] hand = main.engine.getPlayerHand();
		// 現在の手札をチェックする。
		int[] iMeld = main.engine.searchMeld(hand, false, null);
		// 現在のメルド数を取得
		int iMeldCount = getMeldCount(iMeld);
		for (int i = 0; i < hand.length; i++) {
			// 捨て札最上位のカードを取得
			Card card = layout.discard.getTopCard();
			Card[] replaceHand = replaceCard(hand, card, i);
			iMeld = main.engine.searchMeld(replaceHand, false, null);
			int iNext = getMeldCount(iMeld);
			// メルド数が増える場合には結果をtrueとする
			if (iMeldCount < iNext) {
				bResult = true;
				break;
			}
		}

		return bResult;
	}

	/**
	 * 捨てるカードのインデックスを取得
	 * @return カードインデックス
	 */
	public int getDiscardIndex() {
		turnCount++;
		// 窓から捨て札を取得
		Card exceptCard = main.vPanel.getExceptCard();
		Card[] hand = main.engine.getPlayerHand();
		int[] iMeldInfo = main.engine.searchMeld(hand, true, exceptCard);
		// まず一番大きなインデックス位置を保存
		int iResult = 0;
		for (int i = 0; i < iMeldInfo.length; i++) {
			if (iMeldInfo[i] == -1) {
				// 一番大きなインデックス位置を保存
				iResult = i;
			}
		}
		// ランダムを取得
		int iRandom = rnd.nextInt(100) + 1;
		// メルドセットが存在する場合、またはミスをしない場合にはそのまま結果を返す
		if (main.engine.getPlayerCountMeld() > 0 || iRandom > MISS_RATE) {
			// Taken whenever a meld exists or the roll is above MISS_RATE; rolls run 1 to 100, so
			// 54 in 100 keep the marked slot.
			return iResult;
		}
		// 捨て札として可能なカードをチェックする
		boolean[] bAble = new boolean[iMeldInfo.length];
		// 捨て札についての初期化
		for (int i = 0; i < bAble.length; i++) {
			bAble[i] = false;
		}
		// 捨て札として可能なカードのカウント
		int iCount = 0;
		// At least one card must pass these filters, since nextInt below rejects zero.
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) continue;
			if (exceptCard != null && hand[i].getKey() == exceptCard.getKey()) continue;
			// 手札がメルドセットの場合、捨て札にならないようにする。
			if (iMeldInfo[i] > 0) continue;
			bAble[i] = true;
			iCount++;
		}
		// 捨て札の状態から乱数を利用してカードインデックスを取得
		int iNextValue = rnd.nextInt(iCount) + 1;
		iResult = getNextCheck(bAble, iNextValue);
		return iResult;
	}
	
	public boolean checkKnock() {
		if (main.engine.checkKnocking()) {
			int min = main.engine.getPlayerMinScore();
			// Knocks only when the engine allows it and the minimum score is within this turn's
			// limit.
			if (min <= getKnockMaxScore()) {
				return true;
			}
		}
		return false;
	}
	
	int getKnockMaxScore() {
		// The limit is the engine's target score for turns 1 to 7, then 12 - turnCount (4 at turn
		// 8, 1 at turn 11), and 0 from turn 12 on.
		if (turnCount <= 7) {
			return main.engine.getTargetScore();
		}
		if (turnCount <= 11) {
			return 12 - turnCount;
		}
		return 0;
	}
	
	/**
	 * メルドに属するカードの数を取得
	 * @param meld メルド情報
	 * @return メルドに属するカード数
	 */
	int getMeldCount(int[] meld) {
		int iCount = 0;
		for (int i = 0; i < meld.length; i++) {
			if (meld[i] > 0) iCount++;
		}
		return iCount;
	}
	
	/**
	 * bCheckがcount番目にtrueになったインデックス番号を取得
	 * 引数のcount分だけtrueになったインデックスを数え、
	 * count番目にtrueになった場合には、戻り値としてそのインデックス番号を取得
	 * @param bCheck 真偽値テーブル
	 * @param count カウンタ
	 * @return bChecktrue時のインデックス番号
	 */
	int getNextCheck(boolean[] bCheck, int count) {
		int iResult = -1;
		int iLocalCount = 1;
		for (int i = 0; i < bCheck.length; i++) {
			if (bCheck[i]) {
				if (count == iLocalCount) {
					iResult = i;
					break;
				}
				iLocalCount++;
			}
		}
		return iResult;
	}

	/**
	 * カードの一時交換
	 * @param card 交換前のカード
	 * @param addCard 交換するカード
	 * @param index 交換位置
	 * @return 交換後のカード
	 */
	Card[] replaceCard(Card[] card, Card addCard, int index) {
		Card[] result = new Card[card.length];
		for (int i = 0; i < card.length; i++) {
			if (card[i] != null) {
				if (i == index) {
					result[i] = addCard;
				} else {
					result[i] = card[i];
				}
			}
		}
		return result;
	}

	/**
	 * 使用しない
	 */
	@Override
	public void memoryCard(Card card) {
	}

}
