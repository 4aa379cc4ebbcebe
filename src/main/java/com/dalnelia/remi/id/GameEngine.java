/*
 * Runs a two-player gin-rummy-style game: it builds and shuffles a 52-card deck into a CardLayout,
 * tracks dealer, turn, phase state, knocker and gin flags, and scores each hand and the whole game
 * from values read from main.settings. The recursive searchMeld finds the sets and same-suit runs
 * that leave the lowest unmelded total. Its result arrays feed the minimum scores, the knock
 * checks, layoff search and sorted hand display. Hand results go through setTotalScore, then
 * setFinalScore adds bonuses once checkGameEnd holds. String encoders and decoders carry knock,
 * meld and layoff data as card keys, and the decoders write into the positions of layout.hand2 and
 * the group-start indexes of layout.meld1.
 */
package com.dalnelia.remi.id;

import java.util.Random;

public class GameEngine {

	Main main;// メインクラスのインスタンス

	/**
	 * Created once in the constructor; initLayout and initRandom pass it fresh card arrays through
	 * setLayout, so other code can keep the reference returned by getCardLayout.
	 */
	CardLayout layout;// 配置・得点管理・移動動作管理処理のインスタンス
	Random rnd;// 乱数処理

	static final int CARD_COUNT = 52;// カード種類数
	static final int CARD_DEAL_COUNT = 10;// 各プレイヤーへの初回配布枚数
	static final int CARD_HAND_COUNT = 11;// 各プレイヤーの手札最大値
	static final int CARD_MELD_COUNT = 14;// 各プレイヤーが場に出した絵札と組札の最大値
	static final int CARD_SUIT_COUNT = 4;// スートの種類数（マーク）
	static final int CARD_SEQ_COUNT = 13;// 順序カードの種類数（1-13）
	/**
	 * Pair swaps made per shuffle; every SHUFFLE_COUNT2-th pass, starting with pass 0, also
	 * interleaves the deck, giving 60 interleaves in all.
	 */
	static final int SHUFFLE_COUNT1 = 60000;// ランダムカードシャッフル時の回数1
	static final int SHUFFLE_COUNT2 = 1000;// ランダムカードシャッフル時の回数2（ここで入れ替え処理）

	static final int TARGET_SCORE = 10;// 終了になる得点
	/**
	 * Used for knocker and for a tied checkWinPlayer result, meaning neither player.
	 */
	static final int NOPLAYER = 3;
	static final int PLAYER1 = 1;
	static final int PLAYER2 = 2;

	/**
	 * Phase codes are only stored and returned here through setState and getState; this class
	 * never branches on them.
	 */
	static final int STATE_NONE = 0;
	static final int STATE_CUT = 1;
	static final int STATE_DEAL = 2;
	static final int STATE_ELDER_FIRST = 3;
	static final int STATE_YOUNGER_FIRST = 4;
	static final int STATE_DRAW = 5;
	static final int STATE_DRAW_MOVE = 6;
	static final int STATE_DISCARD = 7;
	static final int STATE_DISCARD_MOVE = 8;
	static final int STATE_KNOCK = 9;
	static final int STATE_MELD = 10;
	static final int STATE_MELD_MOVE = 11;
	static final int STATE_MELD_SELECT = 12;
	static final int STATE_SHOW_SCORE = 13;
	static final int STATE_PLAY_END = 14;
	static final int STATE_GAME_END = 15;

	static final int STATE_CHANGE_CARD = 16;
	static final int STATE_MESSAGE = 17;

	int state;
	/**
	 * Holds PLAYER1 or PLAYER2; every getPlayer* and getOpponentMeld accessor picks hand1/meld1 or
	 * hand2/meld2 from this value.
	 */
	int turn;
	int firstCut;
	int dealer;// ディーラー 1:プレイヤー1 2:プレイヤー2
	Card firstUpcard;
	int knocker;// ノッカー 1:プレイヤー1 2:プレイヤー2
	boolean gin;
	boolean bigGin;

	int handScore1;// 点数（プレイヤー１）
	int handScore2;// 点数（プレイヤー２）
	int totalScore1;// 得点（プレイヤー１）
	int totalScore2;// 得点（プレイヤー２）
	int finalScore1;// ゲーム終了時スコア（プレイヤー１）
	int finalScore2;// ゲーム終了時スコア（プレイヤー２）

	int bonusScore1;// ゲーム終了時ボーナス（プレイヤー１）
	int bonusScore2;// ゲーム終了時ボーナス（プレイヤー２）
	int winCount1;// 勝利数（プレイヤー１）
	int winCount2;// 勝利数（プレイヤー２）

	/**
	 * initGame resets both to 1000, far above the largest knock limit of 10, so checkKnocking
	 * stays false until setMinScore1 or setMinScore2 has run.
	 */
	int minScore1;// 組み合わせを作った後の手札の最小得点（プレイヤー１）
	int minScore2;// 組み合わせを作った後の手札の最小得点（プレイヤー２）

	boolean initDeal;// 初回配布処理フラグ

	public GameEngine(Main main) {
		this.main = main;
		layout = new CardLayout();
		rnd = new Random();
	}

	// すべてのカードを山札の先頭から順番に配置
	public void initLayout() {
		// The cards stay in the fixed suit-then-rank order from initCardList; only initRandom
		// shuffles.
		Card[] list = new Card[CARD_COUNT];
		initCardList(list);// カードの表裏、マーク、順序を設定

		layout.setLayout(list);
	}

	// すべてのカードを山札からランダムに配置
	public void initRandom() {
		Card[] list = new Card[CARD_COUNT];
		initCardList(list);// カードの表裏、マーク、順序を設定
		shuffleCard(list);

		layout.setLayout(list);
	}

	// カードを裏面、マーク、順序を設定し配列に設定
	public void initCardList(Card[] list) {
		// Suit is the outer loop and rank the inner one, so keys run 1 to 52; suit 2 rank 3 sits
		// at index 15 with key 16, and that key is what every later lookup and string code matches
		// on.
		int index = 0;
		for (int suit = 1; suit <= CARD_SUIT_COUNT; suit++) {
			for (int rank = 1; rank <= CARD_SEQ_COUNT; rank++) {
				Card c = new Card();
				c.setKey(index + 1);
				c.setSuit(suit);
				c.setRank(rank);
				c.setReverse(true);

				list[index] = c;
				index++;
			}
		}
	}

	// カードのシャッフル処理
	public void shuffleCard(Card[] list) {
		// 入れ替え処理
		for (int i = 0; i < SHUFFLE_COUNT1; i++) {
			// Two independent picks can coincide; equal indexes are skipped because swapping a
			// slot with itself changes nothing.
			int x1 = rnd.nextInt(list.length);
			int x2 = rnd.nextInt(list.length);

			if (x1 != x2) {
				Card c = list[x1];
				list[x1] = list[x2];
				list[x2] = c;
			}

			// カードの位置を大きく変更する処理
			if (i % SHUFFLE_COUNT2 == 0) {
				// Interleave step for a 52-card deck: cards 0 to 25 go to even slots 0, 2, up to
				// 50 and cards 26 to 51 go to the odd slots, so the first and second halves end up
				// alternating.
				Card[] newList = new Card[list.length];
				int index = 0;
				for (int j = 0; j < newList.length; j += 2) {
					newList[j] = list[index];
					index++;
				}
				for (int j = 1; j < newList.length; j += 2) {
					newList[j] = list[index];
					index++;
				}

				for (int j = 0; j < list.length; j++) {
					list[j] = newList[j];
				}
			}
		}
	}

	// カードシャッフルボタン
	public void shuffle() {
		initRandom();
	}

	// 新ゲームボタン
	public void newgame() {

		// Resets the whole match: the cut, the deal flag, and every running total, bonus and win
		// count start over.
		firstCut = PLAYER1;// 初期カット
		initDeal = false;// 初回配布処理フラグ

		finalScore1 = 0;
		finalScore2 = 0;

		bonusScore1 = 0;
		bonusScore2 = 0;
		totalScore1 = 0;
		totalScore2 = 0;
		winCount1 = 0;
		winCount2 = 0;

		// The deck is laid out unshuffled; initDealer must run before initGame because it sets the
		// turn from the dealer setting and match stats.
		initLayout();// すべてのカードを山札の先頭から順番に配置
		initDealer();
		initGame();
	}

	// 初回配布と再配布後の初期化処理
	public void initGame() {
		// Clears only per-hand data; totals and win counts survive, so this runs between hands as
		// well as at match start.
		state = STATE_NONE;
		firstUpcard = null;
		gin = false;
		bigGin = false;
		knocker = NOPLAYER;

		handScore1 = 0;
		handScore2 = 0;
		minScore1 = 1000;
		minScore2 = 1000;
	}

	// 配置・得点管理・移動動作管理処理
	public CardLayout getCardLayout() {

		return layout;
	}

	// 初期カットを取得
	public int getFirstCut() {
		return firstCut;
	}

	// 初期カットを設定（手番も同じプレイヤーにする）
	public void setFirstCut(int val) {
		firstCut = val;
		// Setting the cut also hands the turn to that player, replacing the dealer-based turn set
		// by initTurn.
		turn = firstCut;
	}

	// 初回配布処理フラグ
	public boolean isInitDeal() {
		return initDeal;
	}

	// 初回配布処理フラグ
	public void setInitDeal(boolean val) {
		initDeal = val;
	}

	// ディーラーの初期化処理
	public void initDealer() {
		// Picks the first dealer from a setting; every branch ends in initTurn, so the dealer also
		// takes the first turn.
		switch (main.settings.getBtFirstDealer()) {
		case GameSettings.FIRST_DEALER_ALTERNATE:// 対戦数の偶奇でディーラーを決定
			int p = main.stats.getPlayerID(main.settings);
			// An even count of recorded games for this player ID makes player 1 the dealer, so the
			// dealer alternates from match to match, e.g. 4 games gives PLAYER1 and 5 gives
			// PLAYER2.
			if (main.stats.getTotal(p) % 2 == 0) {
				dealer = PLAYER1;
			} else {
				dealer = PLAYER2;
			}
			break;
		case GameSettings.FIRST_DEALER_PLAYER:// プレイヤー１が常時ディーラー
			dealer = PLAYER1;
			break;
		case GameSettings.FIRST_DEALER_AI:// プレイヤー２が常時ディーラー
			dealer = PLAYER2;
			break;
		// An unmatched setting leaves dealer as it was.
		default:
			break;
		}
		initTurn();
	}

	// ディーラーを取得
	public int getDealer() {
		return dealer;
	}

	// ディーラーを設定
	public void setDealer(int val) {
		dealer = val;
		initTurn();
	}

	// ディーラーの交代処理
	public void changeDealer() {
		// Any dealer value other than PLAYER1 turns into PLAYER1, and the turn follows the new
		// dealer.
		if (dealer == PLAYER1) {
			dealer = PLAYER2;
		} else {
			dealer = PLAYER1;
		}
		initTurn();
	}

	// 開始プレイヤーの初期化処理
	public void initTurn() {
		turn = dealer;
	}

	// 手番のプレイヤーを取得
	public int getTurn() {
		return turn;
	}

	// 手番のプレイヤーを設定
	public void setTurn(int player) {
		turn = player;
	}

	// プレイヤーの交代処理
	public void changeTurn() {
		// Any value other than PLAYER1, NOPLAYER included, becomes PLAYER1.
		if (turn == PLAYER1) {
			turn = PLAYER2;
		} else {
			turn = PLAYER1;
		}
	}

	// 現在のフェーズの状態を取得
	public int getState() {
		return state;
	}

	// 現在のフェーズの状態を設定
	public void setState(int val) {
		state = val;
	}

	// 最初に捨てたカード
	public Card getFirstUpcard() {
		return firstUpcard;
	}

	// 最初に捨てたカードの変更
	public void setFirstUpcard(Card card) {
		firstUpcard = card;
	}

	// ジンかどうか
	public boolean isGin() {
		return gin;
	}

	// ジンかどうかを設定
	public void setGin(boolean val) {
		gin = val;
	}

	// ビッグジンかどうか
	public boolean isBigGin() {
		return bigGin;
	}

	// ビッグジンかどうかを設定
	public void setBigGin(boolean val) {
		bigGin = val;
	}

	// ノッキングの場合、ノッカーを取得
	public int getKnocker() {
		return knocker;
	}

	// ノッキングの場合、ノッカーを設定
	public void setKnocker(int val) {
		knocker = val;
	}

	// ノッキングが可能な最大得点を取得
	public int getTargetScore() {
		// The knock limit is 10 unless the Oklahoma option is on; then it follows the first
		// upcard: a 7 gives 7, ranks 10 to 13 give 10, and an Ace or no upcard yet gives 0.
		int rank;
		if (!main.settings.getBtOklahoma()) {
			rank = 10;
		} else {
			if (firstUpcard == null) {
				rank = 0;
			} else {
				rank = firstUpcard.getRank();
				if (rank == 1) {
					rank = 0;//エースの場合はノッキング不可のため０を返す。
				} else if (rank >= 10) {
					rank = 10;
				}
			}
		}
		return rank;
	}

	// 各プレイヤーの勝ち数を取得
	public int getWinCount1() {
		return winCount1;
	}

	public int getWinCount2() {
		return winCount2;
	}

	// 最終スコア
	public int getFinalScore1() {
		return finalScore1;
	}

	public int getFinalScore2() {
		return finalScore2;
	}

	// ボーナス得点
	public int getBonusScore1() {
		return bonusScore1;
	}

	public int getBonusScore2() {
		return bonusScore2;
	}

	// 得点
	public int getTotalScore1() {
		return totalScore1;
	}

	public int getTotalScore2() {
		return totalScore2;
	}

	// 手札の点数
	public int getHandScore1() {
		return handScore1;
	}

	public int getHandScore2() {
		return handScore2;
	}

	// 最終スコアの設定（ゲーム終了時に設定）
	public void setFinalScore() {

		// Called once at match end; it adds bonuses into the running totals, so a second call
		// would add them again.
		int boxBonus = main.settings.getBtBoxBonus();
		int gameBonus = main.settings.getBtGameBonus();

		//ゲームボーナス
		if (totalScore1 > totalScore2) {// 点数が多いプレーヤーにゲームボーナスが付きます
			// Equal totals give neither player the game bonus.
			bonusScore1 += gameBonus;
		} else if (totalScore1 < totalScore2) {
			bonusScore2 += gameBonus;
		}

		//ボックスボーナス
		bonusScore1 += winCount1 * boxBonus;// 勝利数倍のスコアを取得できます
		bonusScore2 += winCount2 * boxBonus;

		//シャットアウトボーナス
		if (winCount1 == 0) {
			// A player who won no hand shuts out; the rival's bonus passed in already holds the
			// game and box bonuses added above.
			bonusScore2 += getShutoutBonus(totalScore2, bonusScore2);// 設定によって計算式が変わります
		}
		if (winCount2 == 0) {
			bonusScore1 += getShutoutBonus(totalScore1, bonusScore1);
		}

		//最終得点に足す
		totalScore1 += bonusScore1;
		totalScore2 += bonusScore2;

		//最終適正得点
		if (totalScore1 > totalScore2) {// 差し引きが出ます
			// Only the net difference is kept, e.g. totals 130 and 90 give 40 and 0; on equal
			// totals neither final score is written here.
			finalScore1 = totalScore1 - totalScore2;
			finalScore2 = 0;
		} else if (totalScore1 < totalScore2) {
			finalScore1 = 0;
			finalScore2 = totalScore2 - totalScore1;
		}

	}

	int getShutoutBonus(int totalScore, int bonusScore) {
		// Rule codes: DOUBLE returns total plus bonus so far, DOUBLE_EACH returns the total alone,
		// TARGET_SCORE returns the match target, and any other code gives 0.
		switch (main.settings.getBtShutoutBonus()) {
		case GameSettings.SHUTOUT_BONUS_DOUBLE:
			totalScore += bonusScore;
			break;
		case GameSettings.SHUTOUT_BONUS_DOUBLE_EACH:
			break;
		case GameSettings.SHUTOUT_BONUS_TARGET_SCORE:
			totalScore = main.settings.getBtTargetScore();
			break;
		default:
			totalScore = 0;
		}
		return totalScore;
	}

	// 得点の設定（ゲーム開始時に0で初期化）
	public void setTotalScore() {
		// Scores one finished hand from the raw card sums of layout.hand1 and layout.hand2,
		// credits the result to the knocker or the opponent, counts the win and adds it to the
		// totals.
		int ginBonus = main.settings.getBtGinBonus();// ジンボーナス
		int undercutBonus = main.settings.getBtUndercutBonus();//アンダーカットボーナス
		int bigGinBonus = main.settings.getBtBigGinBonus();// ビッグジンボーナス

		//ノッカーの手札と相手の手札に分ける
		int knockerHandScore = 0;
		int opponentHandScore = 0;
		// Any knocker value other than PLAYER1 or PLAYER2 leaves both sums at 0.
		if (knocker == PLAYER1) {
			knockerHandScore = getScore(layout.hand1);
			opponentHandScore = getScore(layout.hand2);
		} else if (knocker == PLAYER2) {
			knockerHandScore = getScore(layout.hand2);
			opponentHandScore = getScore(layout.hand1);
		}

		int knockerScore = 0;
		int opponentScore = 0;
		// Knocker wins when his sum is 0 or lower than the opponent's, e.g. 5 against 20 gives 15
		// plus any gin or big-gin bonus; a tie goes to the undercut branch.
		if (knockerHandScore == 0 || knockerHandScore < opponentHandScore) {// ハンド計算式
			knockerScore = opponentHandScore - knockerHandScore;
			if (gin) {
				knockerScore += ginBonus;// ボーナスが加わった点数になります
			}
			if (bigGin) {
				knockerScore += bigGinBonus;
			}
		} else {// アンダーカット計算式
			// Undercut: knocker 8, opponent 6 and an undercut bonus of 25 give the opponent 27 and
			// the knocker 0.
			opponentScore = knockerHandScore - opponentHandScore + undercutBonus;
		}

		// 最初の捨て札がスペードの場合は得点が倍
		if (main.settings.getBtOklahomaSpade()
				&& firstUpcard != null && firstUpcard.getSuit() == Card.SUIT_SPADE) {
			// With the spade option on and a spade as first upcard both figures double, so only
			// the side that scored gains.
			knockerScore *= 2;
			opponentScore *= 2;
		}

		//プレイヤー１がノッカーの場合とプレイヤー２がノッカーの場合で分ける
		if (knocker == PLAYER1) {
			// Any knocker other than PLAYER1, NOPLAYER included, takes the else branch, so
			// knockerScore is credited to player 2 there.
			handScore1 = knockerScore;
			handScore2 = opponentScore;
		} else {
			handScore1 = opponentScore;
			handScore2 = knockerScore;
		}

		//勝者の場合、勝ち数を追加
		if (handScore1 > handScore2) {
			// An equal hand score counts a win for neither player.
			winCount1++;
		} else if (handScore1 < handScore2) {
			winCount2++;
		}

		//得点の設定
		totalScore1 += handScore1;
		totalScore2 += handScore2;
	}

	// 手札の得点の計算
	public int getScore(Card[] card) {
		// Null slots are skipped; cards where isFaceCard() holds count 10 and the rest their rank,
		// so two face cards and a 4 give 24.
		int total = 0;
		for (int i = 0; i < card.length; i++) {
			if (card[i] == null) {
				continue;
			}
			if (card[i].isFaceCard()) {
				total += 10;
			} else {
				total += card[i].getRank();
			}
		}
		return total;
	}

	// 勝者の判定の設定
	public int checkWinPlayer() {
		// Compares only the net finals from setFinalScore, so it is meaningful after that call;
		// equal finals give NOPLAYER.
		return (finalScore1 > finalScore2) ? PLAYER1 : (finalScore1 < finalScore2) ? PLAYER2 : NOPLAYER;
	}

	// 終了判定処理
	public boolean checkGameEnd() {
		// The target comes from settings at each call, not from TARGET_SCORE.
		int targetScore = main.settings.getBtTargetScore();
		return (totalScore1 >= targetScore || totalScore2 >= targetScore);
	}

	// プレイヤーの手札配列の取得
	public Card[] getPlayerHand() {
		// This and the following hand and meld accessors all key off turn, so they change meaning
		// the moment changeTurn or setTurn runs.
		return (getTurn() == PLAYER1) ? layout.hand1 : layout.hand2;
	}

	// プレイヤーの手札の枚数を取得
	public int getPlayerCountHand() {
		return (getTurn() == PLAYER1) ? getCountCard(layout.hand1) : getCountCard(layout.hand2);
	}

	// オポーネントが場に出したカードの配列の取得
	public Card[] getOpponentMeld() {
		return (getTurn() == PLAYER1) ? layout.meld2 : layout.meld1;
	}

	// プレイヤーが場に出したカードの配列の取得
	public Card[] getPlayerMeld() {
		return (getTurn() == PLAYER1) ? layout.meld1 : layout.meld2;
	}

	// プレイヤーの場に出したカードの枚数を取得
	public int getPlayerCountMeld() {
		return (getTurn() == PLAYER1) ? getCountCard(layout.meld1) : getCountCard(layout.meld2);
	}

	// カードの枚数の取得
	public int getCountCard(Card[] card) {
		int count = 0;
		for (int i = 0; i < card.length; i++) {
			if (card[i] != null) {
				count++;
			}
		}
		return count;
	}

	// 組み合わせに含まれるカードの枚数の取得
	public int getCountMeld(int[] result) {
		// Counts only positive meld numbers, since 0 means unmelded and -1 marks the discarded
		// card.
		int count = 0;
		for (int i = 0; i < result.length; i++) {
			if (result[i] == 0 || result[i] == -1) {
				continue;
			}
			count++;
		}
		return count;
	}

	// ノック判定１
	public boolean checkKnocking() {
		// True only when the current player's stored minimum score is at most the knock limit and
		// nothing is in that player's meld area yet.
		return !(getPlayerMinScore() > getTargetScore()
				|| getPlayerCountMeld() != 0);
	}

	// ノック判定２（exceptCard以外の手札を１枚ずつ捨ててノック可能か判定）
	public boolean checkKnockingDiscardAll(Card exceptCard) {
		// Succeeds on the first non-null card whose discard leaves a low enough sum; exceptCard is
		// matched by key and never tried. An empty hand returns true, while a hand holding only
		// exceptCard returns false.
		if (getPlayerCountHand() != 0) {
			Card[] hand = getPlayerHand();
			for (int i = 0; i < hand.length; i++) {
				if (hand[i] == null) {
					continue;
				}
				if (exceptCard == null || exceptCard.getKey() != hand[i].getKey()) {
					if (checkKnockingDiscard(hand[i])) {
						return true;
					}
				}
			}
			return false;
		}
		return true;// 手札がない場合
	}

	// 指定カードを捨てた場合にノック可能か判定
	public boolean checkKnockingDiscard(Card card) {
		// Builds a packed copy of the hand without the card with this key and compares its raw
		// sum, melds not taken away, with the knock limit; e.g. a limit of 10 and leftover 3, 4
		// and 2 gives true.
		Card[] hand = getPlayerHand();
		Card[] check = new Card[getPlayerCountHand()];
		int index = 0;
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null) {
				continue;
			}
			if (hand[i].getKey() != card.getKey()) {
				check[index] = hand[i];
				index++;
			}
		}
		return getScore(check) <= getTargetScore();
	}

	// プレイヤー２のメルドにレイオフできる組み合わせの先頭位置を取得（不可の場合-1）
	public int checkLayoffHand1(Card card) {
		// Scans player 2's meld area, where null slots close each group, keeping each group's
		// lowest and highest card and its start index mNo. A group is judged only when a null
		// follows it. Returns that start index if the card extends a run or matches a set's rank,
		// else -1, and always -1 after gin.
		if (gin) {
			return -1;
		}

		int mIndex = -1;
		Card minCard = null;
		Card maxCard = null;
		int mNo = 0;
		boolean flg = false;
		Card[] meld = layout.meld2;
		Card[] layoff = layout.layoff2;
		int[] layoffIndex = layout.layoffIndex2;
		for (int i = 0; i < meld.length; i++) {
			if (meld[i] != null) {
				if (!flg) {
					minCard = meld[i];
					maxCard = meld[i];
					mNo = i;
					flg = true;
				}
				if (minCard.getRank() > meld[i].getRank()) {
					minCard = meld[i];
				}
				if (maxCard.getRank() < meld[i].getRank()) {
					maxCard = meld[i];
				}
			} else {

				//次の組み合わせのために初期化
				flg = false;

				//ランクが異なる組み合わせ（シーケンス）の場合
				if (minCard.getRank() != maxCard.getRank()) {
					// Cards already laid off on this run, found by matching layoffIndex2 to the
					// group start, widen its ends, e.g. run 4-5-6 plus a laid-off 7 accepts a 3 or
					// 8 of the run's suit.
					for (int j = 0; j < layoff.length; j++) {
						if (layoffIndex[j] == mNo) {

							//一番小さいランクのカードを取得
							if (minCard.getRank() > layoff[j].getRank()) {
								minCard = layoff[j];
							}

							//一番大きいランクのカードを取得
							if (maxCard.getRank() < layoff[j].getRank()) {
								maxCard = layoff[j];
							}
						}
					}

					int suit = minCard.getSuit();//組み合わせのスート
					int lowCard = minCard.getRank() - 1;//一番小さいランク－１
					int highCard = maxCard.getRank() + 1;//一番大きいランク＋１

					// A run match overwrites any earlier result, so the last run that fits wins.
					if (card.getSuit() == suit) {
						if (card.getRank() == lowCard || card.getRank() == highCard) {
							mIndex = mNo;
						}
					}
				} else if (minCard.getRank() == card.getRank()) {
					// A set match is kept only if no earlier group matched.
					if (mIndex == -1) {
						mIndex = mNo;
					}
				}
			}
		}
		return mIndex;
	}

	// レイオフシーケンス
	public int getNextLayoffSeq(int[] layoffIndex, int[] layoffSeq, int index) {
		// Returns one more than the highest sequence number already laid off on the group starting
		// at index, e.g. existing 1 and 2 give 3 and none gives 1; index -1 gives -1.
		if (index != -1) {
			int seq = 0;
			for (int i = 0; i < layoffIndex.length; i++) {
				if (layoffIndex[i] == index) {
					if (layoffSeq[i] > seq) {
						seq = layoffSeq[i];
					}
				}
			}
			return seq + 1;
		}
		return -1;
	}

	// 手番のプレイヤーのミニマムスコア
	public int getPlayerMinScore() {
		return (getTurn() == PLAYER1) ? minScore1 : minScore2;
	}

	// ミニマムスコアを取得
	public int getMinScore1() {
		return minScore1;
	}

	// ミニマムスコアを取得
	public int getMinScore2() {
		return minScore2;
	}

	// ミニマムスコアの設定（プレイヤー１）
	public void setMinScore1(Card exceptCard) {
		// The search tries a discard, so the stored minimum is the lowest unmelded sum after
		// throwing away one card other than exceptCard.
		int[] result = searchMeld(layout.hand1, true, exceptCard);
		minScore1 = searchMinScore(layout.hand1, result);
	}

	// ミニマムスコアの設定（プレイヤー２）
	public void setMinScore2(Card exceptCard) {
		int[] result = searchMeld(layout.hand2, true, exceptCard);
		minScore2 = searchMinScore(layout.hand2, result);
	}

	// 組み合わせに含まれないカードの得点を合計（searchMeldの返り値を使用）
	public int searchMinScore(Card[] card, int[] result) {
		// Counts only cards with result 0; melded cards (positive) and the discard mark (-1) add
		// nothing. result must be at least as long as card.
		int total = 0;
		for (int i = 0; i < card.length; i++) {
			if (card[i] == null) {
				continue;
			} else if (result[i] == 0) {
				if (card[i].isFaceCard()) {
					total += 10;
				} else {
					total += card[i].getRank();
				}
			}
		}
		return total;
	}

	// カードの組み合わせの検索（残りの得点が最小になる組み合わせ番号を返す）
	public int[] searchMeld(Card[] card, boolean flgDiscard, Card exceptCard) {

		// Result codes: 0 unmelded, -1 the trial discard, and n of 1 or more the meld found at
		// recursion depth n.
		boolean[] check = new boolean[card.length];
		int[] result = new int[card.length];
		int[] minResult = new int[card.length];
		// minResult starts all 0, so its starting score is the whole hand; candidates replace it
		// in place as the recursion finds lower scores, which is how all branches share one best
		// answer.
		initResult(minResult);

		if (flgDiscard) {
			// null以外のカードを１枚ずつ捨ててループし最小値を選択
			for (int i = 0; i < card.length; i++) {
				if (card[i] == null) {
					continue;
				}
				// exceptCardは捨てる対象から除く
				if (exceptCard == null || card[i].getKey() != exceptCard.getKey()) {
					// 配列コピー
					Card[] newcard = copyCard(card);

					// checkクリア
					initCheck(check);

					// resultクリア
					initResult(result);

					// 捨てたカードの印
					newcard[i] = null;
					// Each candidate discard gets a fresh check and result, so trials of different
					// discards do not mix.
					result[i] = -1;

					// 再帰処理呼び出し
					searchMeld(card, newcard, check, result, minResult, 1);
				}
			}
			// 返す値はミニマムの値
			return minResult;
		}

		// 配列コピー
		Card[] newcard = copyCard(card);

		// checkクリア
		initCheck(check);

		// resultクリア
		initResult(result);

		// 再帰処理呼び出し
		searchMeld(card, newcard, check, result, minResult, 1);

		return minResult;
	}

	//再帰呼び出し処理
	void searchMeld(Card[] card, Card[] newcard, boolean[] check, int[] result, int[] minResult, int depth) {

		// 最小値判定
		boolean minCheck = false;
		// Depth-first search: each set and then each run still free under check starts a branch
		// that marks those cards and recurses one level deeper. A branch that finds no further
		// meld is a leaf and is compared with minResult.
		int count = 0;

		// 同じランクの組み合わせ（セット）
		boolean[] check2 = copyCheck(check);
		// check2 collects melds already tried at this level, so each pass of getMeldSet returns a
		// different one, while the branch copy check3 marks only the parent's cards plus this one
		// meld.
		while (true) {
			boolean[] meld = getMeldSet(card, check2);
			if (meld == null) {
				break;
			}
			setCheck(check2, meld);

			// 次回コピー
			boolean[] check3 = copyCheck(check);
			// Copies keep sibling branches independent; recursion must never change this level's
			// check or result.
			setCheck(check3, meld);

			// 次回コピー
			int[] result2 = copyResult(result);
			setResult(result2, meld, depth);

			// 再帰呼び出し
			searchMeld(card, newcard, check3, result2, minResult, depth + 1);
			count++;
		}

		// Runs start again from this level's check, so a card tried in a set here can still be
		// tried in a run.
		check2 = copyCheck(check);
		// 同じスートの連続した組み合わせ（シーケンス）
		while (true) {
			boolean[] meld = getMeldSequence(card, check2);
			if (meld == null) {
				break;
			}
			setCheck(check2, meld);

			// 次回コピー
			boolean[] check3 = copyCheck(check);
			setCheck(check3, meld);

			// 次回コピー
			int[] result2 = copyResult(result);
			setResult(result2, meld, depth);

			// 再帰呼び出し
			searchMeld(card, newcard, check3, result2, minResult, depth + 1);
			count++;
		}

		int minScore1;
		int minScore2;

		// これ以上組み合わせがない場合に最小値と比較
		if (count == 0) {
			// 得点の計算
			minScore1 = searchMinScore(card, minResult);
			// Lower candidate score wins, e.g. a leaf leaving 12 replaces a best of 15.
			minScore2 = searchMinScore(card, result);

			// 得点比較
			if (minScore1 > minScore2) {
				minCheck = true;

			} else if (minScore1 == minScore2) {

				// On equal scores the leaf whose first unmelded card has the lower rank wins, and
				// on equal rank the one with the lower suit number; if either side has no such
				// card the best stays as it is.
				Card checkCard1 = getNonMeldHeadCard(card, minResult);// minResultで組み合わせにならなかった先頭の１枚
				Card checkCard2 = getNonMeldHeadCard(card, result);// resultで組み合わせにならなかった先頭の１枚

				// 得点が同じ場合は残ったカードのランク、スートの順で比較
				if (checkCard1 == null || checkCard2 == null) {
					return;
				}
				if (checkCard1.getRank() < checkCard2.getRank()) {
					minCheck = true;
				} else if (checkCard1.getRank() == checkCard2.getRank()) {
					if (checkCard1.getSuit() > checkCard2.getSuit()) {
						minCheck = true;
					}
				}
			}

			// 最小値の設定
			if (minCheck) {
				// Copied element by element because callers hold the minResult array itself.
				for (int i = 0; i < result.length; i++) {
					minResult[i] = result[i];
				}
			}
		}
	}

	// 組み合わせにならなかった（番号が０または-1の）先頭のカードを取得
	Card getNonMeldHeadCard(Card[] card, int[] meld) {
		// Returns the card at the first position coded 0 or -1, or null when every position is
		// melded.
		for (int i = 0; i < meld.length; i++) {
			if (meld[i] == 0 || meld[i] == -1) {
				return card[i];
			}
		}
		return null;
	}

	// 同じランクの組み合わせ（セット）の取得
	boolean[] getMeldSet(Card[] card, boolean[] check) {
		// Returns every free card of the first rank, in hand order, that has three or more free
		// cards, so four of a kind comes back as one set of four.
		boolean[] result = new boolean[card.length];
		for (int i = 0; i < card.length; i++) {

			// nullとチェック済みのカードを除外
			if (card[i] == null || check[i]) {
				continue;
			}

			int rank = card[i].getRank();
			// result is cleared and refilled on each call, so only the last counted rank is marked
			// when it is returned.
			if (getMeldSetValue(card, check, rank, result) >= 3) {
				// ３枚以上の組み合わせを返す
				return result;
			}
		}

		return null;
	}

	// 同じランクのカードの枚数を取得
	int getMeldSetValue(Card[] card, boolean[] check, int rank, boolean[] result) {
		int length = 0;
		for (int i = 0; i < card.length; i++) {
			result[i] = false;
			if (card[i] == null || check[i]) {
				continue;
			}
			if (card[i].getRank() == rank) {
				result[i] = true;
				length++;
			}
		}
		return length;
	}

	// 同じスートの連続した組み合わせ（シーケンス）の取得
	boolean[] getMeldSequence(Card[] card, boolean[] check) {

		boolean[] result = new boolean[card.length];

		for (int i = 0; i < card.length; i++) {

			// nullとチェック済みのカードを除外
			if (card[i] == null || check[i]) {
				continue;
			}

			int suit = card[i].getSuit();
			int rank = card[i].getRank();
			// The first free card in hand order whose suit run reaches three is used as the
			// anchor, and the whole maximal run around it is returned.
			if (getMeldSequenceValue(card, check, suit, rank, result) >= 3) {
				// ３枚以上の組み合わせを返す
				return result;
			}

		}

		return null;
	}

	// 指定カードから連続する同じスートのカードの枚数を取得
	int getMeldSequenceValue(Card[] card, boolean[] check, int suit, int rank, boolean[] result) {
		for (int i = 0; i < result.length; i++) {
			result[i] = false;
		}
		// Starts at 1 for the anchor card, which is always present because its suit and rank were
		// read from a free card.
		int length = 1;
		int i;

		for (i = 0; i < card.length; i++) {
			// nullとチェック済みのカードを除外
			if (card[i] == null || check[i]) {
				continue;
			}
			// 指定カード
			if (suit == card[i].getSuit() && rank == card[i].getRank()) {
				result[i] = true;
				break;
			}
		}

		// 下に連続するカードを探す
		int rank2 = rank - 1;
		// Each find restarts the scan at index 0, so hand order does not matter: anchor 5 with a 4
		// late and a 3 early still collects 4 then 3. Rank 1 looks for rank 0, which no card has,
		// so runs do not wrap.
		i = 0;
		while (i < card.length) {
			// nullとチェック済みのカードを除外
			if (card[i] == null || check[i]) {
				i++;
				continue;
			}
			if (suit == card[i].getSuit() && rank2 == card[i].getRank()) {
				result[i] = true;
				rank2 = rank2 - 1;
				length++;
				i = 0;
				continue;// 見つかった場合、先頭から探し直す
			}

			i++;
		}

		// 上に連続するカードを探す
		int rank3 = rank + 1;
		i = 0;
		while (i < card.length) {
			// nullとチェック済みのカードを除外
			if (card[i] == null || check[i]) {
				i++;
				continue;
			}
			if (suit == card[i].getSuit() && rank3 == card[i].getRank()) {
				result[i] = true;
				rank3 = rank3 + 1;
				length++;
				i = 0;
				continue;// 見つかった場合、先頭から探し直す
			}
			i++;
		}
		return length;
	}

	// Check初期化処理
	void initCheck(boolean[] check) {
		for (int i = 0; i < check.length; i++) {
			check[i] = false;
		}
	}

	// Check複写処理
	boolean[] copyCheck(boolean[] check) {
		boolean[] newCheck = new boolean[check.length];
		for (int i = 0; i < newCheck.length; i++) {
			newCheck[i] = check[i];
		}
		return newCheck;
	}

	// Check変更処理
	void setCheck(boolean[] check, boolean[] meld) {
		// Only sets flags, never clears them.
		for (int i = 0; i < check.length; i++) {
			if (!meld[i]) {
				continue;
			}
			check[i] = true;
		}
	}

	// Result初期化処理
	void initResult(int[] result) {
		for (int i = 0; i < result.length; i++) {
			result[i] = 0;
		}
	}

	// Result複写処理
	int[] copyResult(int[] result) {
		int[] newResult = new int[result.length];
		for (int i = 0; i < newResult.length; i++) {
			newResult[i] = result[i];
		}
		return newResult;
	}

	// Result変更処理
	void setResult(int[] result, boolean[] meld, int n) {
		for (int i = 0; i < result.length; i++) {
			if (meld[i]) {
				result[i] = n;
			}
		}
	}

	// カード複写処理
	Card[] copyCard(Card[] card) {
		// Copies references only; the Card objects are shared with the source array.
		Card[] newCard = new Card[card.length];
		for (int i = 0; i < card.length; i++) {
			newCard[i] = card[i];
		}
		return newCard;
	}

	// 相手のメルドにレイオフできる手札を検索（checkにメルドの先頭位置、不可は-1を設定し、レイオフ可能な枚数を返す）
	public int searchLayoff(Card[] hand, int[] meld, Card[] opponentMeld, int[] check) {

		// Groups in opponentMeld are separated by nulls and judged when a null follows. For each
		// group, hand cards with no meld number above 0 that can extend it get the group's start
		// index in check; the return value is how many hand cards got one.
		Card minCard = null;
		Card maxCard = null;
		int mNo = 0;
		boolean flg = false;

		// 初期値
		for (int i = 0; i < check.length; i++) {
			// -1 is the "cannot lay off" mark that the encoders and getMeldString1 skip.
			check[i] = -1;
		}

		for (int i = 0; i < opponentMeld.length; i++) {
			if (opponentMeld[i] != null) {
				// 組み合わせの先頭カードを選択
				if (!flg) {
					minCard = opponentMeld[i];
					maxCard = opponentMeld[i];
					mNo = i;
					flg = true;
				}

				// 一番小さいランクのカード
				if (minCard.getRank() > opponentMeld[i].getRank()) {
					minCard = opponentMeld[i];
				}

				// 一番大きいランクのカード
				if (maxCard.getRank() < opponentMeld[i].getRank()) {
					maxCard = opponentMeld[i];
				}
			} else {
				// 次の組み合わせのために初期化
				flg = false;

				// 同じランクの組み合わせ（セット）の場合
				if (minCard.getRank() == maxCard.getRank()) {
					// A set accepts every free hand card of its rank that no earlier group
					// claimed.
					for (int j = 0; j < hand.length; j++) {
						if (hand[j] == null || meld[j] > 0 || check[j] >= 0) {
							continue;
						}
						if (minCard.getRank() == hand[j].getRank() && check[j] == -1) {
							check[j] = mNo;
						}
					}
				} else {

					// 下に連続するカードを探す
					int rank = minCard.getRank() - 1;
					// Chains outward: with a 4-5-6 run, holding a 3 and a 2 of that suit marks
					// both, since finding 3 moves the target to 2 and restarts the scan.
					int j = 0;
					while (j < hand.length) {
						if (hand[j] == null || meld[j] > 0) {
							j++;
							continue;
						}
						if (hand[j].getRank() == rank && hand[j].getSuit() == minCard.getSuit()) {
							check[j] = mNo;
							rank--;
							j = 0;
							continue;// 見つかった場合、先頭から探し直す
						}
						j++;
					}

					// 上に連続するカードを探す
					rank = maxCard.getRank() + 1;
					j = 0;
					while (j < hand.length) {
						if (hand[j] == null || meld[j] > 0) {
							j++;
							continue;
						}
						if (hand[j].getRank() == rank && hand[j].getSuit() == minCard.getSuit()) {
							check[j] = mNo;
							rank++;
							j = 0;
							continue;// 見つかった場合、先頭から探し直す
						}
						j++;
					}
				}
			}
		}

		// レイオフ可能な枚数
		int count = 0;
		// Count of hand cards marked with a group index.
		for (int i = 0; i < check.length; i++) {
			if (check[i] >= 0) {
				count++;
			}
		}
		return count;
	}

	// 手札の組み合わせ番号を取得（11枚の場合は１枚捨てた後の最小得点の組み合わせ）
	public int[] getSearchMeld(Card[] hand, Card exceptCard) {
		// First tries melding all cards without a discard.
		int[] meld = searchMeld(hand, false, null);

		boolean flgDiscard = false;
		if (getCountCard(hand) == CARD_HAND_COUNT) {
			flgDiscard = true;
		}

		if (flgDiscard) {

			// 残りの得点がある場合は１枚捨てた場合の組み合わせを検索
			int score = searchMinScore(hand, meld);
			// Only an 11-card hand that does not meld completely is searched again with a discard;
			// an 11-card hand with score 0 keeps the full-meld answer.
			if (score > 0) {
				meld = searchMeld(hand, true, exceptCard);
			}

			// 捨て札の印（-1）を組み合わせなし（0）に変換
			for (int j = 0; j < meld.length; j++) {
				// The discard is shown as unmelded so sorting places it with the leftovers.
				if (meld[j] == -1) {
					meld[j] = 0;
				}
			}
		}
		return meld;
	}

	// ソートした配列のコピー
	public Card[] getSortedHand(Card[] hand, int type, Card exceptCard) {
		return getSortedHand(hand, true, type, exceptCard);
	}

	// ソートした配列のコピー
	public Card[] getSortedHand(Card[] hand, boolean adjustSize, int type, Card exceptCard) {

		// type 3はソートせずにそのままコピー
		if (type == GameSettings.SORT_DISABLE) {
			// Returns a copy in the original slot order, nulls included.
			Card[] order = new Card[hand.length];
			for (int i = 0; i < hand.length; i++) {
				order[i] = hand[i];
			}
			return order;
		}

		// 組み合わせ番号の取得
		int[] result = getSearchMeld(hand, exceptCard);

		// 枚数の取得
		int count = getCountCard(hand);

		// ソート処理
		Card[] order = new Card[count];
		// order holds only the real cards, so by default the result is shorter than hand when hand
		// has empty slots.
		int index = 0;

		// 組み合わせごとに並べる
		int[] seq = getSortedMeldSeq(hand, result, type);
		// Meld groups come first in the order chosen by getSortedMeldSeq, then group 0, the
		// unmelded cards.
		for (int s = 0; s < seq.length; s++) {

			Card[] card = getSortedMeldCard(hand, result, seq[s], type);
			if (card != null) {
				for (int i = 0; i < card.length; i++) {
					order[index] = card[i];
					index++;
				}
			}
		}

		// サイズ調整
		if (!adjustSize) {
			// Without size adjustment the sorted cards are padded back to hand's length with
			// trailing nulls.
			Card[] ret = new Card[hand.length];
			for (int i = 0; i < ret.length; i++) {
				ret[i] = null;
			}
			for (int i = 0; i < order.length; i++) {
				ret[i] = order[i];
			}
			order = ret;
		}

		return order;
	}

	// 組み合わせ番号の並び順を取得（末尾は組み合わせなしの0）
	public int[] getSortedMeldSeq(Card[] hand, int[] result, int type) {

		// Only meld numbers 1, 2 and 3 are looked at; each non-empty group is ranked by its
		// leading card under compareRankAndSuit.
		int size = 0;
		int[] seq = {1, 2, 3};

		// 各組み合わせ内の最大のカード
		Card[] seqMax = new Card[seq.length];

		for (int s = 0; s < seq.length; s++) {

			// 最大のカードと枚数
			Card maxCard = null;
			int count = 0;
			for (int i = 0; i < hand.length; i++) {

				if (hand[i] == null) {
					continue;
				}

				// 番号一致
				if (result[i] == seq[s]) {
					// 初回登録　または　最大のカードよりも大きい
					if (maxCard == null || compareRankAndSuit(hand[i], maxCard, type) > 0) {
						maxCard = hand[i];
					}
					count++;
				}
			}
			if (count == 0) {
				// 登録なし
				seqMax[s] = null;
			} else {
				// 登録あり
				seqMax[s] = maxCard;
				size++;
			}
		}

		// カードのある組み合わせのみ抽出
		int[] ret = new int[size + 1];
		// The extra last slot is kept for group 0, and its null entry in retMax keeps it out of
		// the sort.
		Card[] retMax = new Card[size + 1];
		int retIndex = 0;
		for (int s = 0; s < seqMax.length; s++) {
			if (seqMax[s] != null) {
				ret[retIndex] = seq[s];
				retMax[retIndex] = seqMax[s];
				retIndex++;
			}
		}

		// 最大のカードの順に並べ替え
		for (int i = 0; i < ret.length; i++) {
			for (int j = i + 1; j < ret.length; j++) {
				if (retMax[i] == null || retMax[j] == null) {
					continue;
				}
				// Groups swap when the later group's leading card should come first, e.g. in
				// descending order a group led by a King moves ahead of one led by a 9.
				if (compareRankAndSuit(retMax[i], retMax[j], type) < 0) {
					Card card = retMax[i];
					retMax[i] = retMax[j];
					retMax[j] = card;

					int x = ret[i];
					ret[i] = ret[j];
					ret[j] = x;
				}
			}
		}
		// 末尾は組み合わせなし
		ret[size] = 0;
		// Group 0 always comes last, even when no card is unmelded.
		return ret;
	}

	// 指定番号の組み合わせのカードをソートして取得（getSortedHand参照）
	Card[] getSortedMeldCard(Card[] hand, int[] result, int n, int type) {
		// Returns null when no card has number n, which getSortedHand skips.
		int count = 0;
		for (int i = 0; i < result.length; i++) {
			if (hand[i] == null) {
				continue;
			}
			if (result[i] == n) {
				count++;
			}
		}

		if (count != 0) {
			// 同じ組み合わせのカード取得
			Card[] card = new Card[count];
			int index = 0;
			for (int i = 0; i < result.length; i++) {
				if (hand[i] == null) {
					continue;
				}
				if (result[i] == n) {
					// 格納
					card[index] = hand[i];
					index++;
				}
			}
			// ソート
			sortCard(card, type);
			return card;
		}
		return null;
	}

	// ソートカード（getSortedMeldCard参照）
	void sortCard(Card[] card, int type) {
		// Exchange sort: card[j] moves ahead whenever compareRankAndSuit says card[i] should not
		// come first.
		for (int i = 0; i < card.length; i++) {
			for (int j = i + 1; j < card.length; j++) {
				if (compareRankAndSuit(card[i], card[j], type) < 0) {
					// 入れ替え
					Card c = card[i];
					card[i] = card[j];
					card[j] = c;
				}
			}
		}
	}

	// c1を先に並べる場合は1、それ以外は-1
	int compareRankAndSuit(Card c1, Card c2, int type) {
		// Equal ranks put the lower suit number first, and identical rank and suit give -1.
		// Different ranks go high-first for SORT_DESCENDING_ORDER and low-first otherwise, e.g.
		// ascending 3 before 7 gives 1.
		int ret = 1;
		if (c1.rank == c2.rank) {
			if (c1.suit >= c2.suit) {
				ret = -1;
			}
		} else {
			if (type == GameSettings.SORT_DESCENDING_ORDER) {
				// ランクの大きい順
				if (c1.getRank() < c2.getRank()) {
					ret = -1;
				}
			} else {
				// ランクの小さい順
				if (c1.getRank() > c2.getRank()) {
					ret = -1;
				}
			}
		}
		return ret;
	}

	// プレイヤー2の手札からキーに一致するカードのindex取得処理
	public int getIndex2FromKey(int key) {
		for (int i = 0; i < layout.hand2.length; i++) {
			if (layout.hand2[i] == null) {
				continue;
			}
			if (layout.hand2[i].getKey() == key) {
				return i;
			}
		}
		// A key missing from hand2 gives 0, the same value as a match in the first slot.
		return 0;
	}

	// ノック情報の文字列化（キー,組み合わせ番号を#で連結）
	public String getKnockString1(Card[] hand, int[] motionMeld) {
		// Emits "key,meld#" for every card not coded -1, e.g. keys 5 and 18 in meld 1 give
		// "5,1#18,1".
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || motionMeld[i] == -1) {
				continue;
			}
			buffer.append(hand[i].getKey() + "," + motionMeld[i] + "#");
		}
		String str = buffer.toString();
		// With no entries the string is empty and substring(0, -1) throws
		// StringIndexOutOfBoundsException, so at least one entry is required.
		return str.substring(0, str.length() - 1);// 最後の#を削除
	}

	// 場に出したカードの文字列化（null区切りで組み合わせ番号を増やす）
	public String getKnockString2(Card[] meld) {
		// 組み合わせ番号は1から
		int seq = 1;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < meld.length; i++) {
			if (meld[i] == null) {
				// Every null bumps the group number, so a second null in a row skips a number.
				seq++;
				continue;
			}
			buffer.append(meld[i].getKey() + "," + seq + "#");
		}
		String str = buffer.toString();
		return str.substring(0, str.length() - 1);// 最後の#を削除
	}

	// ノック情報の文字列からプレイヤー2の手札の組み合わせ番号を取得
	public int[] getMotionKnock(String str) {

		// Slots not named in the string stay -1, and a malformed number makes Integer.parseInt
		// throw NumberFormatException.
		int[] result = new int[layout.hand2.length];

		for (int i = 0; i < result.length; i++) {
			result[i] = -1;
		}

		String[] data = str.split("#");
		for (int i = 0; i < data.length; i++) {
			String[] params = data[i].split(",");
			int key = Integer.parseInt(params[0]);
			int seq = Integer.parseInt(params[1]);
			for (int j = 0; j < layout.hand2.length; j++) {
				if (layout.hand2[j] == null) {
					continue;
				}

				//一致
				if (key == layout.hand2[j].getKey()) {
					result[j] = seq;
					break;
				}
			}
		}
		return result;
	}

	// 組み合わせとレイオフ情報の文字列化（なしの場合null）
	public String getMeldString1(Card[] hand, int[] motionMeld, Card[] opponentMeld, int[] motionLayoff) {

		// Produces "m,key,meld" entries for melded cards, then "l,handKey,targetKey" entries for
		// layoffs, joined by "#".
		StringBuffer buffer = new StringBuffer();

		// 組み合わせの走査チェック
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || motionMeld[i] == -1) {
				continue;
			}
			buffer.append("m," + hand[i].getKey() + "," + motionMeld[i] + "#");
		}

		// レイオフカードの走査チェック
		for (int i = 0; i < hand.length; i++) {
			if (hand[i] == null || motionLayoff[i] < 0) {
				continue;
			}
			// motionLayoff holds the group start index from searchLayoff, so the target key is the
			// first card of that opponent group.
			int j = motionLayoff[i];
			buffer.append("l," + hand[i].getKey() + "," + opponentMeld[j].getKey() + "#");
		}

		String str = buffer.toString();
		if (str == null || str.equals("")) {
			return null;
		}
		return str.substring(0, str.length() - 1);// 最後の#を削除
	}

	// 場に出したカードとレイオフ情報の文字列化（なしの場合null）
	public String getMeldString2(Card[] meld, Card[] opponentMeld, Card[] layoff, int[] layoffIndex) {
		// 組み合わせ番号は1から
		int seq = 1;

		// Same format as getMeldString1, built from the placed meld and layoff arrays; layoffIndex
		// gives the start slot in opponentMeld for each laid-off card.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < meld.length; i++) {
			if (meld[i] == null) {
				seq++;
				continue;
			}
			buffer.append("m," + meld[i].getKey() + "," + seq + "#");
		}
		for (int i = 0; i < layoff.length; i++) {
			if (layoff[i] == null) {
				continue;
			}
			int j = layoffIndex[i];
			buffer.append("l," + layoff[i].getKey() + "," + opponentMeld[j].getKey() + "#");
		}

		String str = buffer.toString();
		if (str == null || str.equals("")) {
			return null;
		}
		return str.substring(0, str.length() - 1);// 最後の#を削除
	}

	// 組み合わせとレイオフ情報の文字列を解析（レイオフの枚数を返す）
	public int getMotionMeld(String str, int[] meld, int[] layoff) {

		// Both output arrays are filled with -1 first, so slots not named in the string stay -1.
		for (int i = 0; i < meld.length; i++) {
			meld[i] = -1;
		}

		for (int i = 0; i < layoff.length; i++) {
			layoff[i] = -1;
		}

		// The literal "none" stands for a turn with no melds or layoffs and leaves both arrays all
		// -1.
		if (str.equals("none")) {
			return 0;
		}

		String[] data = str.split("#");

		for (int i = 0; i < data.length; i++) {
			if (data[i].startsWith("m")) {

				String[] params = data[i].split(",");
				int key = Integer.parseInt(params[1]);
				int seq = Integer.parseInt(params[2]);
				for (int j = 0; j < layout.hand2.length; j++) {
					if (layout.hand2[j] == null) {
						continue;
					}

					//一致
					if (key == layout.hand2[j].getKey()) {
						meld[j] = seq;
						break;
					}
				}
			}
		}

		int count = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i].startsWith("l")) {
				String[] params = data[i].split(",");
				int key1 = Integer.parseInt(params[1]);
				int key2 = Integer.parseInt(params[2]);

				// The laid-off card is placed by its slot in hand2 and the target is turned into
				// the start index of its group in meld1, matching what searchLayoff writes in
				// check.
				int index2 = getIndex2FromKey(key1);
				layoff[index2] = getMotionMeldIndex(key2);
				count++;
			}
		}
		return count;
	}

	// プレイヤー1のメルドからキーに一致するカードの組み合わせの先頭位置を取得（見つからない場合0）
	int getMotionMeldIndex(int key) {
		// Walks meld1 keeping the start index of the current group; a key not found gives 0, the
		// same as a card in the first group.
		boolean flg = true;
		int count = 0;
		for (int i = 0; i < layout.meld1.length; i++) {
			if (layout.meld1[i] == null) {
				flg = true;// 次の組み合わせ
				continue;
			}
			if (flg) {// 組み合わせの先頭位置を保持
				count = i;
				flg = false;
			}
			if (layout.meld1[i].getKey() == key) {
				return count;
			}
		}
		return 0;
	}

	// ビッグジンしたかどうか
	public boolean checkMotionMeldBigGin(int[] meld) {
		// True only when every slot has a meld number; empty hand slots also hold -1 after
		// getMotionMeld, so any empty slot gives false.
		for (int i = 0; i < meld.length; i++) {
			if (meld[i] <= 0) {
				return false;
			}
		}
		return true;
	}
}
