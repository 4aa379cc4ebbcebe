/*
 * Carries the AI's per-level memory between a Brain and the save file. The runtime type of the
 * brain picks which fields are copied: BrainLv1 copies none, and each higher level listed copies
 * more of turnCount, discardedList, discardIndex, preGin and preGinIndex. loadData mirrors
 * saveData branch for branch.
 */
package com.dalnelia.remi.id;

import java.io.Serializable;

class GameSaveBrain implements Serializable {
	private static final long serialVersionUID = 1L;
	int turnCount;//ターンカウント情報
	int discardIndex;//捨て札インデックス
	boolean preGin;//早上りフラグ
	int preGinIndex;//早上りインデックス
	/**
	 * For levels 4 and 5 this initial array is replaced by the brain's own array reference, so the
	 * two share it until it is serialized.
	 */
	Card[] discardedList = new Card[GameEngine.CARD_COUNT];//捨て札リスト

	//セーブデータを生成
	public void saveData(Brain brain) {
		//ＣＰＵレベルによって捨て札データを保存
		if (brain instanceof BrainLv1) {
			//何も無し
		} else if (brain instanceof BrainLv2) {
			// Only the first matching instanceof branch runs. A brain of none of the listed types
			// leaves every field at its default.
			turnCount = ((BrainLv2) brain).turnCount;
		} else if (brain instanceof BrainLv3) {
			turnCount = ((BrainLv3) brain).turnCount;
		} else if (brain instanceof BrainLv4) {
			turnCount = ((BrainLv4) brain).turnCount;
			discardedList = ((BrainLv4) brain).discardedList;
		} else if (brain instanceof BrainLv5) {
			turnCount = ((BrainLv5) brain).turnCount;
			discardedList = ((BrainLv5) brain).discardedList;
			discardIndex = ((BrainLv5) brain).discardIndex;
			preGin = ((BrainLv5) brain).preGin;
			preGinIndex = ((BrainLv5) brain).preGinIndex;
		}
	}
	//データを読み込み
	public void loadData(Brain brain) {
		//ＣＰＵレベルによって捨て札データを読込
		if (brain instanceof BrainLv1) {
			//何も無し
		} else if (brain instanceof BrainLv2) {
			((BrainLv2) brain).turnCount = turnCount;
		} else if (brain instanceof BrainLv3) {
			((BrainLv3) brain).turnCount = turnCount;
		} else if (brain instanceof BrainLv4) {
			((BrainLv4) brain).turnCount = turnCount;
			((BrainLv4) brain).discardedList = discardedList;
		} else if (brain instanceof BrainLv5) {
			((BrainLv5) brain).turnCount = turnCount;
			((BrainLv5) brain).discardedList = discardedList;
			((BrainLv5) brain).discardIndex = discardIndex;
			((BrainLv5) brain).preGin = preGin;
			((BrainLv5) brain).preGinIndex = preGinIndex;
		}
	}
}
