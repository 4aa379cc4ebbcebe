/*
 * Computer-player routine that, besides meld and score checks, keeps discardedList. The list
 * starts with every suit/rank combination and loses each card seen in the player's hand or passed
 * to memoryCard, so it holds the cards still unaccounted for. Those cards feed a pre-meld score:
 * each distinct unaccounted card that could join an unmelded hand card toward a set or run is
 * worth 2 points. Taking compares the hand before and after swapping the top discard for the card
 * this score would throw away. Discarding uses the same score while the minimum score is above a
 * turn-based knock limit; init refills the list and resets the turn count.
 */
package com.dalnelia.remi.id;

import java.util.ArrayList;
import java.util.Random;

class BrainLv4 implements Brain {
	Main main;
	Random rnd;
	
	/**
	 * initDiscardedList writes 52 entries, so CARD_COUNT must be at least 52; a null entry means
	 * that card has been seen.
	 */
	Card[] discardedList = new Card[GameEngine.CARD_COUNT];
	
	int turnCount;
	
	/**
	 * コンストラクタ
	 */
	public BrainLv4(Main main) {
		this.main = main;
		rnd = new Random();
		init();
	}
	
	public void init() {
		initDiscardedList();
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
		// Removes the held cards from the list first, so pre-meld points only count cards not
		// already in hand.
		discard(hand);
		// 現在の手札をチェックする。
		int[] iMeld = main.engine.searchMeld(hand, false, null);
		// 現在の最小得点を取得
		int iScore = main.engine.searchMinScore(hand, iMeld);
		// 現在のメルド数を取得
		int iMeldCount = getMeldCount(iMeld);
		// 現在のプリメルド数を取得
		int iPreMeld = checkPreMeldHand(hand, iMeld, -1);
		
		// 捨て札最上位のカードを取得
		Card card = layout.discard.getTopCard();
		// 捨て札最上位のカードを空き位置に足した手札を作成
		Card[] newHand = addCard(hand, card);
		// 捨て札追加後の手札から適切な捨て札を検索
		iMeld = main.engine.searchMeld(newHand, true, card);
		// newHand has the top card in every null slot. Passing it as the except card keeps it from
		// being chosen, and -1 means no other unmelded card is left to discard.
		int discardIndex = getMaxPreMeldIndex(newHand, iMeld, card);
		// 捨てられるカードがない場合には取らない
		if (discardIndex == -1) return false;
		
		for (int i = 0; i < hand.length; i++) {
			// Only the slot holding the chosen discard, matched by key, is tried.
			if (hand[i] == null || newHand[discardIndex].getKey() != hand[i].getKey()) continue;
			// 捨て札を捨て札最上位のカードとすり替え
			Card[] replaceHand = replaceCard(hand, card, i);
			iMeld = main.engine.searchMeld(replaceHand, false, null);
			// Each measure is recomputed for the swapped hand; reaching the knock limit alone is
			// enough to take.
			int scoreNext = main.engine.searchMinScore(replaceHand, iMeld);
			int iMeldNext = getMeldCount(iMeld);
			int iPreMeldNext = checkPreMeldHand(replaceHand, iMeld, -1);
			// ノックに対して準備が整った場合にtrue
			if (scoreNext <= getKnockMaxScore()) {
				bResult = true;
				break;
			}
			// スコア差がついた場合
			if (iScore > scoreNext) {
				// スコアがノックに対して準備できた場合
				if (scoreNext <= getKnockMaxScore()) {
					bResult = true;
					break;
				}
				// メルド数が増えた場合
				if (iMeldCount < iMeldNext) {
					bResult = true;
					break;
				}
			}
			// Rank 7 and up needs both a lower score and more pre-meld points; lower ranks may be
			// taken on an equal score, or on a drop of at least 5 with equal points (score 20 to
			// 14, rank 4, same points: drop 6, taken).
			int srcRank = card.getRank();
			// 追加カードのランクが7以上の場合
			if (srcRank >= 7) {
				if (iScore > scoreNext && iPreMeld < iPreMeldNext) {
					bResult = true;
					break;
				}
			}
			// 追加カードのランクが6以下の場合
			else {
				if (iScore >= scoreNext) {
					if (iPreMeld < iPreMeldNext) {
						bResult = true;
						break;
					}
					// プレメルドの数が同じ場合、スコア差が5以上あるときに変更
					if (iPreMeld == iPreMeldNext && (iScore - scoreNext) >= 5) {
						bResult = true;
						break;
					}
				}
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
		// 取得済みカードリストから自分の所持カードを除く
		discard(hand);
		int[] iMeldInfo = main.engine.searchMeld(hand, true, exceptCard);
		// まず一番大きなインデックス位置を保存
		int iResult = 0;
		// Default choice: the last slot marked -1, or slot 0.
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
		// スコアがノック可能な値より大きい場合には、プレメルドの検索を追加する。
		int iScore = main.engine.searchMinScore(hand, iMeldInfo);
		// Pre-meld shape overrides the default only while the score is above the knock limit; a -1
		// from the search keeps the default.
		if (iScore > getKnockMaxScore()) {
			// 窓からの捨て札を除いてプレメルド可能なインデックス番号を取得
			int iPreMeldIndex = getMaxPreMeldIndex(hand, iMeldInfo, exceptCard);
			// 候補が見つかった場合にはそのカードを捨てるようにする
			if (iPreMeldIndex >= 0) {
				iResult = iPreMeldIndex;
			}
		}
		return iResult;
	}
	
	public boolean checkKnock() {
		if (main.engine.checkKnocking()) {
			Card exceptCard = main.vPanel.getExceptCard();
			Card[] hand = main.engine.getPlayerHand();
			int[] iMeldInfo = main.engine.searchMeld(hand, true, exceptCard);
			int iScore = main.engine.searchMinScore(hand, iMeldInfo);
			if (iScore <= getKnockMaxScore()) {
				return true;
			}
		}
		return false;
	}
	
	int getKnockMaxScore() {
		// Target score through turn 5, then 10 - turnCount (4 at turn 6, 1 at turn 9), then 0.
		if (turnCount <= 5) {
			return main.engine.getTargetScore();
		}
		if (turnCount <= 9) {
			return 10 - turnCount;
		}
		return 0;
	}
	
	/**
	 * 全ランクを対象に捨てるのに最適なプレメルドインデックスを取得
	 * @param hand 現在の手札
	 * @param meld メルド情報
	 * @param exceptCard 窓からの捨て札
	 * @return 捨てるカードのインデックス、存在しない場合は-1
	 */
	int getMaxPreMeldIndex(Card[] hand, int[] meld, Card exceptCard) {
		int iResult = -1;
		iResult = getPreMeldIndex(hand, meld, 1, 13, exceptCard);
		if (iResult < 0) iResult = -1;
		return iResult;
	}

	/**
	 * 可能なプレメルドインデックスを返す
	 * @param hand 手札
	 * @param meld メルド情報
	 * @param beginRank 対象とする最小ランク
	 * @param endRank 対象とする最大ランク
	 * @param exceptCard 窓からの捨て札
	 * @return プレメルド得点が最大のカードのインデックス、存在しない場合は-1
	 */
	int getPreMeldIndex(Card[] hand, int[] meld, int beginRank, int endRank, Card exceptCard) {
		// 窓から捨て札が取得された場合には
		// その捨て札が切られることを防ぐ
		int iIndex = -1;
		// 最高得点を取得しておく
		int iPoint = -1;
		int iMaxRank = -1;
		for (int i = 0; i < meld.length; i++) {
			if (hand[i] == null) continue;
			// Melded cards and the except card are never candidates.
			if (meld[i] > 0) continue;
			if (exceptCard != null && exceptCard.getKey() == hand[i].getKey()) continue;
			int rank = hand[i].getRank();
			if (rank < beginRank || rank > endRank) continue;
			int point = checkPreMeldHand(hand, meld, i);
			// The first eligible card is always taken, since points can fall below -1; after that
			// a higher point wins and a tie goes to the higher rank.
			if (iIndex == -1 || iPoint < point || (iPoint == point && hand[i].getRank() > iMaxRank)) {
				iPoint = point;
				iIndex = i;
				iMaxRank = hand[i].getRank();
			}
		}
		return iIndex;
	}

	/**
	 * 手札のプレメルド成分をチェック
	 * @param hand 手札
	 * @param meld メルド内容
	 * @param checkIndex チェックするカードインデックス
	 * @return プレメルド得点
	 */
	int checkPreMeldHand(Card[] hand, int[] meld, int checkIndex) {
		ArrayList<Card> result = new ArrayList<Card>();
		// Leaving out checkIndex, gathers every distinct unaccounted card that could join a
		// remaining unmelded card; the score is 2 points per gathered card.
		for (int i = 0; i < hand.length; i++) {
			if (i == checkIndex || hand[i] == null) continue;
			if (meld[i] > 0) continue;
			// プレメルドをチェック
			checkPreMeldCard(hand, hand[i], meld, checkIndex, result);
		}
		// プレメルドハンドのカード得点を算出
		int iResult = result.size() * 2;
		// もし指定されたカードがランク番号１０未満の場合、
		// そのランク番号に応じて減算して戻り値を計算する
		if (checkIndex != -1) {
			// Below rank 10 the left-out card is penalised, so low cards are less likely to be
			// discarded: rank 9 loses 1, rank 3 loses 7+1=8, rank 2 loses 8+3=11, rank 1 loses
			// 9+5=14.
			int iRank = hand[checkIndex].getRank();
			if (iRank < 10) {
				iResult = iResult - (10 - iRank);
				if (iRank == 1) {
					iResult -= 5;
				} else if (iRank == 2) {
					iResult -= 3;
				} else if (iRank == 3) {
					iResult -= 1;
				}
			}
		}
		return iResult;
	}

	/**
	 * カードのプレメルド成分をチェック
	 * @param hand 手札
	 * @param card カード
	 * @param meld メルド内容
	 * @param checkIndex チェックするカードインデックス
	 * @param result 答え
	 */
	void checkPreMeldCard(Card[] hand, Card card, int[] meld, int checkIndex, ArrayList<Card> result) {
		for (int i = 0; i < hand.length; i++) {
			// Skips the left-out slot, empty slots and the card itself, compared by key.
			if (i == checkIndex || hand[i] == null || hand[i].getKey() == card.getKey()) continue;
			int iRank = hand[i].getRank();
			int iSuit = hand[i].getSuit();
			// 同じランクの場合
			if (iRank == card.getRank()) {
				// セットメルド以外のメルドに属するカードは無視
				if (meld[i] > 0 && !isMeldSet(hand, meld, i)) continue;
				if (existCardSuitAndRank(1, iRank)) addMeldCardList(result, 1, iRank);
				if (existCardSuitAndRank(2, iRank)) addMeldCardList(result, 2, iRank);
				if (existCardSuitAndRank(3, iRank)) addMeldCardList(result, 3, iRank);
				if (existCardSuitAndRank(4, iRank)) addMeldCardList(result, 4, iRank);
			}
			// 現在のカードとそのカードのスートが同じ場合
			if (iSuit == card.getSuit() && (meld[i] <= 0 || !isMeldSet(hand, meld, i))) {
				if (iRank == (card.getRank() + 1)) {
					// iRank + 1 のカードがリストに残っている場合は加える
					if (existCardSuitAndRank(iSuit, iRank + 1)) addMeldCardList(result, iSuit, iRank + 1);
					// card.getRank() - 1 のカードがリストに残っている場合は加える
					if (existCardSuitAndRank(iSuit, card.getRank() - 1)) addMeldCardList(result, iSuit, card.getRank() - 1);
				} else if (iRank == (card.getRank() - 1)) {
					// iRank - 1 のカードがリストに残っている場合は加える
					if (existCardSuitAndRank(iSuit, iRank - 1)) addMeldCardList(result, iSuit, iRank - 1);
					// card.getRank() + 1 のカードがリストに残っている場合は加える
					if (existCardSuitAndRank(iSuit, card.getRank() + 1)) addMeldCardList(result, iSuit, card.getRank() + 1);
				} else if (iRank == (card.getRank() + 2)) {
					// 間の card.getRank() + 1 のカードがリストに残っている場合は加える
					if (existCardSuitAndRank(iSuit, card.getRank() + 1)) addMeldCardList(result, iSuit, card.getRank() + 1);
				} else if (iRank == (card.getRank() - 2)) {
					// 間の card.getRank() - 1 のカードがリストに残っている場合は加える
					if (existCardSuitAndRank(iSuit, card.getRank() - 1)) addMeldCardList(result, iSuit, card.getRank() - 1);
				}
			}
		}
	}

	/**
	 * 指定したリストにカードを加える
	 * @param list 指定するリスト
	 * @param suit 指定するスート
	 * @param rank 指定するランク
	 */
	void addMeldCardList(ArrayList<Card> list, int suit, int rank) {
		// 同じカードがなかったら加える
		for (Card card : list) {
			// Distinct by suit and rank; the new Card carries only suit and rank, no key.
			if (card.equalSuitAndRank(suit, rank)) return;
		}
		Card card = new Card();
		card.setSuit(suit);
		card.setRank(rank);
		list.add(card);
		return;
	}

	/**
	 * セットメルドが存在するかチェック
	 * @param hand カードのリスト
	 * @param meld メルドセット
	 * @param index セットメルドがあるか調べるインデックス
	 * @return 同じランクのみで構成されたメルドの場合にtrue
	 */
	boolean isMeldSet(Card[] hand, int[] meld, int index) {
		boolean bResult = false;
		if (meld[index] > 0) {
			// True only if every card sharing this meld number has the same rank; a meld number of
			// 0 or below gives false.
			for (int i = 0; i < meld.length; i++) {
				if (i == index || meld[i] != meld[index]) continue;
				if (hand[i].getRank() != hand[index].getRank()) return bResult;
			}
			return true;
		}
		return bResult;
	}

	/**
	 * 指定ランクのカードが存在する場合のカード数
	 * @param rank ランク
	 * @return カード数
	 */
	int existCardRank(int rank) {
		int iCount = 0;
		// Counts unaccounted cards of the given rank over all suits.
		for (int i = 0; i < discardedList.length; i++) {
			if (discardedList[i] == null) continue;
			if (discardedList[i].getRank() == rank) {
				iCount++;
			}
		}
		return iCount;
	}

	/**
	 * カードの存在確認
	 * @param suit スート
	 * @param rank ランク
	 * @return カードが存在する場合にtrue
	 */
	boolean existCardSuitAndRank(int suit, int rank) {
		boolean bResult = false;
		for (int i = 0; i < discardedList.length; i++) {
			if (discardedList[i] == null) continue;
			if (discardedList[i].getSuit() == suit && discardedList[i].getRank() == rank) {
				bResult = true;
				break;
			}
		}
		return bResult;
	}

	/**
	 * カードを追加する
	 * @param card 交換前のカードリスト
	 * @param addCard 追加カード
	 * @return カードの追加リスト
	 */
	Card[] addCard(Card[] card, Card addCard) {
		// Every null slot receives addCard, so two free slots would both get it.
		Card[] result = new Card[card.length];
		for (int i = 0; i < card.length; i++) {
			if (card[i] == null) {
				result[i] = addCard;
			} else {
				result[i] = card[i];
			}
		}
		return result;
	}

	/**
	 * カードの一時交換
	 * @param card 交換前のカードリスト
	 * @param replaceCard 交換するカード
	 * @param index 交換位置
	 * @return 交換後のカードリスト
	 */
	Card[] replaceCard(Card[] card, Card replaceCard, int index) {
		Card[] result = new Card[card.length];
		for (int i = 0; i < card.length; i++) {
			if (card[i] != null) {
				if (i == index) {
					result[i] = replaceCard;
				} else {
					result[i] = card[i];
				}
			}
		}
		return result;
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
	 * 取得したカードを記憶する
	 * @param card 取得または破棄したカード
	 */
	public void memoryCard(Card card) {
		discard(card);
	}
	
	/**
	 * 取得済みカードリストを初期化する
	 */
	void initDiscardedList() {
		int key = 0;
		// Keys run 1 to 52 in suit-major order, e.g. suit 2 rank 1 gets key 14.
		for (int i = 1; i <= 4; i++) {
			for (int j = 1; j <= 13; j++) {
				Card card = new Card();
				card.setKey(key + 1);
				card.setSuit(i);
				card.setRank(j);
				card.setReverse(true);
				discardedList[key] = card;
				key++;
			}
		}
	}

	/**
	 * 渡されたカードリストを取得済みカードリストから消去する
	 * @param card カードリスト
	 */
	void discard(Card[] card) {
		for (int i = 0; i < card.length; i++) {
			if (card[i] != null) discard(card[i]);
		}
	}
	
	/**
	 * 取得済みカードリストから指定したカードとスート、ランクが同じカードを削除する
	 * @param card カード
	 */
	void discard(Card card) {
		// Clears only the first entry with the same suit and rank; a card already cleared changes
		// nothing.
		for (int i = 0; i < discardedList.length; i++) {
			if (discardedList[i] == null) continue;
			if (card.getSuit() == discardedList[i].getSuit() &&
					card.getRank() == discardedList[i].getRank()) {
				discardedList[i] = null;
				return;
			}
		}
	}
}
