package com.dalnelia.remi.id;

import android.content.res.Resources;

/**
 * 画像の管理
 * 画面サイズ main.size() の画像（m_, h_, x_, xx_）と、設定のカードの裏（back1〜16）、表（1: 通常、2: 絵札）を読み込む。
 */
public class BitmapManager {
	static final String[] PREFIX = {"m_", "h_", "x_", "xx_"};
	static final String[] SUIT = {"s", "h", "d", "c"};
	static final String[] RANK = {"ace", "num2", "num3", "num4", "num5", "num6", "num7", "num8", "num9",
			"ten", "jack", "queen", "king"};

	Main main;
	String prefix;

	BasicBitmap bmpCard0, bmpCard1, bmpCard2, bmpCard3, bmpCard6;
	BasicBitmap[][] bmpCard = new BasicBitmap[4][13];
	BasicBitmap bmpBtn1, bmpBtnCut, bmpBtnDeal, bmpBtnPass, bmpBtnKnock, bmpBtnMeld, bmpBtnLayoff, bmpBtnOK,
			bmpBtnCancel;
	BasicBitmap bmpBtnNewgame, bmpBtnOptions, bmpBtnQuit;
	BasicBitmap bmpMsg11, bmpMsg12, bmpMsg13, bmpMsg21, bmpMsg22, bmpMsg23, bmpMsg31, bmpMsg32, bmpMsg33;
	BasicBitmap bmpMsgIPass;
	BasicBitmap[] bmpScoreNum = new BasicBitmap[10];
	BasicBitmap[] bmpScoreRank = new BasicBitmap[14];
	BasicBitmap bmpScoreDealer, bmpScoreSpade, bmpScoreHeart, bmpScoreDiamond, bmpScoreClub;

	public BitmapManager(Main main) {
		this.main = main;
	}

	/**
	 * 現在のサイズと設定で読み込む
	 */
	void load() {
		prefix = PREFIX[main.size() - 1];
		bmpCard0 = get("card0");
		bmpCard1 = get("back" + main.settings.getCardBack());
		bmpCard2 = get("card2");
		bmpCard3 = get("card3");
		bmpCard6 = get("card6");
		for (int s = 0; s < 4; s++) {
			for (int r = 0; r < 13; r++) {
				String name = "card" + (r + 1) + SUIT[s];
				if (r >= 10 && main.settings.getCardFace() == GameSettings.CARD_FACE_IMAGES2) {
					name += "2";
				}
				bmpCard[s][r] = get(name);
			}
		}
		bmpBtn1 = get("btn1");
		bmpBtnCut = get("btn_cut");
		bmpBtnDeal = get("btn_deal");
		bmpBtnPass = get("btn_pass");
		bmpBtnKnock = get("btn_knock");
		bmpBtnMeld = get("btn_meld");
		bmpBtnLayoff = get("btn_lay_off");
		bmpBtnOK = get("btn_ok");
		bmpBtnCancel = get("btn_cancel");
		bmpBtnNewgame = get("btn_newgame");
		bmpBtnOptions = get("btn_options");
		bmpBtnQuit = get("btn_quit");
		bmpMsg11 = get("msg1_1");
		bmpMsg12 = get("msg1_2");
		bmpMsg13 = get("msg1_3");
		bmpMsg21 = get("msg2_1");
		bmpMsg22 = get("msg2_2");
		bmpMsg23 = get("msg2_3");
		bmpMsg31 = get("msg3_1");
		bmpMsg32 = get("msg3_2");
		bmpMsg33 = get("msg3_3");
		bmpMsgIPass = get("msg_i_pass");
		for (int i = 0; i < bmpScoreNum.length; i++) {
			bmpScoreNum[i] = get("score_num" + i);
		}
		// ランク 1〜13 で引く（0 は使わない）
		bmpScoreRank[0] = bmpScoreNum[0];
		for (int r = 1; r < bmpScoreRank.length; r++) {
			bmpScoreRank[r] = get("score_" + RANK[r - 1]);
		}
		bmpScoreDealer = get("score_dealer");
		bmpScoreSpade = get("score_spade");
		bmpScoreHeart = get("score_heart");
		bmpScoreDiamond = get("score_diamond");
		bmpScoreClub = get("score_club");
	}

	BasicBitmap get(String name) {
		Resources res = main.context.getResources();
		int id = res.getIdentifier(prefix + name, "drawable", main.context.getPackageName());
		return new BasicBitmap(res, id, main.getRatioX(), main.getRatioY());
	}
}
