package com.dalnelia.remi.id;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * テーブル画面（レイアウト main のビュー main）
 * ゲームの各部品を持ち、タッチを受けて、描画の座標を変換する。
 */
public class Main extends SurfaceView implements SurfaceHolder.Callback {

	// 画像サイズ（size() 1〜4）ごとの基準の画面サイズ
	static final int[] BASE_WIDTH = {320, 480, 800, 1200};
	static final int[] BASE_HEIGHT = {350, 600, 985, 1505};
	static final int[] BUTTON_HEIGHT = {30, 45, 75, 110};

	GinRummy context;
	GameSettings settings;
	GameStats stats;
	GameEngine engine;
	BrainManager brain;
	PanelView vPanel;
	BitmapManager bmpManager;
	SoundManager soundManager;
	NetConnection net;
	NetConnector connector;//接続中（まだ NetConnection がない）

	Bitmap frame;//描画先（サーフェスへ転送する）
	int size = 1;
	float ratioX = 1;
	float ratioY = 1;
	boolean started;
	DrawBitmap[] buttons;//画面上のボタン（新しいゲーム、オプション、終了）

	public Main(Context c, AttributeSet attrs) {
		super(c, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * ゲームの部品を作成
	 */
	void init(GinRummy activity) {
		context = activity;
		settings = activity.settings;
		stats = new GameStats(activity);
		stats.load();
		engine = new GameEngine(this);
		brain = new BrainManager(this);
		brain.initLevel(settings.getAILevel());
		bmpManager = new BitmapManager(this);
		soundManager = new SoundManager(this);
		vPanel = new PanelView(this);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (context != null && w > 0 && h > 0) {
			initTable();
		}
	}

	/**
	 * 画面サイズと設定から画像を準備して描画（初回はゲームを開始）
	 */
	void initTable() {
		synchronized (this) {
			int w = getWidth();
			int h = getHeight();
			size = 1;
			for (int s = 4; s > 1; s--) {
				if (BASE_WIDTH[s - 1] <= w && getBaseHeight(s) <= h) {
					size = s;
					break;
				}
			}
			switch (settings.getZoom()) {
			case GameSettings.ZOOM_STRETCH:
				ratioX = (float) w / BASE_WIDTH[size - 1];
				ratioY = (float) h / getBaseHeight(size);
				break;
			case GameSettings.ZOOM_CUSTOM:
				ratioX = settings.getZoomWidth() / 100f;
				ratioY = settings.getZoomHeight() / 100f;
				break;
			default:
				ratioX = 1;
				ratioY = 1;
				break;
			}
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bmpManager.load();
			buttons = new DrawBitmap[] {new DrawBitmap(bmpManager.bmpBtnNewgame),
					new DrawBitmap(bmpManager.bmpBtnOptions), new DrawBitmap(bmpManager.bmpBtnQuit)};
			vPanel.initBitmap();
			if (!started) {
				started = true;
				context.startGame();
				vPanel.start();
			} else {
				vPanel.drawView();
			}
		}
	}

	/**
	 * 基準の画面の高さ（ボタン領域を含む）
	 */
	int getBaseHeight(int s) {
		int h = BASE_HEIGHT[s - 1];
		if (settings.getButtons() && settings.getButtonArea()) {
			h += getButtonHeight(s) + getButtonGap(s) * 2;
		}
		return h;
	}

	int getButtonHeight(int s) {
		return BUTTON_HEIGHT[s - 1];
	}

	int getButtonGap(int s) {
		return BASE_WIDTH[s - 1] / 64;
	}

	/**
	 * 画面上のボタンを描画（ボタン領域ありは表の下、なしは表の右側）
	 */
	void drawButtons(Canvas g) {
		if (!settings.getButtons()) {
			return;
		}
		int bw = buttons[0].getBaseWidth();
		int bh = buttons[0].getBaseHeight();
		int gap = getButtonGap(size);
		for (int i = 0; i < buttons.length; i++) {
			if (settings.getButtonArea()) {
				int x = (BASE_WIDTH[size - 1] - bw * 3) / 4;
				drawBitmap(g, buttons[i], x + i * (bw + x), BASE_HEIGHT[size - 1] + gap);
			} else {
				int y = (BASE_HEIGHT[size - 1] - bh * 3 - gap * 2) / 2;
				drawBitmap(g, buttons[i], BASE_WIDTH[size - 1] - bw - gap, y + i * (bh + gap));
			}
		}
	}

	/**
	 * 画面上のボタンの押下
	 * @return ボタンを押した場合 true
	 */
	boolean clickButtons(int x, int y) {
		if (!settings.getButtons()) {
			return false;
		}
		if (buttons[0].containsPos(x, y)) {
			context.menuNewgame();
		} else if (buttons[1].containsPos(x, y)) {
			context.menuOptions();
		} else if (buttons[2].containsPos(x, y)) {
			context.menuQuit();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (vPanel == null || frame == null) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		synchronized (this) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!clickButtons(x, y)) {
					vPanel.clickEvent(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				vPanel.touchEventMove(x, y);
				break;
			case MotionEvent.ACTION_UP:
				vPanel.touchEventUp(x, y);
				break;
			}
		}
		return true;
	}

	/**
	 * テーブルの色
	 */
	int getTableColor() {
		int bg = settings.getBackgroundColor();
		if (bg == GameSettings.BACKGROUND_CUSTOM) {
			return Color.rgb(settings.getBackgroundColorRed(), settings.getBackgroundColorGreen(),
					settings.getBackgroundColorBlue());
		}
		return Color.rgb(BackgroundColor.getRed(bg), BackgroundColor.getGreen(bg), BackgroundColor.getBlue(bg));
	}

	/**
	 * 接続を閉じる
	 */
	void closeNet() {
		if (connector != null) {
			connector.close();
			connector = null;
		}
		if (net != null) {
			net.close();
			net = null;
		}
	}

	int size() {
		return size;
	}

	float getRatioX() {
		return ratioX;
	}

	float getRatioY() {
		return ratioY;
	}

	void setPosition(DrawBitmap bmp, int x, int y) {
		bmp.setPosition(0, 0, (int) (x * ratioX), (int) (y * ratioY));
	}

	void setPositionWithoutRatio(DrawBitmap bmp, int x, int y) {
		bmp.setPosition(0, 0, x, y);
	}

	void drawBitmap(Canvas g, DrawBitmap bmp, int x, int y) {
		setPosition(bmp, x, y);
		bmp.drawBitmap(g);
	}

	void drawBitmapWithoutRatio(Canvas g, DrawBitmap bmp, int x, int y) {
		setPositionWithoutRatio(bmp, x, y);
		bmp.drawBitmap(g);
	}

	void drawBitmapResizeWithoutRatio(Canvas g, DrawBitmap bmp, int x, int y, float rw, float rh) {
		setPositionWithoutRatio(bmp, x, y);
		bmp.drawBitmapResize(g, rw, rh);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (vPanel != null) {
			vPanel.drawView();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (vPanel != null) {
			vPanel.drawView();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
