/*
 * Receives the per-frame result of MotionList.update; rate and reverse are shared by all cards.
 */
package com.dalnelia.remi.id;

/**
 * 動いている複数カードの現在の描画位置
 */
public class MotionLayoutList {
	Card[] card;
	int[] posX, posY;
	float rate = 1;//横の縮小率（フリップ）
	boolean reverse;//裏面を描画
}
