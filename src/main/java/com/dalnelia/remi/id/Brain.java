package com.dalnelia.remi.id;

/**
 * コンピュータの思考ルーチン（BrainLv1〜BrainLv5）
 */
interface Brain {
	/** 新しいハンドの開始 */
	void init();

	/** 最初のアップカードを取るか */
	boolean checkFirstUpcard();

	/** 捨て場のカードを取るか */
	boolean checkDiscard();

	/** 捨てるカードの手札インデックス */
	int getDiscardIndex();

	/** ノックするか */
	boolean checkKnock();

	/** 見えたカードを記憶する */
	void memoryCard(Card card);
}
