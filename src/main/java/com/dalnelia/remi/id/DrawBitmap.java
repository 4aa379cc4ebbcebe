package com.dalnelia.remi.id;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

// 画像描画クラス
public class DrawBitmap {
	Bitmap bmp;
	//サイズ
	int baseWidth, baseHeight;//元サイズ
	int width, height;//サイズ
	int clickWidth, clickHeight;//クリックサイズ
	//座標
	int startX, startY;//開始座標
	int posX, posY;//位置

	/** コンストラクタ */
	public DrawBitmap() {
	}
	/** コンストラクタ
	 * @param base 元Bitmap
	 */
	public DrawBitmap(BasicBitmap base) {
		this(base, null);
	}
	/** コンストラクタ
	 * @param base 元Bitmap
	 * @param select 選択Bitmap
	 */
	public DrawBitmap(BasicBitmap base, BasicBitmap select) {
		// The click area starts equal to the drawn size. The select argument is not read.
		bmp = base.bmp;
		baseWidth = base.baseWidth;
		baseHeight = base.baseHeight;
		width = base.width;
		height = base.height;
		clickWidth = width;
		clickHeight = height;
		startX = 0;
		startY = 0;
		posX = 0;
		posY = 0;
	}
	/** Bitmapを取得
	 * @return Bitmap
	 */
	public Bitmap getBitmap() {
		return bmp;
	}
	/** ベース幅を取得
	 * @return ベース幅（ピクセル）
	 */
	public int getBaseWidth() {
		return baseWidth;
	}
	/** ベース高さを取得
	 * @return ベース高さ（ピクセル）
	 */	
	public int getBaseHeight() {
		return baseHeight;
	}
	/** 幅を取得
	 * @return 幅（ピクセル）
	 */
	public int getWidth() {
		return width;
	}
	/** 高さを取得
	 * @return 高さ（ピクセル）
	 */	
	public int getHeight() {
		return height;
	}
	/** 幅を設定
	 * @param val 幅（ピクセル）
	 */
	public void setWidth(int val) {
		// Changing width or height does not change clickWidth or clickHeight. Call setClickArea as
		// well if the hit area should follow.
		width = val;
	}
	/** 高さを設定
	 * @param val 高さ（ピクセル）
	 */
	public void setHeight(int val) {
		height = val;
	}	
	/** X開始座標を取得
	 * @return X座標（ピクセル）
	 */
	public int getStartX() {
		return startX;
	}
	/** Y開始座標を取得
	 * @return Y座標（ピクセル）
	 */	
	public int getStartY() {
		return startY;
	}
	/** 位置X座標を設定
	 * @param val X座標（ピクセル）
	 */
	public void setPosX(int val) {
		posX = val;
	}
	/** 位置Y座標を設定
	 * @param val Y座標（ピクセル）
	 */	
	public void setPosY(int val) {
		posY = val;
	}	
	/** 位置X座標を取得
	 * @return X座標（ピクセル）
	 */
	public int getPosX() {
		return posX;
	}
	/** 位置Y座標を取得
	 * @return Y座標（ピクセル）
	 */	
	public int getPosY() {
		return posY;
	}
	/** 位置座標を設定
	 * @param sx 開始X座標
	 * @param sy 開始Y座標
	 * @param px 位置X座標
	 * @param py 位置Y座標
	 */
	public void setPosition(int sx, int sy, int px, int py) {
		startX = sx;
		startY = sy;
		posX = px;
		posY = py;
	}
	/** クリックエリアを設定する
	 * @param width クリック領域の幅
	 * @param height クリック領域の高さ
	 */
	public void setClickArea(int width, int height) {
		this.clickWidth = width;
		this.clickHeight = height;
	}
	/** 描画
	 * @param canvas キャンバス
	 */
	public void drawBitmap(Canvas canvas) {
		// The screen position is always posX + startX and posY + startY. The same sum is used by
		// the resize draws and by containsPos.
		canvas.drawBitmap(bmp, posX + startX, posY + startY, null);
	}
	/** 描画（リサイズ）
	 * @param canvas キャンバス
	 * @param rw 比率X座標
	 * @param rh 比率Y座標
	 */
	public void drawBitmapResize(Canvas canvas, float rw, float rh) {
		int w, h, w2, h2;//サイズ
		int x, y;//位置
		Rect src, dst;
		
		//サイズ
		w = bmp.getWidth();
		h = bmp.getHeight();
		// The scale is applied to the bitmap's own pixel size, not the width field, and truncated.
		// For example, w = 100 and rw = 0.75 give w2 = 75.
		w2 = (int) ((float) w * rw);
		h2 = (int) ((float) h * rh);
		//位置
		x = posX + startX;
		y = posY + startY;
		//描画
		src = new Rect(0, 0, w, h);
		dst = new Rect(x, y, x + w2,  y + h2);
		canvas.drawBitmap(bmp, src, dst, null);
	}
	/** 描画（逆からリサイズ）
	 * @param canvas キャンバス
	 * @param rw 比率X座標
	 * @param rh 比率Y座標
	 */
	public void drawBitmapResizeReverse(Canvas canvas, float rw, float rh) {
		int w, h, w2, h2;//サイズ
		int x, y, dx, dy;//位置
		Rect src, dst;
		
		//サイズ
		w = bmp.getWidth();
		h = bmp.getHeight();
		w2 = (int) ((float) w * rw);
		h2 = (int) ((float) h * rh);
		//位置
		x = posX + startX;
		y = posY + startY;
		// This keeps the bottom-right corner fixed. With w = 100 and w2 = 75, dx = 25, so the
		// image spans x+25 to x+100 and shrinks toward the right edge.
		dx = w - w2;
		dy = h - h2;
		//描画
		src = new Rect(0, 0, w, h);
		dst = new Rect(x + dx, y + dy, (x + dx) + w2,  (y + dy) + h2);
		canvas.drawBitmap(bmp, src, dst, null);
	}
	/** クリックタッチ判定
	 * @param x X座標
	 * @param y Y座標
	 * @return true = 成功、false = 失敗
	 */
	public boolean containsPos(int x, int y) {
		// Both edges are inclusive, so a point exactly at x + clickWidth still hits. The test uses
		// the click size, not the drawn size.
		return (((posX + startX) <= x) && (((posX + startX) + clickWidth) >= x) && (posY + startY) <= y) && (((posY + startY) + clickHeight) >= y);
	}	
}
