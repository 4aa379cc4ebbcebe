package com.dalnelia.remi.id;

/**
 * アニメーションの種別管理
 * category: PanelView.AC_XXX（終了時の処理）
 * type: 0 なし、2 フリップ、3 複数フリップ、4 待ち、5 移動、6 複数移動、
 *       7/8 複数を順番に移動、10 フリップして移動
 */
public class AnimationManager {
	int category;
	int type;
	boolean running;

	public void init(int category, int type) {
		this.category = category;
		this.type = type;
		running = true;
	}

	public int getCategory() {
		return category;
	}

	public int getType() {
		return type;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
