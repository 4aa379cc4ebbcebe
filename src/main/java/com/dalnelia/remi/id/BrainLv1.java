/*
 * Computer-player routine for a rummy-style game. It decides whether to take the top discard,
 * which hand slot to discard and whether to knock, asking the engine's meld search each time. It
 * takes the card when swapping it into some slot puts more cards into melds. It discards the slot
 * the meld search marks with -1, but while the engine reports no melds for the player it picks at
 * random among unmelded cards other than the panel's except card. Knocking is left entirely to the
 * engine.
 */
package com.dalnelia.remi.id;

import java.util.Random;

/**
 * 一人読人工知能の思考ルーチン
 * 思考はかなりシンプルなものにする。
 */
class BrainLv1 implements Brain {
	Main main;
	Random rnd;
	
	/**
	 * コンストラクタ
	 */
	public BrainLv1(Main main) {
		this.main = main;
		rnd = new Random();
	}

	@Override
	public void init() {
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

		// With an empty discard pile there is nothing to take, so the answer is false.
		if (layout.discard.size() == 0) return bResult;

		Card[] hand = main.engine.getPlayerHand();
		// 現在の手札をチェックする。
		int[] iMeld = main.engine.searchMeld(hand, false, null);
		// 現在のメルド数を取得
		int iMeldCount = getMeldCount(iMeld);
		for (int i = 0; i < hand.length; i++) {
			// 捨て札最上位のカードを取得
			Card card = layout.discard.getTopCard();
			// A null slot stays null in the copy, so the top card only ever replaces a card that
			// is already there.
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
		// 窓から捨て札を取得
		Card exceptCard = main.vPanel.getExceptCard();
		Card[] hand = main.engine.getPlayerHand();
		int[] iMeldInfo = main.engine.searchMeld(hand, true, exceptCard);
		// まず一番大きなインデックス位置を保存
		int iResult = 0;
		// Keeps the highest index marked -1; if none is marked, slot 0 is returned.
		for (int i = 0; i < iMeldInfo.length; i++) {
			if (iMeldInfo[i] == -1) {
				// 一番大きなインデックス位置を保存
				iResult = i;
			}
		}
		// メルドセットが存在する場合にはそのまま結果を返す
		if (main.engine.getPlayerCountMeld() > 0) {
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
		// Eligible cards are present, not the except card and not in a meld; at least one must
		// qualify, because nextInt below rejects zero, and the +1 turns the draw into the 1-based
		// position getNextCheck expects.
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
		return main.engine.checkKnocking();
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
		// Counts true entries from 1: for {false, true, true, false, true} and count 2 the result
		// is index 2; -1 if fewer entries are true.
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
