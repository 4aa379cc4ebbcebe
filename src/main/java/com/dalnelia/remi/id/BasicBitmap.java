package com.dalnelia.remi.id;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 読み込んだ画像（表示倍率に合わせて拡大縮小したもの）
 */
public class BasicBitmap {
	Bitmap bmp;
	int baseWidth, baseHeight;//元サイズ
	int width, height;//表示サイズ

	public BasicBitmap(Resources res, int id, float ratioX, float ratioY) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap src = BitmapFactory.decodeResource(res, id, options);
		baseWidth = src.getWidth();
		baseHeight = src.getHeight();
		width = Math.max(1, Math.round(baseWidth * ratioX));
		height = Math.max(1, Math.round(baseHeight * ratioY));
		if (width == baseWidth && height == baseHeight) {
			bmp = src;
		} else {
			bmp = Bitmap.createScaledBitmap(src, width, height, true);
		}
	}
}
