/*
 * Keeps an ordered list of cards in an ArrayList whose last element is the top of the pile. Push
 * and pop work on that end, and the bottom methods work on index 0. The index methods read or cut
 * everything from a position up to the top. getSeqString and setSeqString turn the pile into a
 * colon-joined string and back, one part per card, and copy and equal compare or clone piles card
 * by card.
 */
package com.dalnelia.remi.id;

import java.io.Serializable;
import java.util.ArrayList;

// カードリスト
public class CardPile implements Serializable {
	private static final long serialVersionUID = 1L;
	ArrayList<Card> data = new ArrayList<Card>();

	/** 一番上（最後）のカードを取得（カードパイルから取り除かない）
	 * @return カード
	 */
	public Card getTopCard() {
		// An empty pile returns null instead of throwing.
		return ((data.size() == 0) ? null : data.get(data.size() - 1));
	}
	/** 一番下（最初）のカードを取得（カードパイルから取り除かない）
	 * @return カード
	 */
	public Card getBottomCard() {
		return ((data.size() == 0) ? null : data.get(0));
	}	
	/** カードリストを取得
	 * @return カードリスト
	 */
	public Card[] getCardList() {
		// Returns a new array, so resizing it leaves the pile unchanged, but its elements are the
		// same Card objects.
		return data.toArray(new Card[0]);
	}
	/** カードリストを取得
	 * @param index インデックス
	 * @return カードリスト
	 */
	public Card[] getCardListByIndex(int index) {
		ArrayList<Card> list = new ArrayList<Card>();
		Card c;
		
		// An index at or past the size gives an empty array. With 5 cards and index 3, the cards
		// at 3 and 4 are returned.
		for (int i = index; i < data.size(); i++) {
			c = data.get(i);
			list.add(c);
		}
		return list.toArray(new Card[0]);
	}
	/** 一番上（最後）のカードを取得（カードパイルから取り除く）
	 * @return カード
	 */
	public Card popCard() {
		Card card;
		
		if (data.size() == 0) {
			card = null;
		} else {
			card = data.get(data.size() - 1);
			data.remove(data.size() - 1);
		}
		return card;
	}
	/** 全てのカードを取得（カードパイルから取り除く）
	 * @return カードリスト
	 */
	public Card[] popCardList() {
		Card[] list;
		
		list = data.toArray(new Card[0]);
		data.clear();
		return list;
	}	
	/** 指定インデックス以降のカードリストを取得（カードパイルから取り除く）
	 * @param index インデックス
	 * @return カードリスト
	 */
	public Card[] popCardListByIndex(int index) {
		Card[] list = getCardListByIndex(index);

		// Removes from the top down so the indexes still to be removed do not shift. With 5 cards
		// and index 3, index 4 goes first, then 3.
		for (int i = data.size() - 1; i >= index; i--) {
			data.remove(i);
		}
		return list;
	}
	/** 一番下（最初）のカードを取得（カードパイルから取り除く）
	 * @return カード
	 */
	public Card popBottomCard() {
		Card card;
		
		if (data.size() == 0) {
			card = null;
		} else {
			card = data.get(0);
			// Removing index 0 shifts every remaining card down by one.
			data.remove(0);
		}
		return card;
	}
	/** 山札にカードを積む
	 * @param c カード
	 */
	public void pushCard(Card c) {
		data.add(c);
	}
	/** 山札にカードを積む
	 * @param list カードリスト
	 */
	public void pushCardList(Card[] list) {
		for (int i = 0; i < list.length; i++) {
			data.add(list[i]);
		}
	}
    /** 指定したインデックスの要素を取り除く
     */
    public void removeCard(int index) {
        // An index outside 0..size-1 makes ArrayList.remove throw.
        data.remove(index);
    }
	/** サイズを取得
	 * @return サイズ
	 */
	public int size() {
		return data.size();
	}
	/** クリア
	 */
	public void clear() {
		data.clear();
	}
	/** コピー
	 * @param pile コピー元
	 */
	public void copy(CardPile pile) {
		// Appends to whatever this pile already holds rather than replacing it. Each card is a new
		// Card filled from the source card, so the two piles share no Card objects.
		Card[] list = pile.getCardList();
		Card c;
		
		for (int i = 0; i < list.length; i++) {
			c = new Card();
			c.copy(list[i]);
			pushCard(c);
		}
	}
	/** イコール
	 * @return true = 一致、false = 不一致
	 */
	public boolean equal(CardPile pile) {
		boolean result = false;
		
		// Piles of different sizes are unequal, two empty piles are equal, and otherwise cards are
		// compared position by position with Card.equal.
		if (pile.size() == size()) {
			Card[] card1 = pile.getCardList();
			Card[] card2 = getCardList();
			result = true;
			for (int i = 0; i < card1.length; i++) {
				if (!card1[i].equal(card2[i])) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	/** シリアル化文字列に変換
	 * @return 文字列
	 */
	public String getSeqString() {
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < data.size(); i++) {
			buf.append(data.get(i).getSeqString());
			// The separator goes only between cards, so three cards give "a:b:c" and an empty pile
			// gives an empty string.
			if (i != (data.size() - 1)) buf.append(":");
		}
		return buf.toString();
	}
	/** シリアル化文字列から設定
	 * @param seq 文字列
	 */
	public void setSeqString(String seq) throws NumberFormatException {
		// Replaces the list rather than clearing it. A blank or whitespace-only string leaves the
		// pile empty. If a part fails to parse, the cards added before it stay in the pile.
		data = new ArrayList<Card>();
		if (!"".equals(seq.trim())) {
			String[] val = seq.split(":");
			for (int i = 0; i < val.length; i++) {
				Card c = new Card();
				c.setSeqString(val[i]);
				data.add(c);
			}
		}
	}
}
