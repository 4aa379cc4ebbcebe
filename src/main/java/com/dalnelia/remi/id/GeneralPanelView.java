package com.dalnelia.remi.id;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * パネル画面の基本クラス
 * ゲームループ（スレッド）、アニメーション、描画の枠組み。
 * state: 0 待機、4 アニメーション中、5 相手の番、6 自分の番、10 通信の初期化中
 */
public abstract class GeneralPanelView implements Runnable {

	static final long FRAME_TIME = 30;//１フレームの時間（ミリ秒）
	static final float INTERVAL_TYPE_C = 0.3f;//順番に移動するときの遅れ

	Main main;
	Handler handler;

	int state;
	int nextState;
	boolean animationFlg;
	AnimationManager anmManager = new AnimationManager();

	DrawBitmap bmpCard0;//カードの台紙
	DrawBitmap bmpCard1;//カードの裏
	DrawBitmap[][] bmpCard = new DrawBitmap[4][13];//カードの表

	Motion mMove = new Motion();
	Motion mFlip = new Motion();
	Motion mFlipAndMove = new Motion();
	MotionList mMoveAll = new MotionList();
	MotionList mMoveAllTypeB = new MotionList();
	MotionList mMoveAllTypeC = new MotionList();
	MotionList mFlipAll = new MotionList();

	MotionLayout mMoveLayout = new MotionLayout();
	MotionLayout mFlipLayout = new MotionLayout();
	MotionLayoutList mMoveAllLayout = new MotionLayoutList();
	MotionLayoutList mFlipAllLayout = new MotionLayoutList();

	Thread thread;
	volatile boolean running;
	int lastState;
	long thinkTime;//相手の番で次に動く時刻
	long animationStart;
	long waitStart;
	long waitTime;

	public GeneralPanelView(Main m) {
		main = m;
		handler = new Handler(Looper.getMainLooper());
	}

	abstract void initComponent();

	abstract void initNewgame();

	abstract void process();

	abstract void aiturn();

	abstract void myturn();

	abstract boolean clickEvent(int ex, int ey);

	abstract void setTitleBar();

	abstract void drawLayout(Canvas g);

	abstract void doBluetooth();

	abstract void doBluetoothInit();

	abstract void doBluetoothError();

	/**
	 * 画像を読み込み直した後の初期化
	 */
	void initBitmap() {
		BitmapManager bm = main.bmpManager;
		bmpCard0 = new DrawBitmap(bm.bmpCard0);
		bmpCard1 = new DrawBitmap(bm.bmpCard1);
		for (int s = 0; s < 4; s++) {
			for (int r = 0; r < 13; r++) {
				bmpCard[s][r] = new DrawBitmap(bm.bmpCard[s][r]);
			}
		}
		initComponent();
	}

	/**
	 * ゲームループを開始
	 */
	void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * ゲームループを停止
	 */
	void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
			try {
				thread.join(1000);
			} catch (InterruptedException e) {
			}
			thread = null;
		}
	}

	public void run() {
		while (running) {
			synchronized (main) {
				step(System.nanoTime() / 1000000);
			}
			try {
				Thread.sleep(FRAME_TIME);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * １フレームの処理
	 */
	void step(long now) {
		if (state != lastState) {
			lastState = state;
			thinkTime = now + getThinkTime();
		}
		if (state == 4) {
			boolean done = updateMotion(now);
			drawView();
			if (done) {
				// 終了処理が次のアニメーションを始めなければ、nextState（-1 は選択済み）へ
				process();
				if (!anmManager.isRunning()) {
					animationFlg = false;
					if (nextState != -1) {
						state = nextState;
					}
					drawView();
				}
			}
		} else if (state == 5) {
			if (now >= thinkTime) {
				aiturn();
			}
		} else if (state == 6) {
			myturn();
		} else if (state == 10) {
			doBluetoothInit();
		}
	}

	/**
	 * 実行中のアニメーションを最後まで進める（保存の前）
	 */
	void finishAnimation() {
		for (int i = 0; i < 100 && state == 4; i++) {
			step(Long.MAX_VALUE / 4);
		}
		lastState = -1;
	}

	/**
	 * 新しいゲーム
	 */
	void newgame() {
		initAnimation();
		main.closeNet();
		initNewgame();
		if (checkNet()) {
			// 通信対戦は接続してから始める
			state = 0;
			drawView();
			main.context.startNetGame();
			return;
		}
		state = getThinkState();
		drawView();
	}

	/**
	 * 描画
	 */
	void drawView() {
		synchronized (main.getHolder()) {
			if (main.frame == null || bmpCard0 == null) {
				return;
			}
			Canvas g = new Canvas(main.frame);
			g.drawColor(main.getTableColor());
			drawLayout(g);
			drawMotion(g);
			main.drawButtons(g);
			Canvas c = main.getHolder().lockCanvas();
			if (c != null) {
				c.drawBitmap(main.frame, 0, 0, null);
				main.getHolder().unlockCanvasAndPost(c);
			}
		}
	}

	/**
	 * レイアウトの配列にない動くカードを描画
	 */
	void drawMotion(Canvas g) {
		if (state != 4) {
			return;
		}
		switch (anmManager.getType()) {
		case 2:
			if (mFlip.type != 2) {
				drawMotionCard(g, mFlipLayout);
			}
			break;
		case 3:
			if (mFlipAll.type != 2) {
				drawMotionCard(g, mFlipAllLayout);
			}
			break;
		case 5:
			if (mMove.type != 2) {
				drawMotionCard(g, mMoveLayout);
			}
			break;
		case 6:
			if (mMoveAll.type != 2) {
				drawMotionCard(g, mMoveAllLayout);
			}
			break;
		case 7:
			if (mMoveAllTypeB.type != 2) {
				drawMotionCard(g, mMoveAllLayout);
			}
			break;
		case 8:
			if (mMoveAllTypeC.type != 2) {
				drawMotionCard(g, mMoveAllLayout);
			}
			break;
		case 10:
			drawMotionCard(g, mFlipLayout);
			break;
		}
	}

	void drawMotionCard(Canvas g, MotionLayout l) {
		drawMotionCard(g, l.card, l.posX, l.posY, l.rate, l.reverse);
	}

	void drawMotionCard(Canvas g, MotionLayoutList l) {
		if (l.card == null) {
			return;
		}
		for (int i = 0; i < l.card.length && l.card[i] != null; i++) {
			drawMotionCard(g, l.card[i], l.posX[i], l.posY[i], l.rate, l.reverse);
		}
	}

	void drawMotionCard(Canvas g, Card c, int x, int y, float rate, boolean rev) {
		if (c == null) {
			return;
		}
		if (rev) {
			main.drawBitmapResizeWithoutRatio(g, bmpCard1, x, y, rate, 1);
		} else {
			main.drawBitmapResizeWithoutRatio(g, bmpCard0, x, y, rate, 1);
			main.drawBitmapResizeWithoutRatio(g, bmpCard[c.getSuit() - 1][c.getRank() - 1], x, y, rate, 1);
		}
	}

	/**
	 * 動きを進める
	 * @return 動きが終わった場合 true
	 */
	boolean updateMotion(long now) {
		long time = getMotionTime();
		float t = (time <= 0) ? Float.MAX_VALUE : (float) (now - animationStart) / time;
		float p = Math.min(1, t);
		int w = bmpCard0.getWidth();
		switch (anmManager.getType()) {
		case 2:
			mFlip.update(p, mFlipLayout, w);
			return p >= 1;
		case 3:
			return mFlipAll.update(t, mFlipAllLayout, w, main.soundManager);
		case 4:
			return now - waitStart >= waitTime;
		case 5:
			mMove.update(p, mMoveLayout, w);
			return p >= 1;
		case 6:
			return mMoveAll.update(t, mMoveAllLayout, w, main.soundManager);
		case 7:
			return mMoveAllTypeB.update(t, mMoveAllLayout, w, main.soundManager);
		case 8:
			return mMoveAllTypeC.update(t, mMoveAllLayout, w, main.soundManager);
		case 10:
			mFlipAndMove.update(p, mFlipLayout, w);
			return p >= 1;
		}
		return true;
	}

	/**
	 * アニメーション開始
	 */
	void startAnimation() {
		animationFlg = true;
		state = 4;
		animationStart = System.nanoTime() / 1000000;
	}

	/**
	 * 待ちを開始
	 */
	void animationWait() {
		waitStart = System.nanoTime() / 1000000;
	}

	/**
	 * アニメーションを初期化（実行中のものは止める）
	 */
	void initAnimation() {
		anmManager.init(0, 0);
		anmManager.stop();
		animationFlg = false;
		nextState = -1;
		initMotionLayout();
	}

	void initMotionLayout() {
		mMoveLayout.card = null;
		mFlipLayout.card = null;
		mMoveAllLayout.card = null;
		mFlipAllLayout.card = null;
	}

	/**
	 * 手番から状態を取得
	 */
	int getThinkState() {
		return (main.engine.getTurn() == GameEngine.PLAYER1) ? 6 : 5;
	}

	/**
	 * カード１枚の移動時間（アニメーションの設定による）
	 */
	long getMotionTime() {
		switch (main.settings.getAnimation()) {
		case GameSettings.ANIMATION_SLOW:
			return 600;
		case GameSettings.ANIMATION_MEDIUM:
			return 350;
		case GameSettings.ANIMATION_FAST:
			return 150;
		}
		return 0;
	}

	/**
	 * 相手が動くまでの時間
	 */
	long getThinkTime() {
		return 100 + getMotionTime() * 2;
	}

	void setMotionWait(long time, boolean start) {
		waitTime = time;
		if (start) {
			animationWait();
		}
	}

	void setMotionMove(Card card, DrawBitmap from, DrawBitmap to) {
		setMotionMove(card, from, to, 0);
	}

	void setMotionMove(Card card, DrawBitmap from, DrawBitmap to, int type) {
		mMove.set(card, from, to, type, false);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] from, DrawBitmap[] to) {
		setMotionMoveAll(card, from, to, 0);
	}

	void setMotionMoveAll(Card[] card, DrawBitmap[] from, DrawBitmap[] to, int type) {
		mMoveAll.set(card, from, to, type, false, 0, false);
	}

	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] from, DrawBitmap[] to, int type) {
		setMotionMoveAllTypeC(card, from, to, type, false);
	}

	/**
	 * 複数のカードを順番に移動
	 * @param sound カードが動き出すごとに効果音
	 */
	void setMotionMoveAllTypeC(Card[] card, DrawBitmap[] from, DrawBitmap[] to, int type, boolean sound) {
		mMoveAllTypeC.set(card, from, to, type, false, INTERVAL_TYPE_C, sound);
	}

	void setMotionFlip(Card card, DrawBitmap bmp) {
		mFlip.set(card, bmp, bmp, 0, true);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] bmp) {
		setMotionFlipAll(card, bmp, 0);
	}

	void setMotionFlipAll(Card[] card, DrawBitmap[] bmp, int type) {
		mFlipAll.set(card, bmp, bmp, type, true, 0, false);
	}

	void setMotionFlipAndMove(Card card, DrawBitmap from, DrawBitmap to) {
		mFlipAndMove.set(card, from, to, 0, true);
	}

	/**
	 * 通信対戦か
	 */
	boolean checkNet() {
		return main.settings.getOpponent() != GameSettings.OPPONENT_AI;
	}

	/**
	 * 接続中か
	 */
	boolean checkNetConnection() {
		return main.net != null && main.net.isConnected();
	}

	/**
	 * 通信エラー：接続を閉じて待機状態に戻る
	 */
	void errorNet() {
		NetConnection net = main.net;
		if (net != null) {
			main.closeNet();
			showToast(net.lostId);
		}
		anmManager.stop();
		animationFlg = false;
		nextState = -1;
		state = 0;
		doBluetoothError();
	}

	void showToast(final int id) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(main.context, id, Toast.LENGTH_LONG).show();
			}
		});
	}
}
