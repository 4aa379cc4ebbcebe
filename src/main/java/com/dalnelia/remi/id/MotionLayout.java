/*
 * Receives the per-frame result of Motion.update: card, position, horizontal scale and face.
 */
package com.dalnelia.remi.id;

/**
 * 動いているカード１枚の現在の描画位置
 */
public class MotionLayout {
	Card card;
	int posX, posY;
	float rate = 1;//横の縮小率（フリップ）
	boolean reverse;//裏面を描画
}
