/*
 * Captures PanelView's touch selection, animation, drag and message state so a saved game reopens
 * in the same screen state. Most fields are copied directly between the view and this object. The
 * message bitmap arrays and message widths are turned into small integer codes on save and mapped
 * back to the loading view's own objects on load. After restoring, loadData calls
 * showMessageThread if a message was showing and always resets the title bar.
 */
package com.dalnelia.remi.id;

import java.io.Serializable;

class GameSavePanel implements Serializable {
	private static final long serialVersionUID = 1L;
	//タッチ選択・ドラッグ状態
	Card takenCard = null;//取り上げたカード
	/**
	 * The view's arrays are assigned by reference, not copied, in both saveData and loadData.
	 */
	boolean[] selectedHand1 = new boolean[GameEngine.CARD_HAND_COUNT];//選択された手札(PLAYER)
	Card selectedCard1 = null;
	int selectedIndex1;
	Card selectedCard2 = null;
	int selectedIndex2;
	Card[] selectedBackup = new Card[GameEngine.CARD_HAND_COUNT];//配置バックアップ
	int selectedMeldIndex;//メンドインデックス
	//動画状態
	int motionSeq;
	int motionNextState;
	int motionDraw;
	Card motionCard;
	int motionIndexFrom, motionIndexTo;
	int[] motionMeld;
	int[] motionLayoff;
	int motionLayoffCount;
	boolean motionMsgInit;
	boolean motionMsgChangeTurn;
	/**
	 * Encoded forms of bmpDrawMsg1 and bmpDrawMsg2: 1 for bmpMsgIPass and 0 for null or any other
	 * bitmap.
	 */
	int[] valueDrawMsg1, valueDrawMsg2;
	/**
	 * Encoded widths: 1 for small, 2 for medium, 3 for large and 0 for a width matching none of
	 * them.
	 */
	int drawMsgWidth1, drawMsgWidth2;
	int drawMsgType1, drawMsgType2;
	//カードドラッグ状態
	Card dragCard;//動かすカードデータ
	/**
	 * ドラッグ時のタッチした相対座標
	 */
	int dragDiffX, dragDiffY;
	/**
	 * 取り下げ時の相対座標
	 */
	int dragMoveDiffX, dragMoveDiffY;
	boolean dragNoDrawView;
	int dragCardIndex;
	//メッセージ表示状態
	boolean isShowMessage;//メッセージ表示中
	//コンストラクタ
	public GameSavePanel() {
	}
	//セーブデータを生成
	public void saveData(PanelView view) {
		//タッチ選択・ドラッグ状態
		takenCard = view.takenCard;
		selectedHand1 = view.selectedHand1;
		selectedCard1 = view.selectedCard1;
		selectedIndex1 = view.selectedIndex1;
		selectedCard2 = view.selectedCard2;
		selectedIndex2 = view.selectedIndex2;
		selectedBackup = view.selectedBackup;
		selectedMeldIndex = view.selectedMeldIndex;
		//動画状態
		motionSeq = view.motionSeq;
		motionNextState = view.motionNextState;
		motionDraw = view.motionDraw;
		motionCard = view.motionCard;
		motionIndexFrom = view.motionIndexFrom;
		motionIndexTo = view.motionIndexTo;
		motionMeld = view.motionMeld;
		motionLayoff = view.motionLayoff;
		motionLayoffCount = view.motionLayoffCount;
		motionMsgInit = view.motionMsgInit;
		motionMsgChangeTurn = view.motionMsgChangeTurn;
		// DrawBitmap does not implement Serializable, so the arrays are stored as codes that are
		// resolved against the view on load.
		valueDrawMsg1 = encDrawBitmapMsg(view, view.bmpDrawMsg1);
		valueDrawMsg2 = encDrawBitmapMsg(view, view.bmpDrawMsg2);
		// For example, a width equal to view.posMsgWidthMedium is stored as 2, and on load it
		// becomes the loading view's posMsgWidthMedium.
		drawMsgWidth1 = getValueFromWidth(view, view.drawMsgWidth1);
		drawMsgWidth2 = getValueFromWidth(view, view.drawMsgWidth2);
		drawMsgType1 = view.drawMsgType1;
		drawMsgType2 = view.drawMsgType2;
		//カードドラッグ状態
		dragCard = view.dragCard;
		dragDiffX = view.dragDiffX;
		dragDiffY = view.dragDiffY;
		dragMoveDiffX = view.dragMoveDiffX;
		dragMoveDiffY = view.dragMoveDiffY;
		dragNoDrawView = view.dragNoDrawView;
		dragCardIndex = view.dragCardIndex;
		//メッセージ表示状態
		isShowMessage = view.isShowMessage;
	}
	//セーブデータをPanelViewへセット
	public void loadData(PanelView view) {
		//タッチ選択・ドラッグ状態
		view.takenCard = takenCard;
		view.selectedHand1 = selectedHand1;
		view.selectedCard1 = selectedCard1;
		view.selectedIndex1 = selectedIndex1;
		view.selectedCard2 = selectedCard2;
		view.selectedIndex2 = selectedIndex2;
		view.selectedBackup = selectedBackup;
		view.selectedMeldIndex = selectedMeldIndex;
		//動画状態
		view.motionSeq = motionSeq;
		view.motionNextState = motionNextState;
		view.motionDraw = motionDraw;
		view.motionCard = motionCard;
		view.motionIndexFrom = motionIndexFrom;
		view.motionIndexTo = motionIndexTo;
		view.motionMeld = motionMeld;
		view.motionLayoff = motionLayoff;
		view.motionLayoffCount = motionLayoffCount;
		view.motionMsgInit = motionMsgInit;
		view.motionMsgChangeTurn = motionMsgChangeTurn;
		view.bmpDrawMsg1 = decDrawBitmapMsg(view, valueDrawMsg1);
		view.bmpDrawMsg2 = decDrawBitmapMsg(view, valueDrawMsg2);
		view.drawMsgWidth1 = getWidthFromValue(view, drawMsgWidth1);
		view.drawMsgWidth2 = getWidthFromValue(view, drawMsgWidth2);
		view.drawMsgType1 = drawMsgType1;
		view.drawMsgType2 = drawMsgType2;
		//カードドラッグ状態
		view.dragCard = dragCard;
		view.dragDiffX = dragDiffX;
		view.dragDiffY = dragDiffY;
		view.dragMoveDiffX = dragMoveDiffX;
		view.dragMoveDiffY = dragMoveDiffY;
		view.dragNoDrawView = dragNoDrawView;
		view.dragCardIndex = dragCardIndex;
		//メッセージ表示状態
		view.isShowMessage = isShowMessage;
		// Only the flag is saved, so when it was set, showMessageThread is called again for the
		// restored view.
		if (view.isShowMessage) {
			view.showMessageThread();
		}
		view.setTitleBar();//タイトルをセット
	}
	//posMsgWidthXXXの長さから値に変換
	int getValueFromWidth(PanelView view, int width) {
		// Compared by value in order small, medium, large, so if two of the widths are equal the
		// first match decides the code.
		return (width == view.posMsgWidthSmall) ? 1 :
			(width == view.posMsgWidthMedium) ? 2 :
			(width == view.posMsgWidthLarge) ? 3 : 0;
	}
	//値からposMsgWidthXXXの長さに変換
	int getWidthFromValue(PanelView view, int value) {
		// Any value other than 1 or 2, including the 0 given for an unmatched width, maps to
		// posMsgWidthLarge.
		return (value == 1) ? view.posMsgWidthSmall :
			(value == 2) ? view.posMsgWidthMedium :
			(value == 3) ? view.posMsgWidthLarge : view.posMsgWidthLarge;
	}
	//DrawBitmap[]を整数配列にエンコード
	public static int[] encDrawBitmapMsg(PanelView view, DrawBitmap[] bmp) {
		int[] result;
		// A null array stays null, so a view with no message array restores to the same state.
		if (bmp == null) {
			result = null;
		} else {
			result = new int[bmp.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = getDrawBitmapMsgValue(view, bmp[i]);
			}
		}
		return result;
	}
	//整数配列からDrawBitmap[]にデコード
	public static DrawBitmap[] decDrawBitmapMsg(PanelView view, int[] value) {
		DrawBitmap[] result;
		if (value == null) {
			result = null;
		} else {
			result = new DrawBitmap[value.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = getDrawBitmapMsgBmp(view, value[i]);
			}
		}
		return result;
	}
	//DrawBitmapから整数値を取得
	public static int getDrawBitmapMsgValue(PanelView view, DrawBitmap bmp) {
		// Only reference identity with bmpMsgIPass is tested. Any other bitmap is stored as 0 and
		// loads back as null.
		return (bmp == null) ? 0 :
			(bmp == view.bmpMsgIPass) ? 1 : 0;
	}
	//DrawBitmapを整数値から取得
	public static DrawBitmap getDrawBitmapMsgBmp(PanelView view, int value) {
		// Codes other than 1 also decode to null.
		return (value == 0) ? null :
			(value == 1) ? view.bmpMsgIPass : null;
	}
}
