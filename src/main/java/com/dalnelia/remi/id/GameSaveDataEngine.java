/*
 * Holds a field-by-field snapshot of GameEngine for serialization. saveData copies each engine
 * field into this object, and loadData copies the same fields back. A field added to one method
 * has to be added to the other, or it will not survive a save and load.
 */
package com.dalnelia.remi.id;

import java.io.Serializable;

class GameSaveDataEngine implements Serializable {
	private static final long serialVersionUID = 1L;
	CardLayout layout;//カード配置情報
	int state;//ゲームステート
	int firstCut;//コイントス結果（カットの結果）
	int dealer;//本ゲーム（対局）の親
	int turn;//ターン
	boolean initDeal;//初期配札フラグ
	int finalScore1, finalScore2;//スコア
	int bonusScore1, bonusScore2;//ボーナススコア
	int totalScore1, totalScore2;//総合スコア
	int winCount1, winCount2;//ゲーム（ハンド）勝利数
	Card firstUpcard;
	boolean gin;
	boolean bigGin;
	int knocker;
	int handScore1, handScore2;//ハンドスコア
	int minScore1, minScore2;
	//コンストラクタ
	public GameSaveDataEngine() {
	}
	//セーブデータを生成
	public void saveData(GameEngine engine) {
		// The layout is kept by reference. Serializing writes the whole CardLayout with its piles,
		// and loadData installs the deserialized instance into the engine.
		layout = engine.layout;
		state = engine.state;
		firstCut = engine.firstCut;
		dealer = engine.dealer;
		turn = engine.turn;
		initDeal = engine.initDeal;
		finalScore1 = engine.finalScore1;
		finalScore2 = engine.finalScore2;
		bonusScore1 = engine.bonusScore1;
		bonusScore2 = engine.bonusScore2;
		totalScore1 = engine.totalScore1;
		totalScore2 = engine.totalScore2;
		winCount1 = engine.winCount1;
		winCount2 = engine.winCount2;
		firstUpcard = engine.firstUpcard;
		gin = engine.gin;
		bigGin = engine.bigGin;
		knocker = engine.knocker;
		handScore1 = engine.handScore1;
		handScore2 = engine.handScore2;
		minScore1 = engine.minScore1;
		minScore2 = engine.minScore2;
	}
	//データを読み込み
	public void loadData(GameEngine engine) {
		engine.layout = layout;
		engine.state = state;
		engine.firstCut = firstCut;
		engine.dealer = dealer;
		engine.turn = turn;
		engine.initDeal = initDeal;
		engine.finalScore1 = finalScore1;
		engine.finalScore2 = finalScore2;
		engine.bonusScore1 = bonusScore1;
		engine.bonusScore2 = bonusScore2;
		engine.totalScore1 = totalScore1;
		engine.totalScore2 = totalScore2;
		engine.winCount1 = winCount1;
		engine.winCount2 = winCount2;
		engine.firstUpcard = firstUpcard;
		engine.gin = gin;
		engine.bigGin = bigGin;
		engine.knocker = knocker;
		engine.handScore1 = handScore1;
		engine.handScore2 = handScore2;
		engine.minScore1 = minScore1;
		engine.minScore2 = minScore2;
	}
}
