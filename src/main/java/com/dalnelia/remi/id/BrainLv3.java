/*
 * Computer-player routine that judges hands by the engine's minimum score rather than by meld
 * counts. It takes the top discard when swapping it into some slot lowers that score. It discards
 * the first slot the meld search marks with -1. It knocks only when the engine allows it and the
 * score is within a limit that tightens as getDiscardIndex counts turns.
 */
package com.dalnelia.remi.id;

import java.util.Random;

/**
 * 一人読人工知能の思考ルーチン
 * 思考はかなりシンプルなものにする。
 */
class BrainLv3 implements Brain {
	Main main;
	Random rnd;
	
	int turnCount;
	
	/**
	 * コンストラクタ
	 */
	public BrainLv3(Main main) {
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
		// 現在の最小スコアを取得
		int iScore = main.engine.searchMinScore(hand, iMeld);
		
		// Accepts on the first slot that lowers the score; replaceCard never fills null slots.
		for (int i = 0; i < hand.length; i++) {
			// 捨て札最上位のカードを取得
			Card card = layout.discard.getTopCard();
			Card[] replaceHand = replaceCard(hand, card, i);
			iMeld = main.engine.searchMeld(replaceHand, false, null);
			int scoreNext = main.engine.searchMinScore(replaceHand, iMeld);
			// 最小スコアが下がる場合に取る
			if (iScore > scoreNext) {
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
		// 捨て札候補の最初のインデックス位置を返す
		for (int i = 0; i < iMeldInfo.length; i++) {
			// The first marked slot wins; slot 0 is the fallback when none is marked.
			if (iMeldInfo[i] == -1) {
				return i;
			}
		}
		return 0;
	}
	
	public boolean checkKnock() {
		if (main.engine.checkKnocking()) {
			Card exceptCard = main.vPanel.getExceptCard();
			Card[] hand = main.engine.getPlayerHand();
			// Scores the hand with the same meld search getDiscardIndex uses, passing the except
			// card.
			int[] iMeldInfo = main.engine.searchMeld(hand, true, exceptCard);
			int iScore = main.engine.searchMinScore(hand, iMeldInfo);
			if (iScore <= getKnockMaxScore()) {
				return true;
			}
		}
		return false;
	}
	
	int getKnockMaxScore() {
		// Target score through turn 7, then 12 - turnCount (4 at turn 8, 1 at turn 11), then 0.
		if (turnCount <= 7) {
			return main.engine.getTargetScore();
		}
		if (turnCount <= 11) {
			return 12 - turnCount;
		}
		return 0;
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
