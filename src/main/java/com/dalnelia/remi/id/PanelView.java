/*
 * Runs the table of a two-player gin rummy game: taps and drags become moves, an AI or a network
 * peer supplies the opponent's moves, and the table and score dialogs are drawn here. Each move
 * goes through a click method that sets a GameEngine state and starts an animation. process()
 * routes the finished animation by its AC_ category to an exit method, which writes the moved
 * cards into the layout and then either advances motionSeq to the next step or settles the next
 * state. drawLayout repositions the bmpArea hit areas that clickEvent later tests. Network moves
 * are written before their animation starts and are read back into the same click methods.
 */
package com.dalnelia.remi.id;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

/**
 * パネル画面 コントロールクラス
 */
@SuppressLint("ShowToast")
public class PanelView extends GeneralPanelView {

    /**
     * Message placement types read by drawMessage. PLAYER1 uses row posMsgY1 with the bmpMsg1x
     * frames and PLAYER2 uses row posMsgY2 with bmpMsg2x. Any other value, PLAIN included, falls
     * through to row posMsgY3 with bmpMsg3x.
     */
    static int DRAW_MSG_PLAIN = 0;
    static int DRAW_MSG_PLAYER1 = 1;
    static int DRAW_MSG_PLAYER2 = 2;

    /**
     * Key passed to Common.encrypt and Common.decrypt for the deck sequence strings sent in
     * btWriteCut/btWriteDeal and read in btReadCut/btReadDeal. Both peers must hold the same
     * value, or the receiver rebuilds a different pile than the sender shuffled.
     */
    static final String ENCRYPT_KEY = "&!+,$)'&%-$*(%";
    /**
     * Most cards drawPile paints for one pile, counted from the end of its list. A pile of 20
     * paints indices 14 to 19, and a pile of 4 paints all four.
     */
    static final int MAX_DRAW_PILE = 6;

    /**
     * Wait lengths handed to setMotionWait. The first holds an opponent's pass message on screen,
     * and the second pauses after the cut cards turn face up.
     */
    public static final long TIME_WAIT_MSG = 1000;
    public static final long TIME_WAIT_CUT = 1000;

    /**
     * Where drawCountCard puts the remaining-card number. UP subtracts posCountCardUpY from the
     * pile's y; every other value adds posCountCardDownY.
     */
    public static final int SHOW_COUNT_NONE = 0;
    public static final int SHOW_COUNT_UP = 1;
    public static final int SHOW_COUNT_DOWN = 2;

    /**
     * Values of motionDraw, telling the draw animations whether the card comes from the pile or
     * from the discard pile.
     */
    public static final int MOTION_DRAW_PILE = 1;
    public static final int MOTION_DRAW_DISCARD = 2;

    /**
     * Animation categories given to anmManager.init; process() reads the category back to choose
     * the exit handler. Every setAnimation step must therefore pass the category whose exit method
     * continues that same sequence.
     */
    public static final int AC_MSG_WAIT = 1;
    public static final int AC_CUT = 2;
    public static final int AC_DEAL = 3;
    public static final int AC_DRAW = 4;
    public static final int AC_DISCARD = 5;
    public static final int AC_CHANGE = 6;
    public static final int AC_KNOCK = 7;
    public static final int AC_MELD = 8;
    public static final int AC_MELD_SELECT = 9;
    public static final int AC_LAYOFF_SELECT = 10;

    /**
     * Layout coordinates in the design space of the current size class, filled by
     * initComponentPos. The hand, meld, layoff and message paths in this class multiply them by
     * main.getRatioX/Y before drawing.
     */
    int posCut1X;
    int posCut1Y;
    int posCut2X;
    int posCut2Y;

    int posPileX;
    int posPileY;

    int posDiscardX;
    int posDiscardY;

    int posHand1X;
    int posHand1Y;

    int posHand2X;
    int posHand2Y;

    /**
     * Step between hand slots. drawMeld, setMeldPosition and the layoff walks also advance by it
     * after each meld card, so meld cards line up with the hand spacing.
     */
    int posHandMarginX;

    int posMeld1X;
    int posMeld1Y;

    int posMeld2X;
    int posMeld2Y;

    /**
     * Extra x advance for each null separator in a meld array; this opens the visible gap between
     * meld groups.
     */
    int posMeldMarginX;

    /**
     * Layoff offsets: X steps between cards laid off on the same meld card. Y shifts player1's
     * layoff row above meld1 and player2's row below meld2.
     */
    int posLayoffMarginX;
    int posLayoffMarginY;

    int posBtn1X;
    int posBtn1Y;

    int posBtn21X;
    int posBtn21Y;

    int posBtn22X;
    int posBtn22Y;

    int posBtn3X;
    int posBtn3Y;

    /**
     * Message rows for the PLAYER1 type, the PLAYER2 type and every other type.
     */
    int posMsgY1;
    int posMsgY2;
    int posMsgY3;

    /**
     * drawMessage picks the x and the frame by comparing its width argument exactly to
     * posMsgWidthSmall and posMsgWidthMedium. Any other width gets the large x and the large
     * frame.
     */
    int posMsgXSmall;
    int posMsgXMedium;
    int posMsgXLarge;

    int posMsgWidthSmall;
    int posMsgWidthMedium;
    int posMsgWidthLarge;

    /**
     * Top-left of each player's score block; drawInformationScore adds the info, total and trick
     * offsets below to these.
     */
    int posScore1X;
    int posScore1Y;

    int posScore2X;
    int posScore2Y;

    /**
     * Columns for the suit, rank and dealer icons in the info row. The total and trick rows reuse
     * the same three x values for their hundreds, tens and ones digits.
     */
    int posScoreInfoY;
    int posScoreInfo1X;
    int posScoreInfo2X;
    int posScoreInfo3X;

    int posScoreTotalY;
    int posScoreTotal100X;
    int posScoreTotal10X;
    int posScoreTotal1X;

    int posScoreTrickY;
    int posScoreTrick100X;
    int posScoreTrick10X;
    int posScoreTrick1X;

    /**
     * Offsets of the pile count: a single digit sits at posCountCard1X, and two digits sit at
     * posCountCard21X and posCountCard22X.
     */
    int posCountCardUpY;
    int posCountCardDownY;

    int posCountCard1X;
    int posCountCard21X;
    int posCountCard22X;

    /**
     * bmpCard2 is drawn under the discard pile on every frame. bmpCard3 replaces the plain card
     * background when a hand card is selected.
     */
    DrawBitmap bmpCard2;
    DrawBitmap bmpCard3;
    DrawBitmap bmpCard6;

    /**
     * Button bitmaps; bmpBtn1 is the background that drawButton paints under every label.
     */
    DrawBitmap bmpBtn1;
    DrawBitmap bmpBtnCut;
    DrawBitmap bmpBtnDeal;
    DrawBitmap bmpBtnPass;
    DrawBitmap bmpBtnKnock;
    DrawBitmap bmpBtnMeld;
    DrawBitmap bmpBtnLayoff;
    DrawBitmap bmpBtnOK;
    DrawBitmap bmpBtnCancel;

    /**
     * Content of the player1 and player2 message rows. setDrawMessage leaves at most one of them
     * non-null, and drawLayout paints whichever is set.
     */
    DrawBitmap[] bmpDrawMsg1;
    DrawBitmap[] bmpDrawMsg2;

    DrawBitmap bmpMsg11;
    DrawBitmap bmpMsg12;
    DrawBitmap bmpMsg13;
    DrawBitmap bmpMsg21;
    DrawBitmap bmpMsg22;
    DrawBitmap bmpMsg23;
    DrawBitmap bmpMsg31;
    DrawBitmap bmpMsg32;
    DrawBitmap bmpMsg33;

    /**
     * Type and width captured by setDrawMessage for each row and passed back to drawMessage when
     * painting.
     */
    int drawMsgType1;
    int drawMsgWidth1;
    int drawMsgType2;
    int drawMsgWidth2;

    DrawBitmap bmpMsgIPass;

    /**
     * Digit bitmaps indexed 0 to 9, used for scores and pile counts. Rank bitmaps are indexed by
     * Card.getRank() directly, without subtracting one.
     */
    DrawBitmap[] bmpScoreNum = new DrawBitmap[10];
    DrawBitmap[] bmpScoreRank = new DrawBitmap[14];

    DrawBitmap bmpScoreDealer;
    DrawBitmap bmpScoreSpade;
    DrawBitmap bmpScoreHeart;
    DrawBitmap bmpScoreDiamond;
    DrawBitmap bmpScoreClub;

    /**
     * Hit areas of each hand slot. drawHand1/drawHand2 reposition them on each frame, and the
     * animations use them as start and end points for card moves.
     */
    DrawBitmap[] bmpAreaHand1 = new DrawBitmap[GameEngine.CARD_HAND_COUNT];
    DrawBitmap[] bmpAreaHand2 = new DrawBitmap[GameEngine.CARD_HAND_COUNT];

    /**
     * Card-sized areas for the cut spots, the pile and the discard pile. drawLayout moves them to
     * their spots each frame, so clicks and animations use the painted positions.
     */
    DrawBitmap bmpAreaCut1;
    DrawBitmap bmpAreaCut2;
    DrawBitmap bmpAreaPile;
    DrawBitmap bmpAreaDiscard;

    /**
     * Button hit areas. drawButton returns the label it painted and callers store it here, so a
     * click tests the button drawn in the most recent frame; a button that is no longer drawn
     * keeps its last area.
     */
    DrawBitmap bmpAreaBtn1;
    DrawBitmap bmpAreaBtn2;

    /**
     * Network-only setup values. btFirstCut is the player who cuts first; the handshake sets it
     * and setGameEnd swaps it. btInitStage is the handshake step, and the start button stays
     * hidden and inert while it is 0.
     */
    int btFirstCut;
    int btInitStage;
    /**
     * Names shown during network play, set by btSetName.
     */
    String btPlayerName1;
    String btPlayerName2;

    /**
     * Card taken from the discard pile this turn, or null after a pile draw. getExceptCard hands
     * it to the engine when the rules forbid discarding it.
     */
    Card takenCard;
    /**
     * Card and hand indexes moved by the discard and swap animations; the click method sets them
     * before its setAnimation call.
     */
    Card motionCard;
    int motionIndexFrom;
    int motionIndexTo;
    int motionDraw;

    /**
     * Engine-made per-slot tables for the knock and meld animations. motionMeld holds a meld group
     * number per hand slot, and motionLayoff holds the target meld index per slot or -1.
     * motionLayoffCount must equal the number of slots that are not -1, since setMotionLayoff
     * fills arrays of that size.
     */
    int[] motionMeld;
    int[] motionLayoff;
    int motionLayoffCount;

    /**
     * Instructions for exitAnimationMessageWait: whether to clear the message, whether to pass the
     * turn, and which state to enter. motionNextState also holds the state to return to after a
     * card swap or a manual meld or layoff animation.
     */
    boolean motionMsgInit;
    boolean motionMsgChangeTurn;
    int motionNextState;

    /**
     * selectedHand1 marks the multi-card choice used while melding. selectedCard1/2 and
     * selectedIndex1/2 hold one chosen card per player for discarding and swapping.
     */
    boolean[] selectedHand1 = new boolean[GameEngine.CARD_HAND_COUNT];
    Card selectedCard1;
    int selectedIndex1;
    Card selectedCard2;
    int selectedIndex2;
    /**
     * Copy of the hand slots taken when manual knocking or melding starts; the cancel buttons
     * restore it.
     */
    Card[] selectedBackup = new Card[GameEngine.CARD_HAND_COUNT];
    /**
     * Next free slot of meld1 for a meld built by hand. Each meld advances it by its size plus
     * one, which leaves a null separator between groups.
     */
    int selectedMeldIndex;

    /**
     * Drag state: dragDiff is the touch offset from the card's top-left corner, and dragMove is
     * the top-left where drawMoveCard paints the card.
     */
    Card dragCard;
    int dragCardIndex;
    int dragDiffX;
    int dragDiffY;
    int dragMoveDiffX;
    int dragMoveDiffY;
    /**
     * Set when a drop discarded the held card, so touchEventUp skips its redraw.
     */
    boolean dragNoDrawView;

    /**
     * True from showMessageThread until a score dialog lets play continue.
     */
    boolean isShowMessage;
    /**
     * Dialog currently on screen. Each button handler acts only while this field is non-null and
     * clears it first, so a dialog replaced or dismissed elsewhere does nothing when pressed.
     */
    AlertDialog msgDialog;

    /**
     * Step number inside the current animation sequence. Each click method resets it to 0, and the
     * exit handlers advance it.
     */
    int motionSeq;
    /**
     * Warnings reused by several methods: toast1 is shown for a pile tap while only the upcard may
     * be taken, toast2 for a forbidden discard.
     */
    Toast toast1;
    Toast toast2;
    Toast toast3;

    /**
     * コンストラクタ
     *
     * @param m メインアクティビティ
     */
    public PanelView(Main m) {
        super(m);
        // Both warnings are built once from string resources; clickTakePile and clickDiscardPile
        // only call show() on them.
        String msg1 = main.context.getString(R.string.str_warning1);
        String msg2 = main.context.getString(R.string.str_warning2);
        toast1 = Toast.makeText(main.context, msg1, Toast.LENGTH_SHORT);
        toast2 = Toast.makeText(main.context, msg2, Toast.LENGTH_SHORT);
    }

    /**
     * コンポーネントのポジションを設定/調整
     */
    void initComponentPos() {

        // Picks one hand-tuned coordinate set per main.size() value: 4, 3, 2, and the smallest set
        // for every other value. Each branch assigns the same list of fields, so adding a size
        // class needs the whole list.
        if (main.size() == 4) {

            posCut1X = 632;
            posCut1Y = 765;

            posCut2X = 632;
            posCut2Y = 484;

            posPileX = 405;
            posPileY = 625;

            posDiscardX = 632;
            posDiscardY = 625;

            posHand1X = 11;
            posHand1Y = 1247;

            posHand2X = 11;
            posHand2Y = 5;

            posHandMarginX = 87;

            posMeld1X = 11;
            posMeld1Y = 983;

            posMeld2X = 11;
            posMeld2Y = 269;

            posMeldMarginX = 100;

            posLayoffMarginX = 49;
            posLayoffMarginY = 79;

            posBtn1X = 373;
            posBtn1Y = 674;

            posBtn21X = 129;
            posBtn21Y = 674;

            posBtn22X = 617;
            posBtn22Y = 674;

            posBtn3X = 373;
            posBtn3Y = 989;

            posMsgY1 = 939;
            posMsgY2 = 246;
            posMsgY3 = 313;

            posMsgXSmall = 395;
            posMsgXMedium = 319;
            posMsgXLarge = 213;

            posMsgWidthSmall = 410;
            posMsgWidthMedium = 562;
            posMsgWidthLarge = 774;

            posScore1X = 1055;
            posScore1Y = 1268;

            posScore2X = 1055;
            posScore2Y = 26;

            posScoreInfoY = 0;
            posScoreInfo1X = 0;
            posScoreInfo2X = 45;
            posScoreInfo3X = 90;

            posScoreTotalY = 65;
            // Total and trick digits share the info columns: the hundreds digit sits under the
            // suit icon, the tens under the rank and the ones under the dealer mark.
            posScoreTotal100X = posScoreInfo1X;
            posScoreTotal10X = posScoreInfo2X;
            posScoreTotal1X = posScoreInfo3X;

            posScoreTrickY = 130;
            posScoreTrick100X = posScoreInfo1X;
            posScoreTrick10X = posScoreInfo2X;
            posScoreTrick1X = posScoreInfo3X;

            // Pile count offsets. For example, at this size a pile of 31 draws the 3 at x+36 and
            // the 1 at x+84, both 244 below the pile.
            posCountCardUpY = 70;
            posCountCardDownY = 244;
            posCountCard1X = 60;
            posCountCard21X = 36;
            posCountCard22X = 84;

        } else if (main.size() == 3) {

            posCut1X = 421;
            posCut1Y = 505;

            posCut2X = 421;
            posCut2Y = 314;

            posPileX = 268;
            posPileY = 411;

            posDiscardX = 421;
            posDiscardY = 411;

            posHand1X = 8;
            posHand1Y = 811;

            posHand2X = 8;
            posHand2Y = 7;

            posHandMarginX = 57;

            posMeld1X = 8;
            posMeld1Y = 636;

            posMeld2X = 8;
            posMeld2Y = 182;

            posMeldMarginX = 67;

            posLayoffMarginX = 33;
            posLayoffMarginY = 53;

            posBtn1X = 246;
            posBtn1Y = 443;

            posBtn21X = 82;
            posBtn21Y = 443;

            posBtn22X = 410;
            posBtn22Y = 443;

            posBtn3X = 246;
            posBtn3Y = 644;

            posMsgY1 = 602;
            posMsgY2 = 170;
            posMsgY3 = 212;

            posMsgXSmall = 261;
            posMsgXMedium = 210;
            posMsgXLarge = 136;

            posMsgWidthSmall = 278;
            posMsgWidthMedium = 381;
            posMsgWidthLarge = 529;

            posScore1X = 700;
            posScore1Y = 826;

            posScore2X = 700;
            posScore2Y = 22;

            posScoreInfoY = 0;
            posScoreInfo1X = 0;
            posScoreInfo2X = 31;
            posScoreInfo3X = 62;

            posScoreTotalY = 44;
            posScoreTotal100X = posScoreInfo1X;
            posScoreTotal10X = posScoreInfo2X;
            posScoreTotal1X = posScoreInfo3X;

            posScoreTrickY = 88;
            posScoreTrick100X = posScoreInfo1X;
            posScoreTrick10X = posScoreInfo2X;
            posScoreTrick1X = posScoreInfo3X;

            posCountCardUpY = 47;
            posCountCardDownY = 164;
            posCountCard1X = 41;
            posCountCard21X = 25;
            posCountCard22X = 56;

        } else if (main.size() == 2) {

            posCut1X = 252;
            posCut1Y = 308;

            posCut2X = 252;
            posCut2Y = 192;

            posPileX = 160;
            posPileY = 250;

            posDiscardX = 252;
            posDiscardY = 250;

            posHand1X = 3;
            posHand1Y = 495;

            posHand2X = 3;
            posHand2Y = 5;

            posHandMarginX = 35;

            posMeld1X = 3;
            posMeld1Y = 389;

            posMeld2X = 3;
            posMeld2Y = 111;

            posMeldMarginX = 41;

            posLayoffMarginX = 19;
            posLayoffMarginY = 33;

            posBtn1X = 147;
            posBtn1Y = 271;

            posBtn21X = 48;
            posBtn21Y = 271;

            posBtn22X = 250;
            posBtn22Y = 271;

            posBtn3X = 147;
            posBtn3Y = 392;

            posMsgY1 = 372;
            posMsgY2 = 106;
            posMsgY3 = 128;

            posMsgXSmall = 156;
            posMsgXMedium = 125;
            posMsgXLarge = 81;

            posMsgWidthSmall = 168;
            posMsgWidthMedium = 230;
            posMsgWidthLarge = 319;

            posScore1X = 424;
            posScore1Y = 502;

            posScore2X = 424;
            posScore2Y = 14;

            posScoreInfoY = 0;
            posScoreInfo1X = 0;
            posScoreInfo2X = 18;
            posScoreInfo3X = 36;

            posScoreTotalY = 28;
            posScoreTotal100X = posScoreInfo1X;
            posScoreTotal10X = posScoreInfo2X;
            posScoreTotal1X = posScoreInfo3X;

            posScoreTrickY = 56;
            posScoreTrick100X = posScoreInfo1X;
            posScoreTrick10X = posScoreInfo2X;
            posScoreTrick1X = posScoreInfo3X;

            posCountCardUpY = 31;
            posCountCardDownY = 102;
            posCountCard1X = 26;
            posCountCard21X = 17;
            posCountCard22X = 36;

        } else {

            posCut1X = 169;
            posCut1Y = 180;

            posCut2X = 169;
            posCut2Y = 106;

            posPileX = 110;
            posPileY = 143;

            posDiscardX = 169;
            posDiscardY = 143;

            posHand1X = 3;
            posHand1Y = 280;

            posHand2X = 3;
            posHand2Y = 5;

            posHandMarginX = 23;

            posMeld1X = 3;
            posMeld1Y = 213;

            posMeld2X = 3;
            posMeld2Y = 72;

            posMeldMarginX = 23;

            posLayoffMarginX = 12;
            posLayoffMarginY = 20;

            posBtn1X = 99;
            posBtn1Y = 155;

            posBtn21X = 31;
            posBtn21Y = 155;

            posBtn22X = 166;
            posBtn22Y = 155;

            posBtn3X = 99;
            posBtn3Y = 222;

            posMsgY1 = 197;
            posMsgY2 = 65;
            posMsgY3 = 71;

            posMsgXSmall = 105;
            posMsgXMedium = 84;
            posMsgXLarge = 55;

            posMsgWidthSmall = 111;
            posMsgWidthMedium = 152;
            posMsgWidthLarge = 211;

            posScore1X = 280;
            posScore1Y = 285;

            posScore2X = 280;
            posScore2Y = 10;

            posScoreInfoY = 0;
            posScoreInfo1X = 0;
            posScoreInfo2X = 12;
            posScoreInfo3X = 24;

            posScoreTotalY = 17;
            posScoreTotal100X = posScoreInfo1X;
            posScoreTotal10X = posScoreInfo2X;
            posScoreTotal1X = posScoreInfo3X;

            posScoreTrickY = 34;
            posScoreTrick100X = posScoreInfo1X;
            posScoreTrick10X = posScoreInfo2X;
            posScoreTrick1X = posScoreInfo3X;

            posCountCardUpY = 18;
            posCountCardDownY = 61;
            posCountCard1X = 15;
            posCountCard21X = 9;
            posCountCard22X = 21;
        }
    }

    /**
     * コンポーネントを初期化
     */
    @Override
    public void initComponent() {

        // Positions are set first, then the bitmaps are wrapped. Each DrawBitmap wraps a bitmap
        // from BitmapManager, so every area carries its own position even when two areas share an
        // image.
        initComponentPos();

        BitmapManager bm = main.bmpManager;
        bmpCard2 = new DrawBitmap(bm.bmpCard2);
        bmpCard3 = new DrawBitmap(bm.bmpCard3);
        bmpCard6 = new DrawBitmap(bm.bmpCard6);

        bmpBtn1 = new DrawBitmap(bm.bmpBtn1);
        bmpBtnCut = new DrawBitmap(bm.bmpBtnCut);
        bmpBtnDeal = new DrawBitmap(bm.bmpBtnDeal);
        bmpBtnPass = new DrawBitmap(bm.bmpBtnPass);
        bmpBtnKnock = new DrawBitmap(bm.bmpBtnKnock);
        bmpBtnMeld = new DrawBitmap(bm.bmpBtnMeld);
        bmpBtnLayoff = new DrawBitmap(bm.bmpBtnLayoff);
        bmpBtnOK = new DrawBitmap(bm.bmpBtnOK);
        bmpBtnCancel = new DrawBitmap(bm.bmpBtnCancel);

        bmpMsg11 = new DrawBitmap(bm.bmpMsg11);
        bmpMsg12 = new DrawBitmap(bm.bmpMsg12);
        bmpMsg13 = new DrawBitmap(bm.bmpMsg13);
        bmpMsg21 = new DrawBitmap(bm.bmpMsg21);
        bmpMsg22 = new DrawBitmap(bm.bmpMsg22);
        bmpMsg23 = new DrawBitmap(bm.bmpMsg23);
        bmpMsg31 = new DrawBitmap(bm.bmpMsg31);
        bmpMsg32 = new DrawBitmap(bm.bmpMsg32);
        bmpMsg33 = new DrawBitmap(bm.bmpMsg33);

        bmpMsgIPass = new DrawBitmap(bm.bmpMsgIPass);

        // Copies as many digits and ranks as BitmapManager holds; those arrays must be no longer
        // than the 10 and 14 slots allocated in the field declarations.
        for (int i = 0; i < bm.bmpScoreNum.length; i++) {
            bmpScoreNum[i] = new DrawBitmap(bm.bmpScoreNum[i]);
        }
        for (int i = 0; i < bm.bmpScoreRank.length; i++) {
            bmpScoreRank[i] = new DrawBitmap(bm.bmpScoreRank[i]);
        }

        bmpScoreDealer = new DrawBitmap(bm.bmpScoreDealer);
        bmpScoreSpade = new DrawBitmap(bm.bmpScoreSpade);
        bmpScoreHeart = new DrawBitmap(bm.bmpScoreHeart);
        bmpScoreDiamond = new DrawBitmap(bm.bmpScoreDiamond);
        bmpScoreClub = new DrawBitmap(bm.bmpScoreClub);

        // Hit areas use the plain card bitmap, so each area is one card in size.
        bmpAreaCut1 = new DrawBitmap(bm.bmpCard0);
        bmpAreaCut2 = new DrawBitmap(bm.bmpCard0);

        bmpAreaPile = new DrawBitmap(bm.bmpCard0);
        bmpAreaDiscard = new DrawBitmap(bm.bmpCard0);

        for (int i = 0; i < GameEngine.CARD_HAND_COUNT; i++) {
            bmpAreaHand1[i] = new DrawBitmap(bm.bmpCard0);
            bmpAreaHand2[i] = new DrawBitmap(bm.bmpCard0);
        }

        // Both button areas start as the button background until drawButton replaces them with a
        // label.
        bmpAreaBtn1 = new DrawBitmap(bm.bmpBtn1);
        bmpAreaBtn2 = new DrawBitmap(bm.bmpBtn1);
    }

    @Override
    public void initNewgame() {
        // Resets everything for a new game. Unlike initNewgameBt, it also sets btInitStage to 0
        // and does not call initAnimation.
        isShowMessage = false;
        main.engine.newgame();
        btInitStage = 0;
        initDrawMessage();
        initSelectedCard();
        initMotion();
        setTitleBar();
    }

    /**
     * Restart used by setGameEnd in network play. It keeps btInitStage, so the connected peers can
     * start the next game without a new handshake.
     */
    public void initNewgameBt() {
        initAnimation();
        isShowMessage = false;
        main.engine.newgame();
        initDrawMessage();
        initSelectedCard();
        initMotion();
        setTitleBar();
    }

    void initMotion() {

        // Sized to hand1 so every hand slot has an entry; -1 marks a slot with no meld or layoff
        // target.
        CardLayout l = main.engine.layout;

        motionMeld = new int[l.hand1.length];
        for (int i = 0; i < motionMeld.length; i++) {
            motionMeld[i] = -1;
        }

        motionLayoff = new int[l.hand1.length];
        for (int i = 0; i < motionLayoff.length; i++) {
            motionLayoff[i] = -1;
        }
        motionLayoffCount = 0;

        for (int i = 0; i < selectedBackup.length; i++) {
            selectedBackup[i] = null;
        }
        selectedMeldIndex = 0;
    }

    @Override
    void process() {
        // Routes the finished animation, by the category from the last anmManager.init, to its
        // exit handler. An unknown category does nothing.
        switch (anmManager.getCategory()) {
            case AC_MSG_WAIT:
                exitAnimationMessageWait();
                break;
            case AC_CUT:
                exitAnimationCut();
                break;
            case AC_DEAL:
                exitAnimationDeal();
                break;
            case AC_DRAW:
                exitAnimationDraw();
                break;
            case AC_DISCARD:
                exitAnimationDiscard();
                break;
            case AC_CHANGE:
                exitAnimationChangeCard();
                break;
            case AC_KNOCK:
                exitAnimationKnock();
                break;
            case AC_MELD:
                exitAnimationMeld();
                break;
            case AC_MELD_SELECT:
                exitAnimationMeldSelect();
                break;
            case AC_LAYOFF_SELECT:
                exitAnimationLayoffSelect();
                break;
        }
    }

    @Override
    void aiturn() {
        // Drives the opponent. On a network every opponent move comes from doBluetoothRead.
        // Otherwise main.brain picks the action for the current state, and it is applied through
        // the same click methods a tap would use.
        if (checkNet()) {
            doBluetoothRead();

        } else if (main.engine.getState() == GameEngine.STATE_NONE) {
            // 何もしない

        } else if (main.engine.getState() == GameEngine.STATE_CUT) {
            // 何もしない

        } else if (main.engine.getState() == GameEngine.STATE_DEAL) {
            // 何もしない

        } else if (main.engine.getState() == GameEngine.STATE_ELDER_FIRST) {
            // Both first-upcard states ask the same question: take the upcard or pass.
            if (main.brain.checkFirstUpcard()) {
                clickTakeDiscard();
            } else {
                clickPass();
            }

        } else if (main.engine.getState() == GameEngine.STATE_YOUNGER_FIRST) {
            if (main.brain.checkFirstUpcard()) {
                clickTakeDiscard();
            } else {
                clickPass();
            }

        } else if (main.engine.getState() == GameEngine.STATE_DRAW) {
            if (main.brain.checkDiscard()) {
                clickTakeDiscard();
            } else {
                clickTakePile();
            }

        } else if (main.engine.getState() == GameEngine.STATE_DISCARD) {
            if (main.brain.checkKnock()) {
                clickKnock();
            } else {
                // The AI discards by selecting a slot, which goes into selectedCard2 because it is
                // not player1's turn, and then dropping that card on the discard pile.
                int index = main.brain.getDiscardIndex();
                clickHand(index);
                clickDiscardPile();
            }

        } else if (main.engine.getState() == GameEngine.STATE_KNOCK) {
            // 何もしない

        } else if (main.engine.getState() == GameEngine.STATE_MELD) {
            clickMeld();

        } else if (main.engine.getState() == GameEngine.STATE_MELD_SELECT) {
            // 何もしない

        } else if (main.engine.getState() == GameEngine.STATE_SHOW_SCORE) {
            // 何もしない

        } else if (main.engine.getState() == GameEngine.STATE_PLAY_END) {
            // 何もしない
        }
    }

    @Override
    void myturn() {

        // During player1's turn in network play, only the link is checked.
        if (checkNet()) {
            if (!checkNetConnection()) {
                errorNet();
            }
        }
    }

    @Override
    boolean clickEvent(int ex, int ey) {

        // カード移動
        if (clickEventCardMove(ex, ey)) {
            // Drag handling runs before every other check. In tap-and-drag mode, a press on a hand
            // card is therefore taken as a pick-up or reorder even while an animation plays.
            return true;
        }

        // カード選択中
        if (dragCard != null) {
            // A tap not consumed by the drag logic drops the held card and does nothing else.
            dragCard = null;
            return false;
        }

        // アニメーション中
        if (animationFlg) {
            // No other input is accepted while an animation runs.
            return false;
        }

        // ゲーム開始
        if (main.engine.getState() == GameEngine.STATE_NONE &&
                !main.engine.isInitDeal()) {

            // In network play only the side allowed to start may press the start button: the link
            // must be up, the handshake must be past stage 0, and the dealer must not be PLAYER2.
            // drawLayout applies the same test before drawing the button.
            if (checkNet() &&
                    (!checkNetConnection() ||
                            main.engine.getDealer() == GameEngine.PLAYER2 ||
                            btInitStage == 0)) {
                return false;
            }

            // カットボタン、ディールボタン 押下
            if (bmpAreaBtn1.containsPos(ex, ey)) {
                // The first-dealer rule decides whether the button starts a cut or a direct deal;
                // drawLayout shows the matching label.
                if (main.settings.getBtFirstDealer() == GameSettings.FIRST_DEALER_CUT_HIGHER ||
                        main.settings.getBtFirstDealer() == GameSettings.FIRST_DEALER_CUT_LOWER) {
                    clickCut();
                } else {
                    clickDeal();
                }
                return true;
            }
        }

        // 自分のターン以外は無視
        if (main.engine.getTurn() != GameEngine.PLAYER1) {
            return false;
        }

        // ゲーム中以外は無視
        if (state != 6) {
            return false;
        }

        // パス、ドロー、捨て牌選択の状態
        if (main.engine.getState() == GameEngine.STATE_ELDER_FIRST ||
                main.engine.getState() == GameEngine.STATE_YOUNGER_FIRST ||
                main.engine.getState() == GameEngine.STATE_DRAW ||
                main.engine.getState() == GameEngine.STATE_DISCARD) {

            // 自分の手札を選択
            for (int i = bmpAreaHand1.length - 1; i >= 0; i--) {
                // Slots are tested from the last one down, so where areas overlap, the slot drawn
                // later takes the tap. A false from clickHand lets a lower slot under the same
                // point try.
                if (bmpAreaHand1[i].containsPos(ex, ey)) {
                    if (clickHand(i)) {
                        return true;
                    }
                }
            }
        }

        // 通常の状態
        if (main.engine.getState() == GameEngine.STATE_NONE ||
                main.engine.getState() == GameEngine.STATE_CUT ||
                main.engine.getState() == GameEngine.STATE_DEAL) {

            return false;

            // パスの状態
        } else if (main.engine.getState() == GameEngine.STATE_ELDER_FIRST ||
                main.engine.getState() == GameEngine.STATE_YOUNGER_FIRST) {

            // 捨て場のカードを選択
            if (bmpAreaDiscard.containsPos(ex, ey)) {
                // During the first-upcard offer, a tap on the discard pile takes the upcard and
                // the button passes. A pile tap reaches clickTakePile only to show its warning.
                clickTakeDiscard();
                return true;

            } else if (bmpAreaBtn1.containsPos(ex, ey)) {
                clickPass();
                return true;

            } else if (bmpAreaPile.containsPos(ex, ey)) {
                clickTakePile();
                return true;
            }

            // ドローの状態
        } else if (main.engine.getState() == GameEngine.STATE_DRAW) {

            // 山札のカードをドロー
            if (bmpAreaPile.containsPos(ex, ey)) {
                clickTakePile();
                return true;

                // 捨て場のカードをドロー
            } else if (bmpAreaDiscard.containsPos(ex, ey)) {
                clickTakeDiscard();
                return true;
            }

            // 捨て牌選択の状態
        } else if (main.engine.getState() == GameEngine.STATE_DISCARD) {

            // 捨て場を選択
            if (bmpAreaDiscard.containsPos(ex, ey)) {
                // A tap on the discard pile discards the selected card.
                clickDiscardPile();
                return true;
            }

            // ノックボタンの表示状態
            boolean activeMeldButton = (!main.settings.getAutoMeld() &&
                    main.engine.getPlayerCountMeld() == 0 ||
                    main.engine.checkKnocking());

            // ノックボタンを選択
            if (activeMeldButton && bmpAreaBtn1.containsPos(ex, ey)) {
                // The knock button is live when manual melding has no meld yet, or when the engine
                // allows knocking. && binds tighter than ||, and drawMessageButton uses the same
                // expression to draw the button, so the two must change together.
                clickKnock();
                return true;
            }

            //  ノックOKの状態
        } else if (main.engine.getState() == GameEngine.STATE_KNOCK) {

            // 自分の手札を選択
            for (int i = bmpAreaHand1.length - 1; i >= 0; i--) {
                // While knocking by hand, taps on hand slots grow or shrink the meld selection
                // under clickMeldHand's rules.
                if (bmpAreaHand1[i].containsPos(ex, ey)) {
                    if (clickMeldHand(i)) {
                        return true;
                    }
                }
            }

            // 選択したカードの枚数を取得
            int count = getCountSelectedHand1();

            // 選択カードなし
            if (count == 0) {
                // With nothing selected, OK works only when checkKnockingDiscardAll accepts the
                // hand, given the card that may not be discarded. One or two selected cards leave
                // only Cancel, matching what drawMessageButton shows.
                if (main.engine.checkKnockingDiscardAll(getExceptCard())) {
                    // OKボタン押下
                    if (bmpAreaBtn1.containsPos(ex, ey)) {
                        clickKnockOK();
                        return true;
                    }
                }

                // 選択カードが3枚以上まで、セット処理可能
            } else if (count >= 3) {
                // セットOKボタン押下
                if (bmpAreaBtn1.containsPos(ex, ey)) {
                    // Three or more selected cards can be moved into meld1 as one group.
                    clickMeldSelect();
                    return true;
                }
            }

            // キャンセル押下
            if (bmpAreaBtn2.containsPos(ex, ey)) {
                clickKnockCancel();
                return true;
            }

            // メルドOKの状態（メルド）
        } else if (main.engine.getState() == GameEngine.STATE_MELD) {
            // OKボタン押下
            if (bmpAreaBtn1.containsPos(ex, ey)) {
                // The defender's meld step: the button runs clickMeld, which either melds
                // automatically or opens manual selection.
                clickMeld();
                return true;
            }

            // メルドPASS/OKの状態
        } else if (main.engine.getState() == GameEngine.STATE_MELD_SELECT) {

            // 自分の手札を選択
            for (int i = bmpAreaHand1.length - 1; i >= 0; i--) {
                if (bmpAreaHand1[i].containsPos(ex, ey)) {
                    if (clickMeldHand(i)) {
                        return true;
                    }
                }
            }

            // 選択したカードの枚数を取得
            int count = getCountSelectedHand1();

            // 選択カードなし
            if (count == 0) {
                // OKボタン押下
                if (bmpAreaBtn1.containsPos(ex, ey)) {
                    clickMeldOK();
                    return true;
                }

                // キャンセルボタン押下
                if (bmpAreaBtn2.containsPos(ex, ey)) {
                    clickMeldCancel();
                    return true;
                }

                // 選択カードが1枚の場合は、レイオフ可能か判断
            } else if (count == 1 && main.engine.checkLayoffHand1(getCardSelectedHand1()[0]) >= 0) {
                // レイオフボタン押下
                if (bmpAreaBtn1.containsPos(ex, ey)) {
                    // A single selected card offers Layoff only when checkLayoffHand1 finds an
                    // opponent meld it fits, signalled by a result of 0 or more.
                    clickLayoffSelect();
                    return true;
                }

                // 選択したのが3枚以上はセット
            } else if (count >= 3) {
                // セットボタン押下
                if (bmpAreaBtn1.containsPos(ex, ey)) {
                    clickMeldSelect();
                    return true;
                }
            }

            // スコア集計待ちの状態
        } else if (main.engine.getState() == GameEngine.STATE_SHOW_SCORE) {
            // OKボタン押下
            if (bmpAreaBtn1.containsPos(ex, ey)) {
                // OK totals the hand and opens the score dialog.
                clickShowScore();
                return true;
            }

            // ゲームオーバ
        } else if (main.engine.getState() == GameEngine.STATE_PLAY_END) {
            // 何もしない
        }

        return false;
    }

    public boolean checkEventCardMove() {

        // カードをドラッグ可能なステージかどうか判定

        int state = main.engine.getState();
        // While a pass message is showing, the state that follows the message decides whether
        // dragging is allowed.
        if (state == GameEngine.STATE_MESSAGE) {
            state = motionNextState;
        }

        // Player1 may drag during its own pass, draw and discard turns. During the opponent's
        // turn, any state numerically from ELDER_FIRST to DISCARD_MOVE also allows it, so player1
        // can tidy its hand while the opponent plays.
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            return (
                // パス
                    state == GameEngine.STATE_ELDER_FIRST ||
                            state == GameEngine.STATE_YOUNGER_FIRST ||
                            // ドロー
                            state == GameEngine.STATE_DRAW ||
                            // カード破棄
                            state == GameEngine.STATE_DISCARD
            );

        } else if (main.engine.getTurn() == GameEngine.PLAYER2) {
            return (
                    (state >= GameEngine.STATE_ELDER_FIRST &&
                            state <= GameEngine.STATE_DISCARD_MOVE)
            );
        }
        return false;
    }

    public boolean clickEventCardMove(int ex, int ey) {

        // Drag handling is off under tap-only control or in states that forbid it; clickEvent then
        // carries on with normal taps.
        if (main.settings.getControl() == GameSettings.CONTROL_TAP ||
                !checkEventCardMove()) {
            return false;
        }

        // 自分の手札を選択
        for (int i = 10; i >= 0; i--) {
            if (bmpAreaHand1[i].containsPos(ex, ey)) {

                // Pressing a hand slot with no card held picks that card up. With a card held, the
                // hand shifts to move it into the pressed slot. Held from 2 and dropped on 5:
                // slots 3, 4 and 5 move to 2, 3 and 4, and the card lands in 5. Held from 5 and
                // dropped on 2: slots 2, 3 and 4 move to 3, 4 and 5.
                Card[] hand = main.engine.layout.hand1;

                // 手札並び替え
                if (dragCard != null) {
                    // The shift runs under the holder's lock, so any code synchronizing on the
                    // same holder never sees the hand halfway through.
                    synchronized (main.getHolder()) {
                        if (dragCardIndex < i) {
                            for (int j = dragCardIndex; j < i; j++) {
                                hand[j] = hand[j + 1];
                            }
                            hand[i] = dragCard;
                        } else {
                            for (int j = dragCardIndex; j > i; j--) {
                                hand[j] = hand[j - 1];
                            }
                            hand[i] = dragCard;
                        }
                    }

                    // 手札選択処理
                } else {
                    if (hand[i] != null) {
                        setDragCard(bmpAreaHand1[i], hand[i], ex, ey);
                        dragCardIndex = i;
                    } else {
                        // An empty slot under the touch picks nothing up, and the scan goes on to
                        // lower slots.
                        continue;
                    }
                }
                return true;
            }
        }

        // 自分の手札以外は、破棄処理
        if ((state != 4 &&
                main.engine.getTurn() == GameEngine.PLAYER1 &&
                dragCard != null) &&
                main.engine.getState() == GameEngine.STATE_DISCARD) {
            // A held card dropped on the discard pile during player1's own discard turn is
            // discarded. On success, dragNoDrawView stops touchEventUp from redrawing, because the
            // discard animation takes over.
            if (bmpAreaDiscard.containsPos(ex, ey)) {
                if (clickDiscardPile()) {
                    dragNoDrawView = true;
                    dragCard = null;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * カットボタン 押下
     */
    void clickCut() {

        // setInitDeal(true) comes first so the start button disappears and clickEvent stops taking
        // it. The freshly shuffled pile is sent before the animation, so the peer rebuilds the
        // same pile and pops the same cut cards. A send failure goes to errorNet, and no cut
        // starts.
        try {
            // ゲーム初期化
            main.engine.setInitDeal(true);
            main.engine.shuffle();
            // ブルートゥースの場合
            if (checkNet()) {
                // デッキを送信
                btWriteCut();
            }

            main.engine.setState(GameEngine.STATE_CUT);
            motionSeq = 0;
            setAnimationCut();

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * ディールボタン 押下
     */
    void clickDeal() {

        // The dealer's turn is set before shuffling. Online, the deck goes to the peer, which
        // rebuilds it in btReadDeal; offline, the AI is reset for the new hand.
        try {
            // ゲーム初期化
            main.engine.setInitDeal(true);
            initDealerTurn();
            main.engine.shuffle();
            // ブルートゥースの場合
            if (checkNet()) {
                // デッキを送信
                btWriteDeal();
                // コンピュータの場合
            } else {
                // ＡＩを初期化
                main.brain.init();
            }

            main.engine.setState(GameEngine.STATE_DEAL);
            motionSeq = 0;
            setAnimationDeal();

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * パス 押下
     */
    void clickPass() {

        // Only player1's own pass is sent; a pass by player2 either came from the peer or from the
        // AI.
        try {
            // ブルートゥースの場合
            if (main.engine.getTurn() == GameEngine.PLAYER1 && checkNet()) {
                // パスを送信
                btWritePass();
            }

            // 次の状態を判定
            int nextState;
            // The elder player's pass offers the upcard to the younger player; the younger
            // player's pass starts normal drawing.
            if (main.engine.getState() == GameEngine.STATE_ELDER_FIRST) {
                nextState = GameEngine.STATE_YOUNGER_FIRST;
            } else {
                nextState = GameEngine.STATE_DRAW;
            }

            // # 相手プレイヤーの場合
            if (main.engine.getTurn() == GameEngine.PLAYER2) {
                // メッセージを表示して待つ
                initDrawMessage();
                // The opponent's pass shows a message and goes through STATE_MESSAGE.
                // exitAnimationMessageWait then clears it, passes the turn and enters the stored
                // state, which checkEventCardMove also reads in the meantime.
                setDrawMessage(bmpMsgIPass, posMsgWidthSmall);
                motionMsgInit = true;
                motionMsgChangeTurn = true;
                motionNextState = nextState;
                main.engine.setState(GameEngine.STATE_MESSAGE);
                setAnimationMessageWait();
                // # 自分のプレイヤーの場合
            } else {
                // Player1's own pass switches turn and state at once, with no message.
                changeTurn();
                main.engine.setState(nextState);
                state = getThinkState();
                drawView();
            }

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * 捨て場のカードをドロー
     */
    void clickTakeDiscard() {

        try {

            CardLayout l = main.engine.layout;

            // 捨て場がカードゼロの場合は、処理不要
            if (l.discard.size() == 0) {
                // An empty discard pile ignores the request and sends nothing.
                return;
            }

            // ブルートゥースの場合
            if (main.engine.getTurn() == GameEngine.PLAYER1 && checkNet()) {
                btWriteTakeDiscard();
            }

            // 取ったカードを記録
            takenCard = l.discard.getTopCard();

            // The top card is recorded before the animation pops it, so getExceptCard can forbid
            // discarding it this turn.
            main.engine.setState(GameEngine.STATE_DRAW_MOVE);
            motionSeq = 0;
            motionDraw = MOTION_DRAW_DISCARD;
            initSelectedCard();
            setAnimationDraw();

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * 山札のカードをドロー
     */
    void clickTakePile() {

        try {
            // パス中の場合は、処理不要
            if (main.engine.getState() == GameEngine.STATE_ELDER_FIRST ||
                    main.engine.getState() == GameEngine.STATE_YOUNGER_FIRST) {
                // The pile is closed while the first upcard is offered: player1 sees toast1 and
                // nothing else happens.
                toast1.show();
                return;
            }

            // ブルートゥースの場合
            if (main.engine.getTurn() == GameEngine.PLAYER1 && checkNet()) {
                btWriteTakePile();
            }

            // 取ったカード情報初期化
            takenCard = null;

            // A pile draw clears takenCard, which lifts the discard limit left by any earlier
            // discard draw.
            main.engine.setState(GameEngine.STATE_DRAW_MOVE);
            motionSeq = 0;
            motionDraw = MOTION_DRAW_PILE;
            initSelectedCard();
            setAnimationDraw();

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * 捨て牌選択
     *
     * @return true:処理完了 false:未処理
     */
    boolean clickDiscardPile() {

        // Returns true only once the discard animation has started. Rejections and send failures
        // return false, which lets clickEventCardMove keep holding the card.
        boolean ret = false;

        try {
            Card selectedCard;
            int selectedIndex;

            // ドラッグ＆ドロップ操作の場合
            if (main.engine.getTurn() == GameEngine.PLAYER1 &&
                    main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG) {
                // In tap-and-drag mode, player1's discard is the held card rather than the tapped
                // selection.
                selectedCard = dragCard;
                selectedIndex = dragCardIndex;
                // クリック操作の場合
            } else {
                selectedCard = getSelectedCard();
                selectedIndex = getSelectedIndex();
            }

            // カードが未選択の場合は、処理不要
            if (selectedCard == null) {
                // Refusals: no card chosen; the just-taken upcard when the rules forbid it,
                // matched by key; or, once melds are laid, a card that checkKnockingDiscard
                // rejects. The last two show toast2.
                return false;

                // 取ったアップカードは捨てられない
            } else if (main.settings.getBtTakenUpcard() == GameSettings.TAKEN_UPCARD_DISABLE &&
                    takenCard != null &&
                    selectedCard.getKey() == takenCard.getKey()) {
                toast2.show();
                return false;

                // メルド後に捨てられないカードの場合は、処理不要
            } else if (main.engine.getPlayerCountMeld() > 0 &&
                    !main.engine.checkKnockingDiscard(selectedCard)) {
                toast2.show();
                return false;
            }

            // ブルートゥースの場合
            if (main.engine.getTurn() == GameEngine.PLAYER1 && checkNet()) {
                btWriteDiscard(selectedCard);
            }

            // 最初のアップカードを設定
            if (main.engine.getFirstUpcard() == null) {
                // The first discarded card becomes the first upcard when none was set, as in a
                // no-upcard deal, where exitAnimationDeal leaves it null.
                main.engine.setFirstUpcard(selectedCard);
            }

            // ＡＩにカード情報を送る
            if (main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
                // Against the AI, every discard by either player is passed to memoryCard.
                main.brain.memoryCard(selectedCard);
            }

            // motionCard and motionIndexFrom tell setAnimationDiscard which slot empties; the
            // selection is cleared before the animation starts.
            main.engine.setState(GameEngine.STATE_DISCARD_MOVE);
            motionSeq = 0;
            motionCard = selectedCard;
            motionIndexFrom = selectedIndex;
            initSelectedCard();
            setAnimationDiscard();

            ret = true;
        } catch (IOException e) {
            errorNet();
        }

        return ret;
    }

    /**
     * 手札選択
     */
    boolean clickHand(int i) {

        // An occupied slot has three outcomes: select it; unselect it when it is already chosen
        // (same key); or start a swap with the chosen card. An empty slot returns false.
        Card[] hand = main.engine.getPlayerHand();
        if (hand[i] != null) {

            Card selectedCard = getSelectedCard();

            // 未選択状態の場合
            if (selectedCard == null) {
                // カードを選択
                setSelectedIndex(hand[i], i);
                drawView();

                // 選択中のカードを選択解除
            } else if (hand[i].getKey() == selectedCard.getKey()) {
                // カード選択解除
                setSelectedIndex(null, 0);
                drawView();

                // 違うカードを選択中に、他のカードを選択
            } else {

                // メルドしている場合は、処理不可
                if (main.engine.getPlayerCountMeld() > 0) {
                    // Once melds are laid the hand may not be reordered, so the tap is refused and
                    // clickEvent goes on to lower slots.
                    return false;
                }

                // カード入れ替え
                motionNextState = main.engine.getState();
                main.engine.setState(GameEngine.STATE_CHANGE_CARD);
                motionSeq = 0;
                motionCard = selectedCard;
                motionIndexFrom = getSelectedIndex();
                motionIndexTo = i;
                initSelectedCard();
                setAnimationChangeCard();
            }
            return true;
        }
        return false;
    }

    /**
     * ノック 押下
     */
    void clickKnock() {

        try {

            // The opponent's hand is sorted first. The automatic path, used for the opponent or
            // with auto-meld on, picks the melds itself. The manual path backs up player1's hand
            // and waits for selections in STATE_KNOCK.
            initSelectedCard();

            // 相手の手札を並び替え
            CardLayout l = main.engine.getCardLayout();
            l.hand2 = main.engine.getSortedHand(l.hand2, false, GameSettings.SORT_DESCENDING_ORDER, getExceptCard());

            // 相手または自動メルドの場合
            if (main.engine.getTurn() == GameEngine.PLAYER2 || main.settings.getAutoMeld()) {

                // 手札を取得
                Card[] hand = main.engine.getPlayerHand();

                main.engine.setState(GameEngine.STATE_MELD_MOVE);
                motionSeq = 0;

                // メルド処理
                motionMeld = main.engine.searchMeld(hand, false, null);
                // 最小スコアをチェック
                int score = main.engine.searchMinScore(hand, motionMeld);
                // gin処理
                if (score == 0) {
                    // A best meld that leaves a score of 0 counts as both gin and big gin.
                    // Otherwise the melds are searched again with knocking rules and the upcard
                    // exclusion from getExceptCard.
                    main.engine.setGin(true);
                    main.engine.setBigGin(true);
                    // knock処理
                } else {
                    motionMeld = main.engine.searchMeld(hand, true, getExceptCard());
                }
                // ブルートゥースの場合
                if (main.engine.getTurn() == GameEngine.PLAYER1 && checkNet()) {
                    // Player1's automatic knock is sent as the engine's knock string before the
                    // animation starts.
                    btWriteKnock(main.engine.getKnockString1(hand, motionMeld));
                }
                setAnimationKnock();

                // プレイヤーの場合
            } else {

                // 手札の内容をバックアップ
                Card[] hand = main.engine.getPlayerHand();
                // Backup that clickKnockCancel restores.
                for (int i = 0; i < hand.length; i++) {
                    selectedBackup[i] = hand[i];
                }
                selectedMeldIndex = 0;

                main.engine.setState(GameEngine.STATE_KNOCK);
                drawView();
            }

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * メルド 押下
     */
    void clickMeld() {

        // Defender's meld. On the automatic path the hand is melded, then searchLayoff fills a
        // fresh motionLayoff with the opponent-meld index for each slot and returns how many cards
        // lay off. On the manual path the hand is backed up and STATE_MELD_SELECT waits for
        // choices.
        try {
            initSelectedCard();

            // 相手または自動メルドの場合
            if (main.engine.getTurn() == GameEngine.PLAYER2 || main.settings.getAutoMeld()) {

                // 手札を取得
                Card[] hand = main.engine.getPlayerHand();
                Card[] oppo = main.engine.getOpponentMeld();

                main.engine.setState(GameEngine.STATE_MELD_MOVE);
                motionSeq = 0;

                // メルド
                motionMeld = main.engine.searchMeld(hand, false, null);
                // レイオフ処理
                motionLayoff = new int[hand.length];
                motionLayoffCount = main.engine.searchLayoff(hand, motionMeld, oppo, motionLayoff);
                // ブルートゥースの場合
                if (main.engine.getTurn() == GameEngine.PLAYER1 && checkNet()) {
                    btWriteMeld(main.engine.getMeldString1(hand, motionMeld, oppo, motionLayoff));
                }
                setAnimationMeld();

                // プレイヤーの場合
            } else {

                // 手札の内容をバックアップ
                Card[] hand = main.engine.getPlayerHand();
                for (int i = 0; i < hand.length; i++) {
                    selectedBackup[i] = hand[i];
                }
                selectedMeldIndex = 0;

                main.engine.setState(GameEngine.STATE_MELD_SELECT);
                drawView();
            }

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * ノックOK 押下
     */
    void clickKnockOK() {

        // Confirms a manual knock. Online, the built player meld goes to the peer; the knocker is
        // set either way.
        try {

            // ブルートゥースの場合
            if (checkNet()) {
                Card[] meld = main.engine.getPlayerMeld();
                btWriteKnock(main.engine.getKnockString2(meld));
            }

            main.engine.setKnocker(GameEngine.PLAYER1);

            // gin処理
            if (main.engine.getPlayerCountHand() == 0) {
                // No cards left in the hand means gin and big gin: the turn passes and the
                // opponent melds at once. Otherwise player1 stays in STATE_DISCARD to drop one
                // more card.
                main.engine.setGin(true);
                main.engine.setBigGin(true);
                changeTurn();
                main.engine.setState(GameEngine.STATE_MELD);
                // knock処理
            } else {
                main.engine.setState(GameEngine.STATE_DISCARD);
            }
            state = getThinkState();
            drawView();

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * ノックキャンセル 押下
     */
    void clickKnockCancel() {

        // 選択したカードをクリア
        initSelectedCard();

        // 手札の内容を復元、メルドカードをクリア
        Card[] hand = main.engine.getPlayerHand();
        // Undo: hand slots come back from the backup taken in clickKnock, the player meld empties,
        // selectedMeldIndex restarts, and play returns to the plain discard state.
        for (int i = 0; i < hand.length; i++) {
            hand[i] = selectedBackup[i];
        }
        Card[] meld = main.engine.getPlayerMeld();
        for (int i = 0; i < meld.length; i++) {
            meld[i] = null;
        }
        selectedMeldIndex = 0;

        main.engine.setState(GameEngine.STATE_DISCARD);
        drawView();
    }

    /**
     * メルドOK 押下
     */
    void clickMeldOK() {

        try {
            // ブルートゥースの場合
            if (checkNet()) {
                // Sends both melds plus player1's layoffs (layoff2) and their targets, then scores
                // at once.
                CardLayout l = main.engine.layout;
                btWriteMeld(main.engine.getMeldString2(l.meld1, l.meld2, l.layoff2, l.layoffIndex2));
            }
            clickShowScore();

        } catch (IOException e) {
            errorNet();
        }
    }

    /**
     * メルドCANCEL 押下
     */
    void clickMeldCancel() {

        // Undo for manual melding: the hand, the player meld and the layoff arrays of both sides
        // are reset. The state stays STATE_MELD_SELECT, so selection starts over.
        initSelectedCard();

        // 手札の内容を復元、メルドやレイオフカードをクリア
        Card[] hand = main.engine.getPlayerHand();
        for (int i = 0; i < hand.length; i++) {
            hand[i] = selectedBackup[i];
        }
        Card[] meld = main.engine.getPlayerMeld();
        for (int i = 0; i < meld.length; i++) {
            meld[i] = null;
        }
        selectedMeldIndex = 0;
        CardLayout l = main.engine.layout;
        for (int i = 0; i < l.layoff1.length; i++) {
            l.layoff1[i] = null;
            l.layoffIndex1[i] = -1;
            l.layoffSeq1[i] = -1;
            l.layoff2[i] = null;
            l.layoffIndex2[i] = -1;
            l.layoffSeq2[i] = -1;
        }

        drawView();
    }

    /**
     * メルド用の手札選択 押下
     *
     * @return true:選択状態を変更した false:未処理
     */
    boolean clickMeldHand(int i) {

        // The first selected card is free. Each further card must extend the selection as a set or
        // a run, and a chosen card may be unselected only from a run's end. With 4♠5♠6♠ chosen, 3♠
        // or 7♠ can be added, and 5♠ cannot be removed.
        Card[] hand = main.engine.getPlayerHand();
        if (hand[i] != null) {

            if (getCountSelectedHand1() > 0) {

                Card[] card = getCardSelectedHand1();
                // 未選択の場合
                if (!selectedHand1[i]) {
                    if (checkMeldSet(hand[i], card) ||
                            checkMeldSequence(hand[i], card)) {
                        selectedHand1[i] = true;
                    } else {
                        return false;
                    }

                    // 選択済みの場合
                } else {
                    if (checkMeldSequenceUnselect(hand[i], card)) {
                        selectedHand1[i] = false;
                    } else {
                        return false;
                    }
                }

            } else {
                selectedHand1[i] = !selectedHand1[i];
            }

            drawView();
            return true;
        }

        return false;
    }

    /**
     * 選択したカードがセットになるか
     */
    boolean checkMeldSet(Card card, Card[] selected) {

        // Requires at least one selected card. Accepts only when all selected ranks are equal
        // (smallest equals largest) and the new card has that rank. Three 8s accept another 8; a
        // mixed 8 and 9 accept nothing.
        Card min = null;
        Card max = null;
        for (int i = 0; i < selected.length; i++) {
            if (min == null || min.getRank() > selected[i].getRank()) {
                min = selected[i];
            }
            if (max == null || max.getRank() < selected[i].getRank()) {
                max = selected[i];
            }
        }

        return (min.getRank() == max.getRank() && min.getRank() == card.getRank());
    }

    /**
     * 選択したカードがシーケンスになるか
     */
    boolean checkMeldSequence(Card card, Card[] selected) {

        // The selection must be non-empty (see checkMeldSet). Every selected card must have the
        // new card's suit, so a same-rank pair is never extended into a run.
        Card min = null;
        Card max = null;
        boolean sameSuit = true;
        for (int i = 0; i < selected.length; i++) {
            if (min == null || min.getRank() > selected[i].getRank()) {
                min = selected[i];
            }
            if (max == null || max.getRank() < selected[i].getRank()) {
                max = selected[i];
            }
            sameSuit &= selected[i].getSuit() == card.getSuit();
        }
        // Accepts the rank just below the lowest selected card or just above the highest. With 5♥
        // and 6♥ selected, minr is 4 and maxr is 7, so 4♥ or 7♥ may join.
        int minr = min.getRank() - 1;
        int maxr = max.getRank() + 1;

        return (sameSuit && (card.getRank() == minr || card.getRank() == maxr));
    }

    /**
     * 選択していたカードを選択解除できるか（両端のカードのみ）
     */
    boolean checkMeldSequenceUnselect(Card card, Card[] selected) {

        // Only the lowest or highest rank may leave, so a run never splits: from 3, 4 and 5, the 3
        // or the 5 may be unselected. In a set all ranks match, so any card may leave.
        Card min = null;
        Card max = null;
        for (int i = 0; i < selected.length; i++) {
            if (min == null || min.getRank() > selected[i].getRank()) {
                min = selected[i];
            }
            if (max == null || max.getRank() < selected[i].getRank()) {
                max = selected[i];
            }
        }

        return (min.getRank() == card.getRank() || max.getRank() == card.getRank());
    }

    /**
     * メルド処理（セット） 押下
     */
    void clickMeldSelect() {
        // Both selection actions store the current state, KNOCK or MELD_SELECT, in motionNextState
        // and switch to STATE_MELD_MOVE for the move. Their exit handlers restore the stored
        // state.
        motionSeq = 0;
        motionNextState = main.engine.getState();
        main.engine.setState(GameEngine.STATE_MELD_MOVE);
        setAnimationMeldSelect();
    }

    /**
     * レイオフ処理（セット） 押下
     */
    void clickLayoffSelect() {
        motionSeq = 0;
        motionNextState = main.engine.getState();
        main.engine.setState(GameEngine.STATE_MELD_MOVE);
        setAnimationLayoffSelect();
    }

    /**
     * スコア集計 押下
     */
    void clickShowScore() {
        // PLAY_END is set before totaling, and final scores are computed only when checkGameEnd
        // reports the game over. The dialog is opened through showMessageThread.
        main.engine.setState(GameEngine.STATE_PLAY_END);
        main.engine.setTotalScore();
        if (main.engine.checkGameEnd()) {
            main.engine.setFinalScore();
        }
        drawView();
        showMessageThread();
    }

    /**
     * 再ディール
     */
    void clickRedeal() {

        // ディーラー変更
        main.engine.changeDealer();
        // Next hand: the dealer alternates. Offline, the new dealer deals at once. Online, only
        // the side whose player1 deals shuffles and sends; the other side waits in STATE_DEAL with
        // panel state 5 until btReadDeal receives the deck.
        main.engine.initGame();

        // ＡＩの場合
        if (main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
            clickDeal();

            // ブルートゥースの場合
        } else {
            if (main.engine.getDealer() == GameEngine.PLAYER1) {
                clickDeal();

            } else {
                main.engine.setState(GameEngine.STATE_DEAL);
                state = 5;
            }
        }
    }

    /**
     * 捨てられないカード（取ったアップカード）を取得
     */
    Card getExceptCard() {

        // Returns the taken upcard only under TAKEN_UPCARD_DISABLE; otherwise, and after a pile
        // draw, it returns null.
        if (main.settings.getBtTakenUpcard() == GameSettings.TAKEN_UPCARD_DISABLE) {
            return takenCard;
        } else {
            return null;
        }
    }

    /**
     * カード選択中の設定
     */
    void setDragCard(DrawBitmap bmp, Card card, int x, int y) {
        // Records where inside the card the touch landed, so the card keeps that offset while it
        // follows the finger. Card at (100, 500) and touch at (120, 530): the diff is (20, 30) and
        // the card is drawn at (100, 500).
        dragCard = card;
        dragDiffX = x - bmp.getPosX();
        dragDiffY = y - bmp.getPosY();
        dragMoveDiffX = x - dragDiffX;
        dragMoveDiffY = y - dragDiffY;
        dragNoDrawView = false;
    }

    /**
     * カード選択中の移動時イベント
     */
    public void touchEventMove(int x, int y) {
        if (dragCard != null) {
            // Continuing the example, a touch at (200, 400) draws the card at (180, 370). No
            // redraw happens here while the panel state is 4.
            dragMoveDiffX = x - dragDiffX;
            dragMoveDiffY = y - dragDiffY;
            if (state != 4) {
                drawView();
            }
        }
    }

    /**
     * カード選択中の移動完了時イベント
     */
    public void touchEventUp(int x, int y) {
        if (dragCard != null) {
            // The release is handled as a tap at the release point, so clickEventCardMove can
            // reorder or discard the held card. The card is then dropped under main's lock.
            clickEvent(x, y);
            synchronized (main) {
                dragCard = null;
                if (state != 4 && !dragNoDrawView) {
                    drawView();
                }
            }
        }
    }

    /**
     * プレイヤーの選択カードを初期化
     */
    void initSelectedCard() {

        // メルド中の手札選択を初期化
        for (int i = 0; i < selectedHand1.length; i++) {
            // Clears both the multi-card meld marks and each player's single selection.
            selectedHand1[i] = false;
        }

        // player1 選択カードを初期化
        selectedCard1 = null;
        selectedIndex1 = 0;

        // player2 選択カードを初期化
        selectedCard2 = null;
        selectedIndex2 = 0;
    }

    /**
     * 選択カード取得
     */
    Card getSelectedCard() {
        // The selection getters and setter act on the player whose turn it is, so the AI's picks
        // land in the player2 fields.
        return (main.engine.getTurn() == GameEngine.PLAYER1) ? selectedCard1 : selectedCard2;
    }

    /**
     * 選択カードのインデックス取得
     */
    int getSelectedIndex() {
        return (main.engine.getTurn() == GameEngine.PLAYER1) ? selectedIndex1 : selectedIndex2;
    }

    /**
     * 選択カードのインデックスを設定
     */
    void setSelectedIndex(Card card, int index) {
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            selectedCard1 = card;
            selectedIndex1 = index;
        } else {
            selectedCard2 = card;
            selectedIndex2 = index;
        }
    }

    /**
     * 選択したカードの枚数を取得
     */
    int getCountSelectedHand1() {
        int count = 0;
        for (int i = 0; i < selectedHand1.length; i++) {
            if (selectedHand1[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * 選択したカードのインデックスを取得
     */
    int[] getIndexSelectedHand1() {
        // Returns the slot indexes of the marked cards in ascending order: marks at 1, 4 and 7
        // give [1, 4, 7].
        int[] selected = new int[getCountSelectedHand1()];
        for (int i = 0, j = 0; i < selectedHand1.length; i++) {
            if (selectedHand1[i]) {
                selected[j] = i;
                j++;
            }
        }
        return selected;
    }

    /**
     * 選択したカードを取得
     */
    Card[] getCardSelectedHand1() {
        // Returns the cards of the marked slots of hand1 in slot order; the length equals
        // getCountSelectedHand1.
        CardLayout l = main.engine.layout;
        Card[] selected = new Card[getCountSelectedHand1()];
        for (int i = 0, j = 0; i < selectedHand1.length; i++) {
            if (selectedHand1[i]) {
                selected[j] = l.hand1[i];
                j++;
            }
        }
        return selected;
    }

    /**
     * 最初にカットするプレイヤーを取得
     */
    int getFirstCut() {

        // Online, the first cutter comes from the handshake; offline, the engine decides.
        if (checkNet()) {
            return btFirstCut;
        } else {
            return main.engine.getFirstCut();
        }
    }

    /**
     * 最初のディーラーターンを設定
     */
    void initDealerTurn() {
        main.engine.initTurn();
        setTitleBar();
    }

    /**
     * 最初の非ディーラーターンを設定
     */
    void initNonDealerTurn() {
        // Adds one changeTurn after initTurn, so the other player gets the first turn. Like the
        // other turn helpers, it refreshes the title afterwards.
        main.engine.initTurn();
        main.engine.changeTurn();
        setTitleBar();
    }

    /**
     * ターン交換
     */
    void changeTurn() {
        main.engine.changeTurn();
        setTitleBar();
    }

    /**
     * ターン設定
     */
    void setTurn(int player) {
        main.engine.setTurn(player);
        setTitleBar();
    }

    /**
     * アクションバーのプレイヤー名を更新
     */
    @Override
    void setTitleBar() {

        // The status bar text changes on the handler's thread; the new thread only posts the work.
        // Player1's name shows on its own turns. On the opponent's turn the opponent's name shows,
        // except offline with animation off, where player1's name stays.
        Thread t = new Thread(new Runnable() {

            public void run() {

                handler.post(new Runnable() {
                    public void run() {

                        // 自分の手番の場合
                        if (main.engine.getTurn() == GameEngine.PLAYER1) {
                            main.context.setStatus(getPlayerName1());

                            // 相手の手番の場合
                        } else {
                            // ブルートゥースの場合
                            if (checkNet() && checkNetConnection()) {
                                main.context.setStatus(getPlayerName2());
                                // アニメーション非表示設定の場合
                            } else if (main.settings.getAnimation() == GameSettings.ANIMATION_OFF) {
                                main.context.setStatus(getPlayerName1());
                                // 相手の名前を表示
                            } else {
                                main.context.setStatus(getPlayerName2());
                            }
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * 自分の名前を取得
     */
    String getPlayerName1() {
        // Both name getters return empty before the game starts. Online they return the names from
        // btSetName; otherwise they return the names from settings.
        if (main.engine.getState() == GameEngine.STATE_NONE) {
            return "";

        } else if (checkNet() && checkNetConnection()) {
            return btPlayerName1;
        } else {
            return main.settings.getPlayerName();
        }
    }

    /**
     * 相手の名前を取得
     */
    String getPlayerName2() {
        if (main.engine.getState() == GameEngine.STATE_NONE) {
            return "";

        } else if (checkNet() && checkNetConnection()) {
            return btPlayerName2;
        } else {
            return main.settings.getAIName();
        }
    }

    /**
     * ゲームレイアウトを描画
     */
    @Override
    void drawLayout(Canvas g) {

        // Painting order decides what covers what: info, pile with its count, discard pile, melds,
        // layoffs, both hands, cut cards, the dragged card, start button, messages, and finally
        // player1's buttons. The pile, discard and cut areas are moved to their spots as they are
        // drawn.
        CardLayout l = main.engine.getCardLayout();

        // 画面情報
        drawInformation(g);

        // 山
        drawPile(g, l.pile, posPileX, posPileY);
        drawCountCard(g, l.pile, posPileX, posPileY, SHOW_COUNT_DOWN);
        main.setPosition(bmpAreaPile, posPileX, posPileY);

        // 捨て場
        main.drawBitmap(g, bmpCard2, posDiscardX, posDiscardY);
        drawPile(g, l.discard, posDiscardX, posDiscardY);
        main.setPosition(bmpAreaDiscard, posDiscardX, posDiscardY);

        // プレイヤー1メルド
        drawMeld(g, l.meld1, posMeld1X, posMeld1Y);

        // プレイヤー2メルド
        drawMeld(g, l.meld2, posMeld2X, posMeld2Y);

        // プレイヤー1レイオフ
        drawLayoff(g, l.meld1, l.layoff1, l.layoffIndex1, l.layoffSeq1, posMeld1X, posMeld1Y - posLayoffMarginY);

        // プレイヤー2レイオフ
        drawLayoff(g, l.meld2, l.layoff2, l.layoffIndex2, l.layoffSeq2, posMeld2X, posMeld2Y + posLayoffMarginY);

        // プレイヤー1手札
        int posX = (int) (posHand1X * main.getRatioX());
        // Hand positions are scaled here, and drawHand1/drawHand2 paint without further scaling;
        // the same scaled positions go into the hand hit areas.
        int posY = (int) (posHand1Y * main.getRatioY());
        int margin = (int) (posHandMarginX * main.getRatioX());
        drawHand1(g, l.hand1, posX, posY, margin, bmpAreaHand1);

        // プレイヤー2手札
        posX = (int) (posHand2X * main.getRatioX());
        posY = (int) (posHand2Y * main.getRatioY());
        margin = (int) (posHandMarginX * main.getRatioX());
        drawHand2(g, l.hand2, posX, posY, margin, bmpAreaHand2);

        // カット
        drawCard(g, l.card1, posCut1X, posCut1Y);
        drawCard(g, l.card2, posCut2X, posCut2Y);
        main.setPosition(bmpAreaCut1, posCut1X, posCut1Y);
        main.setPosition(bmpAreaCut2, posCut2X, posCut2Y);

        // 移動中のカード
        drawMoveCard(g);

        // 初期状態の場合
        if (main.engine.getState() == GameEngine.STATE_NONE &&
                !main.engine.isInitDeal()) {

            // Same start-button test as clickEvent; the button appears only before the first deal
            // has begun.
            if (checkNet() &&
                    (!checkNetConnection() ||
                            main.engine.getDealer() == GameEngine.PLAYER2 ||
                            btInitStage == 0)) {
                return;
            }

            if (main.settings.getBtFirstDealer() == GameSettings.FIRST_DEALER_CUT_HIGHER ||
                    main.settings.getBtFirstDealer() == GameSettings.FIRST_DEALER_CUT_LOWER) {
                bmpAreaBtn1 = drawButton(g, bmpBtnCut, posBtn1X, posBtn1Y);
            } else {
                bmpAreaBtn1 = drawButton(g, bmpBtnDeal, posBtn1X, posBtn1Y);
            }
        }

        // メッセージ
        if (bmpDrawMsg1 != null) {
            drawMessage(g, bmpDrawMsg1, drawMsgWidth1, drawMsgType1);
        }
        if (bmpDrawMsg2 != null) {
            drawMessage(g, bmpDrawMsg2, drawMsgWidth2, drawMsgType2);
        }

        // ボタン
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            // Buttons are drawn only during player1's turn, so only player1 sees them.
            drawMessageButton(g);
        }
    }

    void drawMessageButton(Canvas g) {

        // ステータス管理
        int state = main.engine.getState();
        // During a swap animation, the buttons of the state being returned to stay visible.
        if (main.engine.getState() == GameEngine.STATE_CHANGE_CARD) {
            state = motionNextState;
        }

        // 通常の状態
        if (state == GameEngine.STATE_NONE ||
                state == GameEngine.STATE_CUT ||
                state == GameEngine.STATE_DEAL) {

            // パスの状態
        } else if (state == GameEngine.STATE_ELDER_FIRST) {
            bmpAreaBtn1 = drawButton(g, bmpBtnPass, posBtn3X, posBtn3Y);

        } else if (state == GameEngine.STATE_YOUNGER_FIRST) {
            bmpAreaBtn1 = drawButton(g, bmpBtnPass, posBtn3X, posBtn3Y);

            // ドローの状態
        } else if (state == GameEngine.STATE_DRAW) {

            // 捨て牌選択の状態
        } else if (state == GameEngine.STATE_DISCARD) {

            // ノックボタンの表示判定
            if (!main.settings.getAutoMeld() &&
                    main.engine.getPlayerCountMeld() == 0 ||
                    main.engine.checkKnocking()) {
                // ノックボタン
                bmpAreaBtn1 = drawButton(g, bmpBtnKnock, posBtn3X, posBtn3Y);
            }

            // ノックOKの状態
        } else if (state == GameEngine.STATE_KNOCK) {

            // Manual knock buttons: OK and Cancel when nothing is chosen and a valid discard
            // remains; Meld and Cancel for three or more cards; otherwise Cancel alone in the
            // centre spot.
            int count = getCountSelectedHand1();

            // 選択カードなしでノック可能
            if (count == 0 && main.engine.checkKnockingDiscardAll(getExceptCard())) {
                // OKボタン
                bmpAreaBtn1 = drawButton(g, bmpBtnOK, posBtn21X, posBtn21Y);
                bmpAreaBtn2 = drawButton(g, bmpBtnCancel, posBtn22X, posBtn22Y);

            } else if (count >= 3) {
                bmpAreaBtn1 = drawButton(g, bmpBtnMeld, posBtn21X, posBtn21Y);
                bmpAreaBtn2 = drawButton(g, bmpBtnCancel, posBtn22X, posBtn22Y);

                // それ以外はキャンセルのみ
            } else {
                bmpAreaBtn2 = drawButton(g, bmpBtnCancel, posBtn1X, posBtn1Y);
            }

            // メルドOKの状態（メルド）
        } else if (state == GameEngine.STATE_MELD) {

            // メルドボタン
            bmpAreaBtn1 = drawButton(g, bmpBtnMeld, posBtn1X, posBtn1Y);

            // メルドPASS/OKの状態
        } else if (state == GameEngine.STATE_MELD_SELECT) {

            // Manual meld buttons: OK and Cancel with nothing chosen; Layoff for one card that
            // fits an opponent meld; Meld for three or more cards. One or two cards that fit
            // nothing show no button.
            int count = getCountSelectedHand1();
            // 選択カードなし
            if (count == 0) {
                // OKボタン
                bmpAreaBtn1 = drawButton(g, bmpBtnOK, posBtn21X, posBtn21Y);
                bmpAreaBtn2 = drawButton(g, bmpBtnCancel, posBtn22X, posBtn22Y);

                // 選択カードが1枚
            } else if (count == 1 && main.engine.checkLayoffHand1(getCardSelectedHand1()[0]) >= 0) {
                // レイオフボタン
                bmpAreaBtn1 = drawButton(g, bmpBtnLayoff, posBtn1X, posBtn1Y);

                // 選択カードが3枚以上
            } else if (count >= 3) {
                // セットボタン
                bmpAreaBtn1 = drawButton(g, bmpBtnMeld, posBtn1X, posBtn1Y);
            }

            // スコア集計待ちの状態
        } else if (state == GameEngine.STATE_SHOW_SCORE) {
            // スコア集計ボタン
            bmpAreaBtn1 = drawButton(g, bmpBtnOK, posBtn1X, posBtn1Y);
        }
    }

    void drawHand1(Canvas g, Card[] card, int x, int y, int margin, DrawBitmap[] area) {

        // Each slot's hit area is positioned even when the slot is empty. The held card is skipped
        // so drawMoveCard can paint it at the finger. A card is framed when it is marked for
        // melding or is player1's single selection.
        for (int i = 0; i < GameEngine.CARD_HAND_COUNT; i++) {

            int px = x + margin * i;

            if (card[i] != null) {
                if (dragCard == null || dragCard.getKey() != card[i].getKey()) {
                    boolean select = false;
                    if (selectedHand1[i] ||
                            (selectedCard1 != null &&
                                    card[i].getKey() == selectedCard1.getKey())) {
                        select = true;
                    }
                    drawCardWithoutRatio(g, card[i], px, y, select);
                }
            }

            main.setPositionWithoutRatio(area[i], px, y);
        }
    }

    void drawHand2(Canvas g, Card[] card, int x, int y, int margin, DrawBitmap[] area) {

        for (int i = 0; i < GameEngine.CARD_HAND_COUNT; i++) {

            // The opponent's cards keep their own face state; Card.getReverse decides whether the
            // back shows.
            if (card[i] != null) {
                drawCardWithoutRatio(g, card[i], x + margin * i, y, false);
            }

            main.setPositionWithoutRatio(area[i], margin * i + x, y);
        }
    }

    /**
     * メルドカードを描画
     */
    void drawMeld(Canvas g, Card[] meld, int x, int y) {

        // Null entries separate meld groups and advance x by posMeldMarginX, while cards advance
        // it by posHandMarginX. At size 4 with ratio 1, cards land at 11, 98 and 185; a null then
        // moves x from 272 to 372 for the next group.
        int posX = (int) (x * main.getRatioX());
        int posY = (int) (y * main.getRatioY());

        for (int i = 0; i < meld.length; i++) {
            if (meld[i] == null) {
                posX += (int) (posMeldMarginX * main.getRatioX());
            } else {
                drawCardWithoutRatio(g, meld[i], posX, posY, false);
                posX += (int) (posHandMarginX * main.getRatioX());
            }
        }
    }

    void setMeldPosition(Card[] meld, int x, int y, DrawBitmap[] bmpArea) {

        // Walks the meld exactly as drawMeld does, so animation targets land where drawMeld later
        // paints. Only non-null entries get an area, so null entries of bmpArea stay null.
        int posX = (int) (x * main.getRatioX());
        int posY = (int) (y * main.getRatioY());

        for (int i = 0; i < meld.length; i++) {
            if (meld[i] == null) {
                posX += (int) (posMeldMarginX * main.getRatioX());
            } else {
                bmpArea[i] = new DrawBitmap();
                main.setPositionWithoutRatio(bmpArea[i], posX, posY);
                posX += (int) (posHandMarginX * main.getRatioX());
            }
        }
    }

    void drawLayoff(Canvas g, Card[] meld, Card[] layoff, int[] layoffIndex, int[] layoffSeq, int x, int y) {

        int posX = (int) (x * main.getRatioX());
        int posY = (int) (y * main.getRatioY());

        // For meld card i, the layoffs whose layoffIndex is i are drawn in layoffSeq order 1, 2, 3
        // and so on. After each match the scan restarts from 0 (j = -1, then j++), and it ends
        // when no card has the next number. Each layoff sits posLayoffMarginX further right than
        // the last.
        for (int i = 0; i < meld.length; i++) {
            if (meld[i] == null) {
                posX += (int) (posMeldMarginX * main.getRatioX());
            } else {
                int seq = 1;
                int diffx = 0;
                for (int j = 0; j < layoff.length; j++) {
                    if (layoffIndex[j] == i && layoffSeq[j] == seq) {
                        drawCardWithoutRatio(g, layoff[j], posX + diffx, posY, false);
                        diffx += (int) (posLayoffMarginX * main.getRatioX());
                        seq++;
                        // 次の順番を先頭から探し直す
                        j = -1;
                    }
                }
                posX += (int) (posHandMarginX * main.getRatioX());
            }
        }
    }

    void setLayoffPosition(Card[] meld, Card[] layoff, int[] layoffIndex, int[] layoffSeq, int x, int y, DrawBitmap[] bmpArea) {

        // Same walk as drawLayoff, filling areas indexed by layoff slot, so each animation target
        // matches where drawLayoff paints.
        int posX = (int) (x * main.getRatioX());
        int posY = (int) (y * main.getRatioY());

        for (int i = 0; i < meld.length; i++) {
            if (meld[i] == null) {
                posX += (int) (posMeldMarginX * main.getRatioX());
            } else {
                int seq = 1;
                int diffx = 0;
                for (int j = 0; j < layoff.length; j++) {
                    if (layoffIndex[j] == i && layoffSeq[j] == seq) {
                        bmpArea[j] = new DrawBitmap();
                        main.setPositionWithoutRatio(bmpArea[j], posX + diffx, posY);
                        diffx += (int) (posLayoffMarginX * main.getRatioX());
                        seq++;
                        // 次の順番を先頭から探し直す
                        j = -1;
                    }
                }
                posX += (int) (posHandMarginX * main.getRatioX());
            }
        }
    }

    void drawPile(Canvas g, CardPile pile, int x, int y) {

        // Cards are painted in list order, so later entries cover earlier ones.
        Card[] list = pile.getCardList();
        int cnt = MAX_DRAW_PILE;
        int start = 0;
        if (list.length > cnt) {
            start = list.length - cnt;
        }

        for (int i = start; i < list.length; i++) {
            drawCard(g, list[i], x, y);
        }
    }

    void drawCard(Canvas g, Card c, int x, int y) {

        // Scales the design coordinates before painting.
        int posX = (int) (x * main.getRatioX());
        int posY = (int) (y * main.getRatioY());

        drawCardWithoutRatio(g, c, posX, posY, false);
    }

    void drawCardWithoutRatio(Canvas g, Card c, int x, int y, boolean select) {

        // A null card draws nothing, which keeps empty slots blank.
        if (c == null) {
            // なし
            return;
        }

        int posX = x;
        int posY = y;
        float rate = 0;
        boolean rev = false;
        boolean resize = false;

        // アニメーション中のカードは、アニメーションの位置で描画
        if (state == 4 && main.settings.getAnimation() != GameSettings.ANIMATION_OFF) {
            // While the panel state is 4 and animation is on, a card in flight is drawn at its
            // animation position instead of its slot, matched by key. Animation types pair with
            // motion holders: 5 with mMove, 6 with mMoveAll, 7 with mMoveAllTypeB, 8 with
            // mMoveAllTypeC, 2 with mFlip and 3 with mFlipAll.
            if (mMoveLayout != null && mMoveLayout.card != null &&
                    anmManager.getType() == 5 && mMove.type == 2) {
                if (c.getKey() == mMoveLayout.card.getKey()) {
                    posX = mMoveLayout.posX;
                    posY = mMoveLayout.posY;
                }
            } else if (mMoveAllLayout != null && mMoveAllLayout.card != null &&
                    (anmManager.getType() == 6 && mMoveAll.type == 2 ||
                            anmManager.getType() == 7 && mMoveAllTypeB.type == 2 ||
                            anmManager.getType() == 8 && mMoveAllTypeC.type == 2)) {
                // Move-all lists end at their first null entry.
                for (int i = 0; i < mMoveAllLayout.card.length; i++) {
                    if (mMoveAllLayout.card[i] == null) {
                        break;
                    }
                    if (c.getKey() == mMoveAllLayout.card[i].getKey()) {
                        posX = mMoveAllLayout.posX[i];
                        posY = mMoveAllLayout.posY[i];
                        break;
                    }
                }
            } else if (mFlipLayout != null && mFlipLayout.card != null &&
                    anmManager.getType() == 2 && mFlip.type == 2) {
                if (c.getKey() == mFlipLayout.card.getKey()) {
                    posX = mFlipLayout.posX;
                    posY = mFlipLayout.posY;
                    rate = mFlipLayout.rate;
                    rev = mFlipLayout.reverse;
                    resize = true;
                }
            } else if (mFlipAllLayout != null && mFlipAllLayout.card != null &&
                    anmManager.getType() == 3 && mFlipAll.type == 2) {
                for (int i = 0; i < mFlipAllLayout.card.length; i++) {
                    if (mFlipAllLayout.card[i] == null) {
                        break;
                    }
                    if (c.getKey() == mFlipAllLayout.card[i].getKey()) {
                        posX = mFlipAllLayout.posX[i];
                        posY = mFlipAllLayout.posY[i];
                        rate = mFlipAllLayout.rate;
                        rev = mFlipAllLayout.reverse;
                        resize = true;
                        break;
                    }
                }
            }
        }

        // リサイズ処理
        if (resize) {
            // A flip draws the card scaled by rate, showing the back while reverse is set and the
            // face otherwise.
            if (rev) {
                main.drawBitmapResizeWithoutRatio(g, bmpCard1, posX, posY, rate, 1);
            } else {
                int s = c.getSuit();
                int r = c.getRank();
                main.drawBitmapResizeWithoutRatio(g, bmpCard0, posX, posY, rate, 1);
                main.drawBitmapResizeWithoutRatio(g, bmpCard[s - 1][r - 1], posX, posY, rate, 1);
            }
        } else {
            if (c.getReverse()) {
                main.drawBitmapWithoutRatio(g, bmpCard1, posX, posY);
            } else {
                // Suit and rank start at 1, hence the -1 when indexing bmpCard: suit 2, rank 11
                // uses bmpCard[1][10].
                int s = c.getSuit();
                int r = c.getRank();
                // 選択中のカードは枠付きで描画
                if (select) {
                    main.drawBitmapWithoutRatio(g, bmpCard3, posX, posY);
                } else {
                    main.drawBitmapWithoutRatio(g, bmpCard0, posX, posY);
                }
                main.drawBitmapWithoutRatio(g, bmpCard[s - 1][r - 1], posX, posY);
            }
        }
    }

    /**
     * 山札枚数のステータス表示
     */
    void drawCountCard(Canvas g, CardPile pile, int x, int y, int updown) {

        // No count is shown before dealing is over.
        if (main.engine.getState() == GameEngine.STATE_NONE ||
                main.engine.getState() == GameEngine.STATE_CUT ||
                main.engine.getState() == GameEngine.STATE_DEAL) {
            return;
        }

        int posY;
        if (updown == SHOW_COUNT_UP) {
            posY = -posCountCardUpY;
        } else {
            posY = posCountCardDownY;
        }

        // 残りカード数を表示
        int num = pile.size();
        // The count is capped at 99 to fit two digits, and 0 draws nothing. For 31, num10 is 3 at
        // posCountCard21X and num1 is 1 at posCountCard22X; 7 draws a single digit at
        // posCountCard1X.
        if (num >= 100) {
            num = 99;
        }
        if (num == 0) {
            // なし
        } else if (num < 10) {
            main.drawBitmap(g, bmpScoreNum[num], posCountCard1X + x, y + posY);
        } else {
            int num10 = num / 10;
            int num1 = num % 10;
            main.drawBitmap(g, bmpScoreNum[num10], posCountCard21X + x, y + posY);
            main.drawBitmap(g, bmpScoreNum[num1], posCountCard22X + x, y + posY);
        }
    }

    /**
     * ゲーム情報を描画
     */
    void drawInformation(Canvas g) {

        // Nothing is shown before the game starts.
        if (main.engine.getState() == GameEngine.STATE_NONE) {
            return;
        }

        int score1 = main.engine.getTotalScore1();
        int trick1 = main.engine.getWinCount1();
        drawInformationScore(g, posScore1X, posScore1Y, score1, trick1, GameEngine.PLAYER1);

        int score2 = main.engine.getTotalScore2();
        int trick2 = main.engine.getWinCount2();
        drawInformationScore(g, posScore2X, posScore2Y, score2, trick2, GameEngine.PLAYER2);
    }

    /**
     * ゲーム情報を描画（プレイヤー毎）
     */
    void drawInformationScore(Canvas g, int posScoreX, int posScoreY, int score, int trick, int player) {

        // With an Oklahoma option on, the first upcard's suit and rank appear only in player1's
        // block.
        if (player == GameEngine.PLAYER1 && (main.settings.getBtOklahoma() || main.settings.getBtOklahomaSpade())) {
            Card upcard = main.engine.getFirstUpcard();
            if (upcard != null) {
                main.drawBitmap(g, getBitmapScoreSuit(upcard.getSuit()), posScoreInfo1X + posScoreX, posScoreInfoY + posScoreY);
                main.drawBitmap(g, bmpScoreRank[upcard.getRank()], posScoreInfo2X + posScoreX, posScoreInfoY + posScoreY);
            }
        }
        // The dealer mark goes to whichever player deals.
        if (player == main.engine.getDealer()) {
            main.drawBitmap(g, bmpScoreDealer, posScoreInfo3X + posScoreX, posScoreInfoY + posScoreY);
        }

        drawInformationPoint(g, posScoreX, posScoreTotalY + posScoreY, score);
        drawInformationPoint(g, posScoreX, posScoreTrickY + posScoreY, trick);
    }

    void drawInformationPoint(Canvas g, int posX, int posY, int score) {

        // Scores are capped at 999. Leading zeros are dropped but inner zeros are kept: 105 draws
        // 1, 0, 5; 50 draws 5, 0; 7 draws only 7.
        if (score >= 1000) {
            score = 999;
        }

        int num100 = score / 100;
        int num10 = (score % 100) / 10;
        int num1 = (score % 100) % 10;

        if (num100 != 0) {
            main.drawBitmap(g, bmpScoreNum[num100], posScoreTotal100X + posX, posY);
        }
        if (num100 != 0 || num10 != 0) {
            main.drawBitmap(g, bmpScoreNum[num10], posScoreTotal10X + posX, posY);
        }
        main.drawBitmap(g, bmpScoreNum[num1], posScoreTotal1X + posX, posY);
    }

    DrawBitmap getBitmapScoreSuit(int suit) {

        // Returns null for any suit other than the four constants.
        DrawBitmap bmp = null;
        switch (suit) {
            case Card.SUIT_SPADE:
                bmp = bmpScoreSpade;
                break;

            case Card.SUIT_HEART:
                bmp = bmpScoreHeart;
                break;

            case Card.SUIT_DIAMOND:
                bmp = bmpScoreDiamond;
                break;

            case Card.SUIT_CLUB:
                bmp = bmpScoreClub;
                break;
        }
        return bmp;
    }

    /**
     * メッセージ表示初期化
     */
    void initDrawMessage() {
        bmpDrawMsg1 = null;
        bmpDrawMsg2 = null;
    }

    void setDrawMessage(DrawBitmap bmp, int width) {
        DrawBitmap[] bmp2 = {bmp};
        setDrawMessage(bmp2, width);
    }

    void setDrawMessage(DrawBitmap[] bmp, int width) {

        // Only one message shows at a time: the current player's row is set and the other row is
        // cleared.
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            drawMsgWidth1 = width;
            drawMsgType1 = DRAW_MSG_PLAYER1;
            bmpDrawMsg1 = bmp;
            bmpDrawMsg2 = null;
        } else {
            drawMsgWidth2 = width;
            drawMsgType2 = DRAW_MSG_PLAYER2;
            bmpDrawMsg2 = bmp;
            bmpDrawMsg1 = null;
        }
    }

    void drawMessage(Canvas g, DrawBitmap bmp, int width, int type) {
        DrawBitmap[] bmp2 = {bmp};
        drawMessage(g, bmp2, width, type);
    }

    void drawMessage(Canvas g, DrawBitmap[] bmp, int width, int type) {
        DrawBitmap b;
        int x;
        int y;
        // The width selects x and the frame bitmap for the row, and the content is centred within
        // the scaled width.
        if (type == DRAW_MSG_PLAYER1) {
            y = posMsgY1;
            if (width == posMsgWidthSmall) {
                x = posMsgXSmall;
                b = bmpMsg11;
            } else if (width == posMsgWidthMedium) {
                x = posMsgXMedium;
                b = bmpMsg12;
            } else {
                x = posMsgXLarge;
                b = bmpMsg13;
            }
        } else if (type == DRAW_MSG_PLAYER2) {
            y = posMsgY2;
            if (width == posMsgWidthSmall) {
                x = posMsgXSmall;
                b = bmpMsg21;
            } else if (width == posMsgWidthMedium) {
                x = posMsgXMedium;
                b = bmpMsg22;
            } else {
                x = posMsgXLarge;
                b = bmpMsg23;
            }
        } else {
            y = posMsgY3;
            if (width == posMsgWidthSmall) {
                x = posMsgXSmall;
                b = bmpMsg31;
            } else if (width == posMsgWidthMedium) {
                x = posMsgXMedium;
                b = bmpMsg32;
            } else {
                x = posMsgXLarge;
                b = bmpMsg33;
            }
        }

        x = (int) (x * main.getRatioX());
        y = (int) (y * main.getRatioY());

        // 描画サイズ計算
        int mw = 0;
        for (int i = 0; i < bmp.length; i++) {
            if (bmp[i] != null) {
                mw += bmp[i].getWidth();
            }
        }

        width = (int) (width * main.getRatioX());
        // Small width 410 at ratio 1 with 300 pixels of content gives posX = x + (410 - 300) / 2 =
        // x + 55.
        int posX = x + (int) ((width - mw) / 2.0f);
        int posY = y;

        // 描画
        mw = 0;
        main.drawBitmapWithoutRatio(g, b, x, y);
        for (int i = 0; i < bmp.length; i++) {
            if (bmp[i] != null) {
                main.drawBitmapWithoutRatio(g, bmp[i], posX + mw, posY);
                mw += bmp[i].getWidth();
            }
        }
    }

    /**
     * ボタンを描画
     */
    DrawBitmap drawButton(Canvas g, DrawBitmap bmpBtn, int x, int y) {
        // Paints the label over the shared background; the label bitmap is returned as the
        // button's hit area.
        main.drawBitmap(g, bmpBtn1, x, y);
        main.drawBitmap(g, bmpBtn, x, y);
        return bmpBtn;
    }

    DrawBitmap getBitmapArea(int posX, int posY) {
        DrawBitmap bmp = new DrawBitmap(main.bmpManager.bmpCard0);
        main.setPosition(bmp, posX, posY);
        return bmp;
    }

    void drawMoveCard(Canvas g) {

        // Only tap-and-drag control paints a held card, and the card is read from hand1 at
        // dragCardIndex.
        if (main.settings.getControl() != GameSettings.CONTROL_TAP_AND_DRAG) {
            return;
        }

        if (dragCard != null) {
            drawCardWithoutRatio(g, main.engine.layout.hand1[dragCardIndex], dragMoveDiffX, dragMoveDiffY, false);
        }
    }

    /**
     * 結果画面表示
     */
    void showMessageThread() {

        // isShowMessage goes up before the dialog is posted; the dialog itself is built on the
        // handler's thread.
        isShowMessage = true;

        Thread t = new Thread(new Runnable() {

            public void run() {

                handler.post(new Runnable() {
                    public void run() {
                        showMessage();
                    }
                });
            }
        });
        t.start();
    }

    void showMessage() {

        // ダイアログビューを作成
        LayoutInflater factory = LayoutInflater.from(main.context);
        View v = factory.inflate(R.layout.dialog, main.context.findViewById(R.id.layout_root));

        // スコアを取得
        int handScore1 = main.engine.getHandScore1();
        // At game end the totals already include bonuses, so the bonuses are removed here to show
        // the score before them. The dialog then shows previous = total - hand score: a total of
        // 120 with a hand of 25 shows 95, +25 and 120.
        int handScore2 = main.engine.getHandScore2();
        int totalScore1 = main.engine.getTotalScore1();
        int totalScore2 = main.engine.getTotalScore2();
        if (main.engine.checkGameEnd()) {
            totalScore1 -= main.engine.getBonusScore1();
            totalScore2 -= main.engine.getBonusScore2();
        }

        String strHandScore1 = "";
        // A hand score of 0 shows blank rather than +0.
        if (main.engine.getHandScore1() > 0) {
            strHandScore1 = "+" + String.valueOf(handScore1);
        }

        String strHandScore2 = "";
        if (main.engine.getHandScore2() > 0) {
            strHandScore2 = "+" + String.valueOf(handScore2);
        }

        // スコアを表示
        TextView txtPlayerName1 = v.findViewById(R.id.dlg_player_name1);
        txtPlayerName1.setText(getPlayerName1());
        TextView txtPlayerName2 = v.findViewById(R.id.dlg_player_name2);
        txtPlayerName2.setText(getPlayerName2());
        TextView txtScore1 = v.findViewById(R.id.dlg_score1);
        txtScore1.setText(String.valueOf(totalScore1 - handScore1));
        TextView txtScore2 = v.findViewById(R.id.dlg_score2);
        txtScore2.setText(String.valueOf(totalScore2 - handScore2));
        TextView txtHandScore1 = v.findViewById(R.id.dlg_hand_score1);
        txtHandScore1.setText(strHandScore1);
        TextView txtHandScore2 = v.findViewById(R.id.dlg_hand_score2);
        txtHandScore2.setText(strHandScore2);
        TextView txtTotalScore1 = v.findViewById(R.id.dlg_total_score1);
        txtTotalScore1.setText(String.valueOf(totalScore1));
        TextView txtTotalScore2 = v.findViewById(R.id.dlg_total_score2);
        txtTotalScore2.setText(String.valueOf(totalScore2));

        // メッセージダイアログを表示
        AlertDialog.Builder b = new AlertDialog.Builder(main.context);
        b.setView(v);
        b.setTitle(R.string.dlg_title);
        b.setCancelable(false);
        b.setPositiveButton(R.string.dlg_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // At game over the end dialog follows; otherwise the flag drops and the
                        // next hand is dealt.
                        if (msgDialog != null) {
                            msgDialog = null;
                            // ゲームオーバー
                            if (main.engine.checkGameEnd()) {
                                showMessageEnd();
                                // 次へ進む
                            } else {
                                isShowMessage = false;
                                clickRedeal();
                            }
                            dialog.dismiss();
                        }
                    }
                }
        );
        // Kept so that the button handler and doBluetoothError can tell whether this dialog is
        // still current.
        msgDialog = b.show();
    }

    void showMessageEnd() {

        // ダイアログビューを作成
        LayoutInflater factory = LayoutInflater.from(main.context);
        View v = factory.inflate(R.layout.dialog_end, main.context.findViewById(R.id.layout_root));

        // スコアを取得
        int totalScore1 = main.engine.getTotalScore1();
        // Bonus and final scores show only when above 0, and the winner label goes to the player
        // returned by checkWinPlayer.
        int totalScore2 = main.engine.getTotalScore2();
        int bonusScore1 = main.engine.getBonusScore1();
        int bonusScore2 = main.engine.getBonusScore2();
        int finalScore1 = main.engine.getFinalScore1();
        int finalScore2 = main.engine.getFinalScore2();

        String strBonusScore1 = "";
        String strBonusScore2 = "";
        if (main.engine.getBonusScore1() > 0) {
            strBonusScore1 += "+" + String.valueOf(bonusScore1);
        }
        if (main.engine.getBonusScore2() > 0) {
            strBonusScore2 += "+" + String.valueOf(bonusScore2);
        }

        String strFinalScore1 = "";
        String strFinalScore2 = "";
        if (main.engine.getFinalScore1() > 0) {
            strFinalScore1 = String.valueOf(finalScore1);
        }
        if (main.engine.getFinalScore2() > 0) {
            strFinalScore2 = String.valueOf(finalScore2);
        }

        String strPlayerWin1 = "";
        String strPlayerWin2 = "";
        int win = main.engine.checkWinPlayer();
        if (win == GameEngine.PLAYER1) {
            strPlayerWin1 = main.context.getResources().getString(R.string.str_winner);
        }
        if (win == GameEngine.PLAYER2) {
            strPlayerWin2 = main.context.getResources().getString(R.string.str_winner);
        }

        // スコアを表示
        TextView txtPlayerName1 = v.findViewById(R.id.dlg_player_name1);
        txtPlayerName1.setText(getPlayerName1());
        TextView txtPlayerName2 = v.findViewById(R.id.dlg_player_name2);
        txtPlayerName2.setText(getPlayerName2());
        TextView txtHandScore1 = v.findViewById(R.id.dlg_hand_score1);
        // The hand column shows total minus bonus.
        txtHandScore1.setText(String.valueOf(totalScore1 - bonusScore1));
        TextView txtHandScore2 = v.findViewById(R.id.dlg_hand_score2);
        txtHandScore2.setText(String.valueOf(totalScore2 - bonusScore2));
        TextView txtBonusScore1 = v.findViewById(R.id.dlg_bonus_score1);
        txtBonusScore1.setText(strBonusScore1);
        TextView txtBonusScore2 = v.findViewById(R.id.dlg_bonus_score2);
        txtBonusScore2.setText(strBonusScore2);
        TextView txtTotalScore1 = v.findViewById(R.id.dlg_total_score1);
        txtTotalScore1.setText(String.valueOf(totalScore1));
        TextView txtTotalScore2 = v.findViewById(R.id.dlg_total_score2);
        txtTotalScore2.setText(String.valueOf(totalScore2));
        TextView txtFinalScore1 = v.findViewById(R.id.dlg_final_score1);
        txtFinalScore1.setText(strFinalScore1);
        TextView txtFinalScore2 = v.findViewById(R.id.dlg_final_score2);
        txtFinalScore2.setText(strFinalScore2);
        TextView txtPlayerWin1 = v.findViewById(R.id.dlg_player_win1);
        txtPlayerWin1.setText(strPlayerWin1);
        TextView txtPlayerWin2 = v.findViewById(R.id.dlg_player_win2);
        txtPlayerWin2.setText(strPlayerWin2);

        // メッセージダイアログを表示
        AlertDialog.Builder b = new AlertDialog.Builder(main.context);
        b.setView(v);
        b.setTitle(R.string.dlg_title);
        b.setCancelable(false);
        b.setPositiveButton(R.string.dlg_close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (msgDialog != null) {
                            msgDialog = null;
                            isShowMessage = false;
                            // ゲームオーバー
                            if (main.engine.checkGameEnd()) {
                                // Closing at game end saves win statistics, resets engine and
                                // panel state, and restarts through setGameEnd.
                                savePlayStats();
                                main.engine.setState(GameEngine.STATE_NONE);
                                state = 0;
                                setGameEnd();
                                // 次へ進む
                            } else {
                                clickRedeal();
                            }
                            dialog.dismiss();
                        }
                    }
                }
        ).setNegativeButton(R.string.dlg_detail, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (msgDialog != null) {
                            msgDialog = null;
                            // Detail switches to showMessageDetail, whose close button returns to
                            // this dialog.
                            showMessageDetail();
                            dialog.dismiss();
                        }
                    }
                }
        );
        msgDialog = b.show();
    }

    void showMessageDetail() {

        // ダイアログビューを作成
        LayoutInflater factory = LayoutInflater.from(main.context);
        View v = factory.inflate(R.layout.dialog_details, main.context.findViewById(R.id.layout_root));

        // スコアを取得
        int box_bonus = main.settings.getBtBoxBonus();
        // Rebuilds the bonus breakdown for display. The game bonus goes to the higher pre-bonus
        // score, and to nobody on a tie. A box bonus is paid per hand won: box 25 with 3 wins
        // gives 75. A shutout bonus applies only when the opponent won no hand. The total row
        // shows the engine's own bonus figure.
        int game_bonus = main.settings.getBtGameBonus();
        int winCount1 = main.engine.getWinCount1();
        int winCount2 = main.engine.getWinCount2();
        int totalScore1 = main.engine.getTotalScore1();
        int totalScore2 = main.engine.getTotalScore2();
        int bonusScore1 = main.engine.getBonusScore1();
        int bonusScore2 = main.engine.getBonusScore2();
        int handScore1 = totalScore1 - bonusScore1;
        int handScore2 = totalScore2 - bonusScore2;

        int game_bonus1 = 0;
        int game_bonus2 = 0;
        if (handScore1 > handScore2) {
            game_bonus1 = game_bonus;
        } else if (handScore1 < handScore2) {
            game_bonus2 = game_bonus;
        }

        int box_bonus1 = box_bonus * winCount1;
        int box_bonus2 = box_bonus * winCount2;

        int shutout_bonus1 = 0;
        int shutout_bonus2 = 0;
        if (winCount2 == 0) {
            shutout_bonus1 = main.engine.getShutoutBonus(handScore1, game_bonus1 + box_bonus1);
        }
        if (winCount1 == 0) {
            shutout_bonus2 = main.engine.getShutoutBonus(handScore2, game_bonus2 + box_bonus2);
        }

        // スコアを表示
        TextView txtBoxBonusS = v.findViewById(R.id.box_bonus_s);
        txtBoxBonusS.setText(String.valueOf(box_bonus1));
        TextView txtBoxBonusN = v.findViewById(R.id.box_bonus_n);
        txtBoxBonusN.setText(String.valueOf(box_bonus2));
        TextView txtGameBonusS = v.findViewById(R.id.game_bonus_s);
        txtGameBonusS.setText(String.valueOf(game_bonus1));
        TextView txtGameBonusN = v.findViewById(R.id.game_bonus_n);
        txtGameBonusN.setText(String.valueOf(game_bonus2));
        TextView txtShutoutBonusS = v.findViewById(R.id.shutout_bonus_s);
        txtShutoutBonusS.setText(String.valueOf(shutout_bonus1));
        TextView txtShutoutBonusN = v.findViewById(R.id.shutout_bonus_n);
        txtShutoutBonusN.setText(String.valueOf(shutout_bonus2));
        TextView txtTotalS = v.findViewById(R.id.total_s);
        txtTotalS.setText(String.valueOf(bonusScore1));
        TextView txtTotalN = v.findViewById(R.id.total_n);
        txtTotalN.setText(String.valueOf(bonusScore2));

        // メッセージダイアログを表示
        AlertDialog.Builder b = new AlertDialog.Builder(main.context);
        b.setView(v);
        b.setTitle(R.string.dlg_title);
        b.setCancelable(false);
        b.setPositiveButton(R.string.dlg_close,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (msgDialog != null) {
                            msgDialog = null;
                            showMessageEnd();
                            dialog.dismiss();
                        }
                    }
                }
        );
        msgDialog = b.show();
    }

    void setGameEnd() {
        // Online, the first cutter alternates between games and the dealer follows it. The side
        // now dealing takes panel state 6, as the server does after its handshake, and the other
        // side takes state 5, as the client does. Offline, a fresh game starts.
        if (checkNet()) {
            initNewgameBt();
            if (btFirstCut == GameEngine.PLAYER1) {
                btFirstCut = GameEngine.PLAYER2;
                main.engine.setDealer(GameEngine.PLAYER2);
                drawView();
                state = 5;
            } else {
                btFirstCut = GameEngine.PLAYER1;
                main.engine.setDealer(GameEngine.PLAYER1);
                drawView();
                state = 6;
            }
        } else {
            newgame();
        }
    }

    void savePlayStats() {
        // Records one win or loss per finished game, keyed by the player ID from settings.
        int id = main.stats.getPlayerID(main.settings);
        boolean win = (main.engine.checkWinPlayer() == GameEngine.PLAYER1);
        main.stats.countWins(id, win);
        main.stats.save();
    }

    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    @Override
    void doBluetooth() {
        // Restarts the handshake from stage 0.
        state = 10;
        btInitStage = 0;
    }

    @Override
    void doBluetoothInit() {
        try {
            // Each call runs one handshake step for this side's role.
            if (main.net.getConnectionType() == NetConnection.TYPE_SERVER) {
                btServer();
            } else {
                btClient();
            }

        } catch (IOException e) {
            // 接続エラー
            errorNet();
        }
    }

    @Override
    void doBluetoothError() {
        // Dropping to STATE_NONE with btInitStage 0 hides the start button until a new handshake
        // completes.
        main.engine.setState(GameEngine.STATE_NONE);
        btInitStage = 0;
        // A dialog of the lost connection can no longer advance the game: its handlers act only
        // while msgDialog is set.
        final AlertDialog dialog = msgDialog;
        msgDialog = null;
        if (dialog != null) {
            // The dismissal is posted to the handler's thread.
            handler.post(new Runnable() {
                public void run() {
                    dialog.dismiss();
                }
            });
        }
        drawView();
    }

    boolean doBluetoothRead() {

        // Returns true when a message was read and acted on. A null read means nothing has arrived
        // yet, and the call returns false so it can try again later. Each message maps to the
        // click method a local tap would use; an unexpected message throws IOException, which goes
        // to errorNet.
        boolean chk = false;

        try {
            // 初期化
            if (main.engine.getState() == GameEngine.STATE_NONE) {
                // カットありの場合
                if (main.settings.getBtFirstDealer() == GameSettings.FIRST_DEALER_CUT_HIGHER ||
                        main.settings.getBtFirstDealer() == GameSettings.FIRST_DEALER_CUT_LOWER) {
                    // Before play, the non-starting side waits for the deck of a cut or a deal,
                    // following the same first-dealer rule as the starting side.
                    chk = btReadCut();
                } else {
                    chk = btReadDeal();
                }

                // カット
            } else if (main.engine.getState() == GameEngine.STATE_CUT) {
                // 何もしない

            } else if (main.engine.getState() == GameEngine.STATE_DEAL) {
                chk = btReadDeal();

                // 最初のアップカード（エルダー）
            } else if (main.engine.getState() == GameEngine.STATE_ELDER_FIRST) {
                chk = btReadElderFirst();

                // 最初のアップカード（ヤンガー）
            } else if (main.engine.getState() == GameEngine.STATE_YOUNGER_FIRST) {
                chk = btReadYoungerFirst();

                // ドロー
            } else if (main.engine.getState() == GameEngine.STATE_DRAW) {
                chk = btReadDraw();

                // 捨て牌選択
            } else if (main.engine.getState() == GameEngine.STATE_DISCARD) {
                chk = btReadDiscard();

                // ノックOK
            } else if (main.engine.getState() == GameEngine.STATE_KNOCK) {
                // 何もしない

                // メルド選択
            } else if (main.engine.getState() == GameEngine.STATE_MELD) {
                chk = btReadMeld();

            } else if (main.engine.getState() == GameEngine.STATE_MELD_SELECT) {
                // 何もしない

            } else if (main.engine.getState() == GameEngine.STATE_SHOW_SCORE) {
                // 何もしない

                // ゲームオーバ
            } else if (main.engine.getState() == GameEngine.STATE_PLAY_END) {
                // 何もしない
            }

        } catch (IOException e) {
            // 接続エラー
            errorNet();
        }

        return chk;
    }

    /**
     * セットアップ 親
     */
    void btServer() throws IOException {

        // 接続確立
        if (btInitStage == 0) {
            // One step per call: reading steps advance only when data has arrived, and writing
            // steps always advance. The server waits for the greeting, echoes it, swaps names,
            // answers the position request with non-dealer (becoming dealer and first cutter
            // itself), answers option queries, and finishes on ok.
            String data = main.net.read();
            if (data != null) {
                if ("hello gin rummy".equals(data)) {
                    btInitStage++;
                } else {
                    throw new IOException();
                }
            }

        } else if (btInitStage == 1) {
            main.net.write("hello gin rummy");
            btInitStage++;

            // プレイヤー名取得
        } else if (btInitStage == 2) {
            String data = main.net.read();
            if (data != null) {
                btSetName(main.settings.getPlayerName(), data, true);
                btInitStage++;
            }

        } else if (btInitStage == 3) {
            String name = main.settings.getPlayerName();
            main.net.write(name);
            btInitStage++;

            // 位置決め
        } else if (btInitStage == 4) {
            String data = main.net.read();
            if (data != null) {
                if ("position".equals(data)) {
                    btInitStage++;
                } else {
                    throw new IOException();
                }
            }

        } else if (btInitStage == 5) {
            main.net.write("non-dealer");
            main.engine.setDealer(GameEngine.PLAYER1);
            btFirstCut = GameEngine.PLAYER1;
            btInitStage++;

            // ゲームオプション設定
        } else if (btInitStage == 6) {
            // Every option query is answered with this side's own setting, which is also stored as
            // the Bt value, so the server's options rule the match. An unknown query gets the
            // reply disable, and the stage stays the same.
            String data = main.net.read();
            if (data != null) {
                if ("first dealer".equals(data)) {
                    int val = main.settings.getFirstDealer();
                    main.settings.setBtFirstDealer(val);
                    main.net.write(String.valueOf(val));
                } else if ("first upcard".equals(data)) {
                    int val = main.settings.getFirstUpcard();
                    main.settings.setBtFirstUpcard(val);
                    main.net.write(String.valueOf(val));
                } else if ("taken upcard".equals(data)) {
                    int val = main.settings.getTakenUpcard();
                    main.settings.setBtTakenUpcard(val);
                    main.net.write(String.valueOf(val));
                } else if ("target score".equals(data)) {
                    int val = main.settings.getTargetScore();
                    main.settings.setBtTargetScore(val);
                    main.net.write(String.valueOf(val));
                } else if ("gin bonus".equals(data)) {
                    int val = main.settings.getGinBonus();
                    main.settings.setBtGinBonus(val);
                    main.net.write(String.valueOf(val));
                } else if ("undercut bonus".equals(data)) {
                    int val = main.settings.getUndercutBonus();
                    main.settings.setBtUndercutBonus(val);
                    main.net.write(String.valueOf(val));
                } else if ("game bonus".equals(data)) {
                    int val = main.settings.getGameBonus();
                    main.settings.setBtGameBonus(val);
                    main.net.write(String.valueOf(val));
                } else if ("box bonus".equals(data)) {
                    int val = main.settings.getBoxBonus();
                    main.settings.setBtBoxBonus(val);
                    main.net.write(String.valueOf(val));
                } else if ("big gin bonus".equals(data)) {
                    int val = main.settings.getBigGinBonus();
                    main.settings.setBtBigGinBonus(val);
                    main.net.write(String.valueOf(val));
                } else if ("shutout bonus".equals(data)) {
                    int val = main.settings.getShutoutBonus();
                    main.settings.setBtShutoutBonus(val);
                    main.net.write(String.valueOf(val));
                } else if ("oklahoma".equals(data)) {
                    // Flags travel as 1 or 0.
                    int onf = (main.settings.getOklahoma() == true) ? 1 : 0;
                    main.settings.setBtOklahoma(main.settings.getOklahoma());
                    main.net.write(String.valueOf(onf));
                } else if ("spade".equals(data)) {
                    int onf = (main.settings.getOklahomaSpade() == true) ? 1 : 0;
                    main.settings.setBtOklahomaSpade(main.settings.getOklahomaSpade());
                    main.net.write(String.valueOf(onf));
                } else if ("end options".equals(data)) {
                    main.net.write("ok");
                    btInitStage++;
                } else {
                    main.net.write("disable");
                }
            }

            // 準備完了
        } else if (btInitStage == 7) {
            String data = main.net.read();
            if (data != null) {
                if ("ok".equals(data)) {
                    // Setup is done; panel state 6 lets player1 use the start button.
                    state = 6;
                    main.net.showConnected();
                    drawView();
                } else {
                    throw new IOException();
                }
            }
        }
    }

    /**
     * セットアップ 子
     */
    void btClient() throws IOException {

        // 接続確立
        if (btInitStage == 0) {
            // Mirror of btServer. The client greets, swaps names and asks for position; the
            // non-dealer reply makes the opponent dealer and first cutter. It then queries each
            // option in turn, adopts each reply, and ends by sending ok.
            main.net.write("hello gin rummy");
            btInitStage++;

        } else if (btInitStage == 1) {
            String data = main.net.read();
            if (data != null) {
                if ("hello gin rummy".equals(data)) {
                    btInitStage++;
                } else {
                    throw new IOException();
                }
            }

            // プレイヤー名取得
        } else if (btInitStage == 2) {
            String name = main.settings.getPlayerName();
            main.net.write(name);
            btInitStage++;

        } else if (btInitStage == 3) {
            String data = main.net.read();
            if (data != null) {
                btSetName(main.settings.getPlayerName(), data, false);
                btInitStage++;
            }

            // 位置決め
        } else if (btInitStage == 4) {
            main.net.write("position");
            btInitStage++;

        } else if (btInitStage == 5) {
            String data = main.net.read();
            if (data != null) {
                if ("non-dealer".equals(data)) {
                    main.engine.setDealer(GameEngine.PLAYER2);
                    btFirstCut = GameEngine.PLAYER2;
                    btInitStage++;
                } else {
                    throw new IOException();
                }
            }

            // ゲームオプション設定
        } else if (btInitStage == 6) {
            main.net.write("first dealer");
            btInitStage++;

        } else if (btInitStage == 7) {
            String data = main.net.read();
            if (data != null) {
                // A non-numeric reply makes Integer.parseInt throw NumberFormatException, which is
                // unchecked and passes by the IOException handler in doBluetoothInit.
                int val = Integer.parseInt(data);
                main.settings.setBtFirstDealer(val);
                btInitStage++;
            }

        } else if (btInitStage == 8) {
            main.net.write("first upcard");
            btInitStage++;

        } else if (btInitStage == 9) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtFirstUpcard(val);
                btInitStage++;
            }

        } else if (btInitStage == 10) {
            main.net.write("taken upcard");
            btInitStage++;

        } else if (btInitStage == 11) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtTakenUpcard(val);
                btInitStage++;
            }

        } else if (btInitStage == 12) {
            main.net.write("target score");
            btInitStage++;

        } else if (btInitStage == 13) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtTargetScore(val);
                btInitStage++;
            }

        } else if (btInitStage == 14) {
            main.net.write("target score");
            btInitStage++;

        } else if (btInitStage == 15) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtTargetScore(val);
                btInitStage++;
            }

        } else if (btInitStage == 16) {
            main.net.write("gin bonus");
            btInitStage++;

        } else if (btInitStage == 17) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtGinBonus(val);
                btInitStage++;
            }

        } else if (btInitStage == 18) {
            main.net.write("undercut bonus");
            btInitStage++;

        } else if (btInitStage == 19) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtUndercutBonus(val);
                btInitStage++;
            }

        } else if (btInitStage == 20) {
            main.net.write("game bonus");
            btInitStage++;

        } else if (btInitStage == 21) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtGameBonus(val);
                btInitStage++;
            }

        } else if (btInitStage == 22) {
            main.net.write("box bonus");
            btInitStage++;

        } else if (btInitStage == 23) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtBoxBonus(val);
                btInitStage++;
            }

        } else if (btInitStage == 24) {
            main.net.write("big gin bonus");
            btInitStage++;

        } else if (btInitStage == 25) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtBigGinBonus(val);
                btInitStage++;
            }

        } else if (btInitStage == 26) {
            main.net.write("shutout bonus");
            btInitStage++;

        } else if (btInitStage == 27) {
            String data = main.net.read();
            if (data != null) {
                int val = Integer.parseInt(data);
                main.settings.setBtShutoutBonus(val);
                btInitStage++;
            }

        } else if (btInitStage == 28) {
            main.net.write("oklahoma");
            btInitStage++;

        } else if (btInitStage == 29) {
            String data = main.net.read();
            if (data != null) {
                // 1 means on, and any other number means off.
                boolean onf = Integer.parseInt(data) == 1;
                main.settings.setBtOklahoma(onf);
                btInitStage++;
            }

        } else if (btInitStage == 30) {
            main.net.write("spade");
            btInitStage++;

        } else if (btInitStage == 31) {
            String data = main.net.read();
            if (data != null) {
                boolean onf = Integer.parseInt(data) == 1;
                main.settings.setBtOklahomaSpade(onf);
                btInitStage++;
            }

        } else if (btInitStage == 32) {
            main.net.write("end options");
            btInitStage++;

        } else if (btInitStage == 33) {
            String data = main.net.read();
            if (data != null) {
                if ("ok".equals(data)) {
                    btInitStage++;
                } else {
                    throw new IOException();
                }
            }

            // 準備完了
        } else if (btInitStage == 34) {
            main.net.write("ok");
            // Setup is done; panel state 5 waits for the server to start.
            state = 5;
            main.net.showConnected();
            drawView();
        }
    }

    /**
     * カット用のデッキを送信
     */
    void btWriteCut() throws IOException {

        CardLayout l = main.engine.getCardLayout();
        // The pile order is sent encrypted as one line, and the receiver rebuilds it after
        // initLayout.
        String str = l.pile.getSeqString();
        main.net.write(Common.encrypt(str, ENCRYPT_KEY));
    }

    /**
     * カット用のデッキを受信
     */
    boolean btReadCut() throws IOException {

        boolean ret = false;

        // Receiver side of the cut: the layout is reset, the pile is rebuilt from the decrypted
        // string, and the same cut animation runs, so both sides pop the same two cards. Returns
        // false while nothing has arrived.
        String data = main.net.read();
        if (data != null) {
            // ゲーム初期化
            main.engine.setState(GameEngine.STATE_CUT);
            setTitleBar();
            CardLayout l = main.engine.getCardLayout();
            l.initLayout();
            l.pile.setSeqString(Common.decrypt(data, ENCRYPT_KEY));

            // カットアニメーションへ
            motionSeq = 0;
            setAnimationCut();

            ret = true;
        }
        return ret;
    }

    /**
     * ディール用のデッキを送信
     */
    void btWriteDeal() throws IOException {

        CardLayout l = main.engine.getCardLayout();
        String str = l.pile.getSeqString();
        main.net.write(Common.encrypt(str, ENCRYPT_KEY));
    }

    /**
     * ディール用のデッキを受信
     */
    boolean btReadDeal() throws IOException {

        boolean ret = false;

        // Same as btReadCut but for a deal, with the dealer's turn set before the pile is rebuilt.
        String data = main.net.read();
        if (data != null) {
            // ゲーム初期化
            main.engine.setState(GameEngine.STATE_DEAL);
            initDealerTurn();
            CardLayout l = main.engine.getCardLayout();
            l.initLayout();
            l.pile.setSeqString(Common.decrypt(data, ENCRYPT_KEY));

            // ディールアニメーションへ
            motionSeq = 0;
            setAnimationDeal();

            ret = true;
        }
        return ret;
    }

    /**
     * パス
     */
    void btWritePass() throws IOException {
        // Move messages are short fixed words, or a prefix with a value after a colon; the reading
        // side matches them with startsWith.
        main.net.write("pass");
    }

    /**
     * 捨て場のカードをドロー
     */
    void btWriteTakeDiscard() throws IOException {
        main.net.write("take discard");
    }

    /**
     * 山札のカードをドロー
     */
    void btWriteTakePile() throws IOException {
        main.net.write("take pile");
    }

    /**
     * 捨て牌選択
     */
    void btWriteDiscard(Card card) throws IOException {
        // The card travels by its key; the peer finds it in its hand2 with getIndex2FromKey.
        main.net.write("discard:" + card.getKey());
    }

    /**
     * ノックOK
     */
    void btWriteKnock(String str) throws IOException {
        main.net.write("knock:" + str);
    }

    /**
     * メルドOK
     */
    void btWriteMeld(String str) throws IOException {
        if (str == null) {
            // A null meld string is sent as none.
            str = "none";
        }
        main.net.write("meld:" + str);
    }

    /**
     * パス
     */
    boolean btReadElderFirst() throws IOException {

        // The elder and younger offers accept the same two replies: take the discard or pass.
        boolean ret = false;

        // 読み込み
        String data = main.net.read();
        if (data == null) {
            ret = false;

            // 捨て場のカードを使う場合
        } else if (data.startsWith("take discard")) {
            ret = true;
            clickTakeDiscard();

            // パスの場合
        } else if (data.startsWith("pass")) {
            ret = true;
            clickPass();

            // それ以外
        } else {
            throw new IOException();
        }

        return ret;
    }

    /**
     * パス
     */
    boolean btReadYoungerFirst() throws IOException {

        boolean ret = false;

        // 読み込み
        String data = main.net.read();
        if (data == null) {
            ret = false;

            // 捨て場のカードを使う場合
        } else if (data.startsWith("take discard")) {
            ret = true;
            clickTakeDiscard();

            // パスの場合
        } else if (data.startsWith("pass")) {
            ret = true;
            clickPass();

            // それ以外
        } else {
            throw new IOException();
        }

        return ret;
    }

    /**
     * ドロー
     */
    boolean btReadDraw() throws IOException {

        boolean ret = false;

        // 読み込み
        String data = main.net.read();
        if (data == null) {
            ret = false;

            // 捨て場のカードを使う場合
        } else if (data.startsWith("take discard")) {
            ret = true;
            clickTakeDiscard();

            // 山札のカードを使う場合
        } else if (data.startsWith("take pile")) {
            ret = true;
            clickTakePile();

            // それ以外
        } else {
            throw new IOException();
        }

        return ret;
    }

    /**
     * 捨て牌選択
     */
    boolean btReadDiscard() throws IOException {

        boolean ret = false;

        // 読み込み
        String data = main.net.read();
        if (data == null) {
            ret = false;

            // 捨て牌の場合
        } else if (data.startsWith("discard")) {
            ret = true;
            // A discard message is validated first: a non-numeric key, or a key not found in the
            // opponent's hand, throws IOException. The card is then selected and discarded the
            // same way the AI does it.
            String val[] = data.split(":");
            if (val.length >= 2) {
                int key;
                try {
                    key = Integer.parseInt(val[1]);
                } catch (NumberFormatException e) {
                    throw new IOException();
                }
                int index = main.engine.getIndex2FromKey(key);
                if (index < 0 || index >= main.engine.getPlayerHand().length) {
                    throw new IOException();
                }
                clickHand(index);
                clickDiscardPile();
            }

            // ノックの場合
        } else if (data.startsWith("knock")) {
            // A knock message hands the meld layout straight to the knock animation, and big gin
            // is decided from that layout.
            ret = true;
            String[] val = data.split(":");
            if (val.length >= 2) {
                // ノックアニメーション処理へつなげる
                main.engine.setState(GameEngine.STATE_MELD_MOVE);
                motionSeq = 0;
                motionMeld = main.engine.getMotionKnock(val[1]);
                if (main.engine.checkMotionMeldBigGin(motionMeld)) {
                    main.engine.setGin(true);
                    main.engine.setBigGin(true);
                }
                setAnimationKnock();
            }

            // それ以外
        } else {
            throw new IOException();
        }

        return ret;
    }

    /**
     * メルドOK
     */
    boolean btReadMeld() throws IOException {

        boolean ret = false;

        // 読み込み
        String data = main.net.read();
        if (data == null) {
            ret = false;

            // メルドOKの場合
        } else if (data.startsWith("meld")) {
            // The meld tables are rebuilt at hand size and filled from the message; the returned
            // layoff count sizes the layoff animation.
            ret = true;
            String val[] = data.split(":");
            if (val.length >= 2) {
                // メルド/レイオフ処理
                CardLayout l = main.engine.layout;
                motionMeld = new int[l.hand1.length];
                motionLayoff = new int[l.hand1.length];
                motionLayoffCount = main.engine.getMotionMeld(val[1], motionMeld, motionLayoff);
                // メルドアニメーション処理へつなげる
                main.engine.setState(GameEngine.STATE_MELD_MOVE);
                motionSeq = 0;
                setAnimationMeld();
            }

            // それ以外
        } else {
            throw new IOException();
        }

        return ret;
    }

    /**
     * プレイヤー名を設定
     */
    void btSetName(String name1, String name2, boolean isServerFlg) {

        // Equal names get suffixes so that both screens agree. With name N on both sides, the
        // server shows itself as N1 and the peer as N2, and the client shows itself as N2 and the
        // peer as N1.
        if (name1.equals(name2)) {
            if (isServerFlg) {
                btPlayerName1 = name1 + "1";
                btPlayerName2 = name2 + "2";
            } else {
                btPlayerName1 = name1 + "2";
                btPlayerName2 = name2 + "1";
            }
        } else {
            btPlayerName1 = name1;
            btPlayerName2 = name2;
        }
    }

    ///////////////////////////////////////////////////////////////////
    // アニメーション処理

    void setAnimationMessageWait() {
        // Drawn first so the message is visible during the wait.
        drawView();
        setMotionWait(TIME_WAIT_MSG, true);
        anmManager.init(AC_MSG_WAIT, 4);
        startAnimation();
    }

    void exitAnimationMessageWait() {

        // メッセージ
        if (motionMsgInit) {
            initDrawMessage();
        }

        // ターン状態変化
        main.engine.setState(motionNextState);

        // ターン変更
        if (motionMsgChangeTurn) {
            changeTurn();
            // While the panel state is 4, the next think state is queued in nextState; otherwise
            // it applies at once.
            if (state == 4) {
                nextState = getThinkState();
            } else {
                state = getThinkState();
            }
        }

        drawView();
        anmManager.stop();
    }

    // ####### カット処理
    void setAnimationCut() {

        CardLayout l = main.engine.getCardLayout();

        // 山のカードから２枚カードを取る
        if (motionSeq == 0) {
            // Step 0 pops two cards, in pop order, into indexes 0 and 1. On the first-cutting side
            // the opponent's card is popped first; on the other side its own card is. Both peers,
            // each seeing the other as PLAYER2, therefore give the same physical card to the same
            // physical player.
            Card[] card = new Card[2];
            DrawBitmap[] bmpFrom = new DrawBitmap[2];
            DrawBitmap[] bmpTo = new DrawBitmap[2];
            Card card1;
            Card card2;
            int ID1, ID2;

            if (getFirstCut() == GameEngine.PLAYER1) {
                ID2 = 0;
                card2 = l.pile.popCard();
                ID1 = 1;
                card1 = l.pile.popCard();
            } else {
                ID1 = 0;
                card1 = l.pile.popCard();
                ID2 = 1;
                card2 = l.pile.popCard();
            }

            // カットする順にアニメーション対象とする
            card[ID1] = card1;
            bmpFrom[ID1] = bmpAreaPile;
            bmpTo[ID1] = bmpAreaCut1;
            card[ID2] = card2;
            bmpFrom[ID2] = bmpAreaPile;
            bmpTo[ID2] = bmpAreaCut2;

            // 山のトップカードを取る
            setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 0, true);
            anmManager.init(AC_CUT, 8);

            // カードを表向きにする
        } else if (motionSeq == 1) {
            // Step 1 turns both cut cards over. They leave the layout during the flip, so only the
            // animation draws them.
            Card[] card = new Card[2];
            DrawBitmap[] bmp = new DrawBitmap[2];
            card[0] = l.card1;
            card[1] = l.card2;
            l.card1 = null;
            l.card2 = null;
            bmp[0] = bmpAreaCut1;
            bmp[1] = bmpAreaCut2;

            setMotionFlipAll(card, bmp);
            anmManager.init(AC_CUT, 3);

            // 少し待つ
        } else if (motionSeq == 2) {
            // Step 2 pauses with the cards face up.
            drawView();
            setMotionWait(TIME_WAIT_CUT, false);
            animationWait();
            anmManager.init(AC_CUT, 4);
        }

        startAnimation();
    }

    // ####### カット処理完了
    void exitAnimationCut() {

        CardLayout l = main.engine.getCardLayout();

        // 山のカードから２枚カードを取る
        if (motionSeq == 0) {
            // Puts the moved cards back into card1 and card2 with the same index mapping
            // setAnimationCut used.
            int ID1, ID2;
            if (getFirstCut() == GameEngine.PLAYER1) {
                ID1 = 1;
                ID2 = 0;
            } else {
                ID1 = 0;
                ID2 = 1;
            }
            l.card1 = mMoveAllTypeC.card[ID1];
            l.card2 = mMoveAllTypeC.card[ID2];
            motionSeq++;

            // カードを表向きにする
        } else if (motionSeq == 1) {
            // After the flip both cards are set face up.
            l.card1 = mFlipAll.card[0];
            l.card2 = mFlipAll.card[1];
            l.card1.setReverse(false);
            l.card2.setReverse(false);
            motionSeq++;

            // カットの結果を判定
        } else if (motionSeq == 2) {

            nextState = -1;
            // Equal ranks force a recut. Otherwise HIGHER makes the higher cutter dealer, and any
            // other rule makes the lower cutter dealer: 9 against 4 under HIGHER makes PLAYER1 the
            // dealer.
            boolean cut = false;

            // カットのチェック
            if (l.card1.getRank() == l.card2.getRank()) {
                // カットやり直し
                cut = true;

                // ディーラーを設定
            } else {
                // ランクの高い方がディーラー
                if (main.settings.getBtFirstDealer() == GameSettings.FIRST_DEALER_CUT_HIGHER) {
                    if (l.card1.getRank() > l.card2.getRank()) {
                        main.engine.setDealer(GameEngine.PLAYER1);
                    } else if (l.card1.getRank() < l.card2.getRank()) {
                        main.engine.setDealer(GameEngine.PLAYER2);
                    }

                    // ランクの低い方がディーラー
                } else {
                    if (l.card1.getRank() > l.card2.getRank()) {
                        main.engine.setDealer(GameEngine.PLAYER2);
                    } else if (l.card1.getRank() < l.card2.getRank()) {
                        main.engine.setDealer(GameEngine.PLAYER1);
                    }
                }
            }

            // 再度カットの場合
            if (cut) {

                // 山札がゼロの場合は、最初からカットしなおし
                if (main.engine.layout.pile.size() == 0) {
                    // ブルートゥースの場合
                    if (checkNet() && getFirstCut() == GameEngine.PLAYER2) {
                        // An empty pile after a tie restarts with a fresh shuffle. Online, the
                        // side not cutting first waits through aiturn for the new deck.
                        aiturn();
                    } else {
                        clickCut();
                    }
                    return;
                }
                // Otherwise the cut repeats from the remaining pile.
                l.card1 = null;
                l.card2 = null;
                motionSeq = 0;
                setAnimationCut();
                return;
            }

            // Online, the side cutting first shuffles and deals, while the other side reads the
            // deck through aiturn.
            main.engine.setState(GameEngine.STATE_DEAL);

            // ブルートゥースで相手がディールする場合
            if (checkNet() && getFirstCut() == GameEngine.PLAYER2) {
                aiturn();
            } else {
                clickDeal();
            }

            setTitleBar();
            return;
        }

        setAnimationCut();
    }

    // ####### ディール処理
    void setAnimationDeal() {

        CardLayout l = main.engine.getCardLayout();

        // 山のカードから配る
        if (motionSeq == 0) {
            // Two hands of CARD_DEAL_COUNT cards, plus one card when there is no upcard. Dealing
            // alternates starting with the non-dealer, so an odd total gives the non-dealer the
            // extra card.
            int size = GameEngine.CARD_DEAL_COUNT + GameEngine.CARD_DEAL_COUNT;
            if (main.settings.getBtFirstUpcard() == GameSettings.FIRST_UPCARD_NOUPCARD) {
                size += 1;
            }
            Card[] card = new Card[size];
            DrawBitmap[] bmpFrom = new DrawBitmap[size];
            DrawBitmap[] bmpTo = new DrawBitmap[size];

            // ディーラーでない側から配る
            boolean dealer = true;
            int ID1 = 0;
            int ID2 = 0;
            if (main.engine.getDealer() == GameEngine.PLAYER1) {
                dealer = false;
            }
            for (int i = 0; i < card.length; i++) {
                if (dealer) {
                    bmpFrom[i] = bmpAreaPile;
                    bmpTo[i] = bmpAreaHand1[ID1];
                    ID1++;
                } else {
                    bmpFrom[i] = bmpAreaPile;
                    bmpTo[i] = bmpAreaHand2[ID2];
                    ID2++;
                }
                dealer = !dealer;
                card[i] = l.pile.popCard();
            }
            // 山のトップカードを取る
            setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 0, true);
            anmManager.init(AC_DEAL, 8);

            // プレイヤーカードを表向きにする
        } else if (motionSeq == 1) {
            // Step 1 turns player1's cards face up.
            int size = main.engine.getCountCard(l.hand1);
            Card[] card = new Card[size];
            for (int i = 0; i < card.length; i++) {
                card[i] = l.hand1[i];
            }
            setMotionFlipAll(card, bmpAreaHand1, 2);
            anmManager.init(AC_DEAL, 3);

            // 山札からカードを表向きにして捨て場へ
        } else if (motionSeq == 2) {
            // Step 2 turns the pile's top card over and moves it to the discard pile;
            // exitAnimationDeal recorded it as first upcard one step earlier.
            Card card = l.pile.popCard();
            setMotionFlipAndMove(card, bmpAreaPile, bmpAreaDiscard);
            anmManager.init(AC_DEAL, 10);

            // カードを自動並び替え
        } else if (motionSeq == 3) {
            // Step 3 animates sorting, if enabled. Each sorted card moves from its current slot,
            // found by key, to its new slot. hand1 is emptied during the move and refilled from
            // mMoveAll.card in exitAnimationDeal.
            int aSortType = main.settings.getAutoSort();
            // 並び替えない場合
            if (aSortType == GameSettings.SORT_DISABLE) {
                anmManager.init(AC_DEAL, 0);
                startAnimation();
                return;
            }
            Card[] card = main.engine.getSortedHand(l.hand1, aSortType, null);
            DrawBitmap[] bmpFrom = new DrawBitmap[card.length];
            DrawBitmap[] bmpTo = new DrawBitmap[card.length];

            for (int i = 0; i < card.length; i++) {
                bmpTo[i] = bmpAreaHand1[i];
                for (int j = 0; j < l.hand1.length; j++) {
                    if (card[i] != null && l.hand1[j] != null) {
                        if (card[i].getKey() == l.hand1[j].getKey()) {
                            bmpFrom[i] = bmpAreaHand1[j];
                            break;
                        }
                    }
                }
            }
            for (int i = 0; i < l.hand1.length; i++) {
                l.hand1[i] = null;
            }
            setMotionMoveAll(card, bmpFrom, bmpTo);
            anmManager.init(AC_DEAL, 6);
        }
        startAnimation();
    }

    // ####### ディール完了
    void exitAnimationDeal() {

        CardLayout l = main.engine.getCardLayout();

        // 山のカードから配る
        if (motionSeq == 0) {
            // Rebuilds the hands with the same alternation setAnimationDeal used.
            boolean dealer = true;
            int ID1 = 0;
            int ID2 = 0;
            if (main.engine.getDealer() == GameEngine.PLAYER1) {
                dealer = false;
            }
            for (int i = 0; i < mMoveAllTypeC.card.length; i++) {
                if (dealer) {
                    l.hand1[ID1] = mMoveAllTypeC.card[i];
                    ID1++;
                } else {
                    l.hand2[ID2] = mMoveAllTypeC.card[i];
                    ID2++;
                }
                dealer = !dealer;
            }
            motionSeq++;

            // カードを表向きにする
        } else if (motionSeq == 1) {
            for (int i = 0; i < l.hand1.length; i++) {
                if (l.hand1[i] != null) {
                    l.hand1[i].setReverse(false);
                }
            }
            // 最初のアップカードを設定
            if (main.settings.getBtFirstUpcard() == GameSettings.FIRST_UPCARD_NOUPCARD) {
                // A no-upcard deal skips step 2: motionSeq jumps by two to the sorting step.
                // Otherwise the top pile card is recorded as the first upcard before step 2 moves
                // it.
                motionSeq += 2;
            } else {
                main.engine.setFirstUpcard(l.pile.getTopCard());
                // ＡＩにカード情報を送る
                if (main.settings.getOpponent() == GameSettings.OPPONENT_AI) {
                    main.brain.memoryCard(l.pile.getTopCard());
                }
                motionSeq++;
            }

            // カードを捨て牌にする
        } else if (motionSeq == 2) {
            main.soundManager.play(1);
            mFlipAndMove.card.setReverse(false);
            l.discard.pushCard(mFlipAndMove.card);
            motionSeq++;
        } else if (motionSeq == 3) {
            // カードを自動並び替え
            if (main.settings.getAutoSort() != GameSettings.SORT_DISABLE) {
                for (int i = 0; i < mMoveAll.card.length; i++) {
                    l.hand1[i] = mMoveAll.card[i];
                }
            }
            // The opponent's hand is kept in descending order for drawing.
            l.hand2 = main.engine.getSortedHand(l.hand2, false, GameSettings.SORT_DESCENDING_ORDER, null);

            // ターン変更、状態を変更
            changeTurn();
            // The turn passes from the dealer, so the non-dealer acts first: it is offered the
            // upcard, draws directly, or, in a no-upcard deal, discards its extra card.
            if (main.settings.getBtFirstUpcard() == GameSettings.FIRST_UPCARD_HAVE) {
                main.engine.setState(GameEngine.STATE_ELDER_FIRST);
            } else if (main.settings.getBtFirstUpcard() == GameSettings.FIRST_UPCARD_DONT) {
                main.engine.setState(GameEngine.STATE_DRAW);
            } else {
                main.engine.setState(GameEngine.STATE_DISCARD);
            }

            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();
            return;
        }

        setAnimationDeal();
    }

    // ####### カードドロー処理
    void setAnimationDraw() {
        // Draw and discard sequences split by whose turn it is.
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            setAnimationDraw1();
        } else {
            setAnimationDraw2();
        }
    }

    // ####### カードドロー完了
    void exitAnimationDraw() {
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            exitAnimationDraw1();
        } else {
            exitAnimationDraw2();
        }
    }

    // ####### カードドロー処理 player1
    void setAnimationDraw1() {

        CardLayout l = main.engine.getCardLayout();

        // 山札からカードを表向きにして取る
        if (motionSeq == 0) {
            // In step 0, a pile draw turns the card face up in place; a discard draw needs no flip
            // and passes straight on.
            if (motionDraw == MOTION_DRAW_DISCARD) {
                anmManager.init(AC_DRAW, 0);
            } else {
                Card card = l.pile.popCard();
                setMotionFlip(card, bmpAreaPile);
                anmManager.init(AC_DRAW, 2);
            }

            // カードを表向きで移動、カードを自動並び替え
        } else if (motionSeq == 1) {
            main.soundManager.play(2);
            Card card;
            DrawBitmap from;
            if (motionDraw == MOTION_DRAW_DISCARD) {
                card = l.discard.popCard();
                from = bmpAreaDiscard;
            } else {
                card = mFlip.card;
                from = bmpAreaPile;
            }
            // The drawn card goes into the last slot. With auto-sort, the hand is re-sorted and
            // each card animates from its old slot, with the drawn card starting from the pile or
            // discard area.
            int id = l.hand1.length - 1;
            l.hand1[id] = card;
            // カードを自動並び替え
            if (main.settings.getAutoSort() != GameSettings.SORT_DISABLE) {
                int aSortType = main.settings.getAutoSort();
                Card[] card2 = main.engine.getSortedHand(l.hand1, aSortType, getExceptCard());
                DrawBitmap[] bmpFrom = new DrawBitmap[card2.length];
                DrawBitmap[] bmpTo = new DrawBitmap[card2.length];
                for (int i = 0; i < card2.length; i++) {
                    bmpTo[i] = bmpAreaHand1[i];
                    for (int j = 0; j < l.hand1.length; j++) {
                        if (card2[i] != null && l.hand1[j] != null) {
                            if (card2[i].getKey() == card.getKey()) {
                                bmpFrom[i] = from;
                                break;
                            } else if (card2[i].getKey() == l.hand1[j].getKey()) {
                                bmpFrom[i] = bmpAreaHand1[j];
                                break;
                            }
                        }
                    }
                }
                for (int i = 0; i < l.hand1.length; i++) {
                    if (i < card2.length) {
                        l.hand1[i] = card2[i];
                    } else {
                        l.hand1[i] = null;
                    }
                }
                setMotionMoveAll(card2, bmpFrom, bmpTo, 2);
                anmManager.init(AC_DRAW, 6);

                // 並び替えない場合
            } else {
                DrawBitmap to = bmpAreaHand1[id];
                setMotionMove(card, from, to, 2);
                anmManager.init(AC_DRAW, 5);
            }
        }
        startAnimation();
    }

    // ####### カードドロー完了 player1
    void exitAnimationDraw1() {

        // 山札からカードを表向きにして取る
        if (motionSeq == 0) {
            if (motionDraw == MOTION_DRAW_PILE) {
                mFlip.card.setReverse(false);
            }
            motionSeq++;

            // カードを表向きで移動、カードを自動並び替え
        } else if (motionSeq == 1) {
            // 最小スコアを計算
            main.engine.setMinScore1(getExceptCard());
            // 状態を変更
            main.engine.setState(GameEngine.STATE_DISCARD);
            // After the move, the engine recomputes player1's minimum score, leaving out the card
            // that may not be discarded, and the discard step begins.
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();
            return;
        }

        setAnimationDraw1();
    }

    // ####### カードドロー処理 player2
    void setAnimationDraw2() {

        CardLayout l = main.engine.getCardLayout();

        // 捨て場からカードを表向きにして取る
        if (motionSeq == 0) {
            // For the opponent, a discard draw flips the card face down, which exitAnimationDraw2
            // commits; a pile draw moves the card without a flip.
            if (motionDraw == MOTION_DRAW_DISCARD) {
                Card card = l.discard.popCard();
                setMotionFlip(card, bmpAreaDiscard);
                anmManager.init(AC_DRAW, 2);
            } else {
                anmManager.init(AC_DRAW, 0);
            }

            // カードを手札へ移動
        } else if (motionSeq == 1) {
            main.soundManager.play(2);
            Card card;
            DrawBitmap from;
            if (motionDraw == MOTION_DRAW_DISCARD) {
                card = mFlip.card;
                from = bmpAreaDiscard;
            } else {
                card = l.pile.popCard();
                from = bmpAreaPile;
            }
            int id = l.hand2.length - 1;
            l.hand2[id] = card;
            DrawBitmap to = bmpAreaHand2[id];
            setMotionMove(card, from, to, 2);
            anmManager.init(AC_DRAW, 5);
        }

        startAnimation();
    }

    // ####### カードドロー完了 player2
    void exitAnimationDraw2() {

        CardLayout l = main.engine.layout;

        // 捨て場から取ったカードを裏向きにする
        if (motionSeq == 0) {
            if (motionDraw == MOTION_DRAW_DISCARD) {
                mFlip.card.setReverse(true);
            }
            motionSeq++;

            // カードを手札へ移動完了
        } else if (motionSeq == 1) {
            // 最小スコアを計算
            main.engine.setMinScore2(getExceptCard());
            // 状態を変更
            main.engine.setState(GameEngine.STATE_DISCARD);
            nextState = getThinkState();

            // After the draw, the opponent's hand is re-sorted in descending order, with the
            // excepted card passed along.
            anmManager.stop();
            initMotionLayout();
            // カードを並び替え
            l.hand2 = main.engine.getSortedHand(l.hand2, false, GameSettings.SORT_DESCENDING_ORDER, getExceptCard());
            drawView();
            return;
        }

        setAnimationDraw2();
    }

    // ####### カード捨て牌選択処理
    void setAnimationDiscard() {

        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            setAnimationDiscard1();
        } else {
            setAnimationDiscard2();
        }
    }

    // ####### カード捨て牌選択完了
    void exitAnimationDiscard() {

        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            exitAnimationDiscard1();
        } else {
            exitAnimationDiscard2();
        }
    }

    // ####### カード捨て牌選択処理 player1
    void setAnimationDiscard1() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からカードを捨てる
        if (motionSeq == 0) {

            // メルドなしの場合
            if (main.engine.getPlayerCountMeld() == 0) {
                // Without melds, the cards to the right of the discarded slot slide one place
                // left. With 11 slots and a tap discard from slot 3, size is 8: the card goes to
                // the discard pile and slots 4..10 move to 3..9. With a drag the card is already
                // on the pile, so size is 7.
                int size = l.hand1.length - motionIndexFrom;
                // ドラッグ＆ドロップ操作の場合
                if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG) {
                    l.hand1[motionIndexFrom] = null;
                    l.discard.pushCard(motionCard);
                    size--;
                }
                Card[] card = new Card[size];
                DrawBitmap[] bmpFrom = new DrawBitmap[size];
                DrawBitmap[] bmpTo = new DrawBitmap[size];

                int id = 0;
                // クリック操作の場合
                if (main.settings.getControl() == GameSettings.CONTROL_TAP) {
                    card[id] = l.hand1[motionIndexFrom];
                    bmpFrom[id] = bmpAreaHand1[motionIndexFrom];
                    bmpTo[id] = bmpAreaDiscard;
                    id++;
                }
                for (int i = motionIndexFrom; i < l.hand1.length - 1; i++) {
                    card[id] = l.hand1[i + 1];
                    bmpFrom[id] = bmpAreaHand1[i + 1];
                    bmpTo[id] = bmpAreaHand1[i];
                    id++;
                }
                setMotionMoveAll(card, bmpFrom, bmpTo, 2);
                anmManager.init(AC_DISCARD, 6);

                // メルド状態の場合
            } else {
                // ドラッグ＆ドロップ操作の場合
                if (main.settings.getControl() == GameSettings.CONTROL_TAP_AND_DRAG) {
                    // With melds laid, the slot simply empties and no card slides.
                    l.hand1[motionIndexFrom] = null;
                    l.discard.pushCard(motionCard);
                    anmManager.init(AC_DISCARD, 0);

                    // クリック操作の場合
                } else if (main.settings.getControl() == GameSettings.CONTROL_TAP) {
                    Card card = l.hand1[motionIndexFrom];
                    DrawBitmap from = bmpAreaHand1[motionIndexFrom];
                    DrawBitmap to = bmpAreaDiscard;
                    setMotionMove(card, from, to, 2);
                    anmManager.init(AC_DISCARD, 5);
                }
            }
        }
        startAnimation();
    }

    // ####### カード捨て牌選択完了 player1
    void exitAnimationDiscard1() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からカードを捨てる
        if (motionSeq == 0) {

            main.soundManager.play(1);

            int newState;

            // メルドなしの場合
            if (main.engine.getPlayerCountMeld() == 0) {
                // Writes back the slid cards: in tap mode the first entry goes to the discard
                // pile, and the rest fill the slots from motionIndexFrom onward. The last slot
                // empties.
                int id = 0;
                if (main.settings.getControl() == GameSettings.CONTROL_TAP) { // クリック操作
                    l.discard.pushCard(mMoveAll.card[id]);
                    id++;
                }
                for (int i = motionIndexFrom; i < l.hand1.length - 1; i++) {
                    l.hand1[i] = mMoveAll.card[id];
                    id++;
                }
                l.hand1[l.hand1.length - 1] = null;

                // 山札が残り少ない場合は再ディール
                if (l.pile.size() <= 2) {
                    // With two or fewer pile cards left after a discard, the hand ends and the
                    // next one is dealt without scoring.
                    nextState = -1;
                    anmManager.stop();
                    clickRedeal();
                    return;
                }

                // 相手のドローへ
                newState = GameEngine.STATE_DRAW;

                // メルド状態の場合
            } else {
                // After a knock, this discard ends the knocker's part: it is gin when the hand is
                // empty, and the opponent melds next.
                if (main.settings.getControl() == GameSettings.CONTROL_TAP) { // クリック操作
                    l.discard.pushCard(mMove.card);
                }
                l.hand1[motionIndexFrom] = null;
                if (main.engine.getPlayerCountHand() == 0) {
                    main.engine.setGin(true);
                }
                newState = GameEngine.STATE_MELD;
            }

            // ターン変更、状態を変更
            changeTurn();
            // The turn passes to the opponent in both cases.
            main.engine.setState(newState);
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();

        } else {
            setAnimationDiscard1();
        }
    }

    // ####### カード捨て牌選択処理 player2
    void setAnimationDiscard2() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からカードを捨てる
        if (motionSeq == 0) {
            // The opponent's discard without melds: the last slot's card fills the gap, the hand
            // is re-sorted, and the card flips face up at the last slot's area. With melds, the
            // flip is skipped and the card's slot empties.
            Card card = l.hand2[motionIndexFrom];
            // メルドなしの場合
            if (main.engine.getCountCard(l.meld2) == 0) {
                int id = l.hand2.length - 1;
                l.hand2[motionIndexFrom] = l.hand2[id];
                motionIndexFrom = id;
                l.hand2[motionIndexFrom] = null;
                // カードを並び替え
                l.hand2 = main.engine.getSortedHand(l.hand2, false, GameSettings.SORT_DESCENDING_ORDER, null);
                // カードを表向きにする
                DrawBitmap from = bmpAreaHand2[motionIndexFrom];
                setMotionFlip(card, from);
                anmManager.init(AC_DISCARD, 2);
                // メルド状態の場合
            } else {
                mFlip.card = card;
                l.hand2[motionIndexFrom] = null;
                anmManager.init(AC_DISCARD, 0);
            }
        } else {
            // Step 1 moves the card from motionIndexFrom's area to the discard pile.
            Card card = mFlip.card;
            // カードを捨て場に移動
            DrawBitmap from = bmpAreaHand2[motionIndexFrom];
            DrawBitmap to = bmpAreaDiscard;
            setMotionMove(card, from, to);
            anmManager.init(AC_DISCARD, 5);
        }
        startAnimation();
    }

    // ####### カード捨て牌選択完了 player2
    void exitAnimationDiscard2() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からカードを捨てる
        if (motionSeq == 0) {
            // Step 0 commits the face-up flip and starts step 1 at once.
            mFlip.card.setReverse(false);
            motionSeq++;
            setAnimationDiscard2();

        } else {

            // Same end rules as for player1: a near-empty pile redeals, and a discard after
            // knocking leads to the other player's meld.
            main.soundManager.play(1);
            // カードを捨て場に置く
            l.discard.pushCard(mMove.card);

            int newState;

            // メルドなしの場合
            if (main.engine.getPlayerCountMeld() == 0) {
                // 山札が残り少ない場合は再ディール
                if (l.pile.size() <= 2) {
                    nextState = -1;
                    anmManager.stop();
                    clickRedeal();
                    return;
                }

                // 相手のドローへ
                newState = GameEngine.STATE_DRAW;

                // メルド状態の場合
            } else {
                if (main.engine.getPlayerCountHand() == 0) {
                    main.engine.setGin(true);
                }
                newState = GameEngine.STATE_MELD;
            }

            // ターン変更、状態を変更
            changeTurn();
            main.engine.setState(newState);
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();
        }
    }

    // ####### カード入れ替え処理
    void setAnimationChangeCard() {

        CardLayout l = main.engine.getCardLayout();

        if (motionSeq == 0) {
            // Cards between the two slots shift one place while the chosen card jumps. From 5 to
            // 2: slots 2, 3 and 4 move to 3, 4 and 5, and slot 5 moves to 2, so size is 4. The
            // affected slots are emptied so only the animation draws those cards.
            int size = Math.abs(motionIndexFrom - motionIndexTo) + 1;
            Card[] card = new Card[size];
            DrawBitmap[] bmpFrom = new DrawBitmap[size];
            DrawBitmap[] bmpTo = new DrawBitmap[size];
            if (motionIndexFrom > motionIndexTo) {
                int id = 0;
                for (int i = motionIndexTo; i < motionIndexFrom; i++) {
                    card[id] = l.hand1[i];
                    l.hand1[i] = null;
                    bmpFrom[id] = bmpAreaHand1[i];
                    bmpTo[id] = bmpAreaHand1[i + 1];
                    id++;
                }
                card[id] = l.hand1[motionIndexFrom];
                bmpFrom[id] = bmpAreaHand1[motionIndexFrom];
                bmpTo[id] = bmpAreaHand1[motionIndexTo];
                l.hand1[motionIndexFrom] = null;
            } else {
                int id = 0;
                for (int i = motionIndexFrom; i < motionIndexTo; i++) {
                    card[id] = l.hand1[i + 1];
                    l.hand1[i + 1] = null;
                    bmpFrom[id] = bmpAreaHand1[i + 1];
                    bmpTo[id] = bmpAreaHand1[i];
                    id++;
                }
                card[id] = l.hand1[motionIndexFrom];
                bmpFrom[id] = bmpAreaHand1[motionIndexFrom];
                bmpTo[id] = bmpAreaHand1[motionIndexTo];
                l.hand1[motionIndexFrom] = null;
            }
            setMotionMoveAll(card, bmpFrom, bmpTo);
            anmManager.init(AC_CHANGE, 6);
        }
        startAnimation();
    }

    // ####### カード入れ替え完了
    void exitAnimationChangeCard() {

        CardLayout l = main.engine.getCardLayout();

        if (motionSeq == 0) {
            // Writes the cards back in the same order setAnimationChangeCard listed them.
            if (motionIndexFrom > motionIndexTo) {
                int id = 0;
                for (int i = motionIndexTo; i < motionIndexFrom; i++) {
                    l.hand1[i + 1] = mMoveAll.card[id];
                    id++;
                }
                l.hand1[motionIndexTo] = mMoveAll.card[id];
            } else {
                int id = 0;
                for (int i = motionIndexFrom; i < motionIndexTo; i++) {
                    l.hand1[i] = mMoveAll.card[id];
                    id++;
                }
                l.hand1[motionIndexTo] = mMoveAll.card[id];
            }
            // 状態を元に戻す
            main.engine.setState(motionNextState);
            // Play returns to the state clickHand saved.
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();

        } else {
            setAnimationDiscard1();
        }
    }

    // ####### ノックアニメーション
    void setAnimationKnock() {
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            setAnimationKnock1();
        } else {
            setAnimationKnock2();
        }
    }

    // ####### ノックアニメーション完了
    void exitAnimationKnock() {
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            exitAnimationKnock1();
        } else {
            exitAnimationKnock2();
        }
    }

    // ####### ノックアニメーション処理 player1
    void setAnimationKnock1() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からメルドカードを移動
        if (motionSeq == 0) {
            // The knocker's melds move from hand1 to the meld1 row in one move-all.
            main.engine.setKnocker(GameEngine.PLAYER1);
            int size = main.engine.getCountMeld(motionMeld);
            Card[] card = new Card[size];
            DrawBitmap[] bmpFrom = new DrawBitmap[size];
            DrawBitmap[] bmpTo = new DrawBitmap[size];
            int aSortType = main.settings.getAutoSort();
            setMotionMeld(l.hand1, l.meld1, motionMeld, card, bmpFrom, bmpTo, posMeld1X, posMeld1Y, bmpAreaHand1, aSortType);

            setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 2);
            anmManager.init(AC_KNOCK, 8);
        }
        startAnimation();
    }

    // ####### ノックアニメーション完了 player1
    void exitAnimationKnock1() {

        if (motionSeq == 0) {
            // GIN処理
            if (main.engine.isBigGin()) {
                // Big gin passes the turn so the opponent melds; a plain knock still needs a
                // discard.
                changeTurn();
                main.engine.setState(GameEngine.STATE_MELD);
                // KNOCK処理
            } else {
                main.engine.setState(GameEngine.STATE_DISCARD);
            }
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();
            return;
        } else {
            setAnimationDraw1();
        }
    }

    // ####### ノックアニメーション処理 player2
    void setAnimationKnock2() {

        CardLayout l = main.engine.getCardLayout();

        // 手札を表向きにする
        if (motionSeq == 0) {
            // The opponent's knock first turns its hand face up, then moves its melds to the meld2
            // row.
            main.engine.setKnocker(GameEngine.PLAYER2);
            int size = main.engine.getCountCard(l.hand2);
            Card[] card = new Card[size];
            DrawBitmap[] bmp = new DrawBitmap[size];
            int id = 0;
            for (int i = 0; i < card.length; i++) {
                if (l.hand2[i] != null) {
                    card[id] = l.hand2[i];
                    bmp[id] = bmpAreaHand2[i];
                    id++;
                }
            }
            setMotionFlipAll(card, bmp, 2);
            anmManager.init(AC_KNOCK, 3);

            // 手札からメルドカードを移動
        } else if (motionSeq == 1) {
            int size = main.engine.getCountMeld(motionMeld);
            Card[] card = new Card[size];
            DrawBitmap[] bmpFrom = new DrawBitmap[size];
            DrawBitmap[] bmpTo = new DrawBitmap[size];
            setMotionMeld(l.hand2, l.meld2, motionMeld, card, bmpFrom, bmpTo, posMeld2X, posMeld2Y, bmpAreaHand2, GameSettings.SORT_DESCENDING_ORDER);

            setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 2);
            anmManager.init(AC_KNOCK, 8);
        }
        startAnimation();
    }

    // ####### ノックアニメーション完了 player2
    void exitAnimationKnock2() {

        if (motionSeq == 0) {

            // カードを表向きにする
            for (int i = 0; i < mFlipAll.card.length; i++) {
                // Commits the face-up flip.
                mFlipAll.card[i].setReverse(false);
            }

            motionSeq++;
            // GIN処理
        } else if (motionSeq == 1) {
            if (main.engine.isBigGin()) {
                changeTurn();
                main.engine.setState(GameEngine.STATE_MELD);
                // KNOCK処理
            } else {
                main.engine.setState(GameEngine.STATE_DISCARD);
            }
            nextState = getThinkState();

            anmManager.stop();

            initMotionLayout();
            drawView();
            return;
        }

        setAnimationKnock2();
    }

    // ####### メルドアニメーション
    void setAnimationMeld() {
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            setAnimationMeld1();
        } else {
            setAnimationMeld2();
        }
    }

    // ####### メルドアニメーション完了
    void exitAnimationMeld() {
        if (main.engine.getTurn() == GameEngine.PLAYER1) {
            exitAnimationMeld1();
        } else {
            exitAnimationMeld2();
        }
    }

    // ####### メルドアニメーション処理 player1
    void setAnimationMeld1() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からメルドカードを移動
        if (motionSeq == 0) {
            // The defender melds first. In step 1 it lays off onto the opponent's meld2 into
            // layoff2, drawn below meld2; gin allows no layoff.
            int size = main.engine.getCountMeld(motionMeld);
            Card[] card = new Card[size];
            DrawBitmap[] bmpFrom = new DrawBitmap[size];
            DrawBitmap[] bmpTo = new DrawBitmap[size];
            int aSortType = main.settings.getAutoSort();
            setMotionMeld(l.hand1, l.meld1, motionMeld, card, bmpFrom, bmpTo, posMeld1X, posMeld1Y, bmpAreaHand1, aSortType);

            setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 2);
            anmManager.init(AC_MELD, 8);

            // レイオフカードを移動
        } else if (motionSeq == 1) {
            // ginの場合はレイオフなし
            if (main.engine.isGin()) {
                anmManager.init(AC_MELD, 0);
                startAnimation();
                return;
            }

            // レイオフカードを移動
            if (motionLayoffCount > 0) {
                Card[] card = new Card[motionLayoffCount];
                DrawBitmap[] bmpFrom = new DrawBitmap[motionLayoffCount];
                DrawBitmap[] bmpTo = new DrawBitmap[motionLayoffCount];
                setMotionLayoff(l.hand1, l.meld2, motionLayoff, l.layoff2, l.layoffIndex2, l.layoffSeq2,
                        card, bmpFrom, bmpTo, posMeld2X, posMeld2Y + posLayoffMarginY, bmpAreaHand1);
                setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 2, true);
                anmManager.init(AC_MELD, 8);

                // レイオフなし
            } else {
                anmManager.init(AC_MELD, 0);
            }
        }
        startAnimation();
    }

    // ####### メルドアニメーション完了 player1
    void exitAnimationMeld1() {

        if (motionSeq == 0) {
            motionSeq++;
        } else if (motionSeq == 1) {
            // Player1 keeps the turn, so its OK button scores the hand.
            main.engine.setState(GameEngine.STATE_SHOW_SCORE);
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();
            return;
        }

        setAnimationMeld1();
    }

    // ####### メルドアニメーション処理 player2
    void setAnimationMeld2() {

        CardLayout l = main.engine.getCardLayout();

        // 手札を表向きにする
        if (motionSeq == 0) {
            // The opponent as defender flips its hand, melds into meld2, then lays off onto meld1,
            // drawn above it.
            int size = main.engine.getCountCard(l.hand2);
            Card[] card = new Card[size];
            DrawBitmap[] bmp = new DrawBitmap[size];
            int id = 0;
            for (int i = 0; i < card.length; i++) {
                if (l.hand2[i] != null) {
                    card[id] = l.hand2[i];
                    bmp[id] = bmpAreaHand2[i];
                    id++;
                }
            }
            setMotionFlipAll(card, bmp, 2);
            anmManager.init(AC_MELD, 3);

            // 手札からメルドカードを移動
        } else if (motionSeq == 1) {
            int size = main.engine.getCountMeld(motionMeld);
            Card[] card = new Card[size];
            DrawBitmap[] bmpFrom = new DrawBitmap[size];
            DrawBitmap[] bmpTo = new DrawBitmap[size];
            setMotionMeld(l.hand2, l.meld2, motionMeld, card, bmpFrom, bmpTo, posMeld2X, posMeld2Y, bmpAreaHand2, GameSettings.SORT_DESCENDING_ORDER);

            setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 2);
            anmManager.init(AC_MELD, 8);

            // レイオフカードを移動
        } else if (motionSeq == 2) {
            // ginの場合はレイオフなし
            if (main.engine.isGin()) {
                anmManager.init(AC_MELD, 0);
                startAnimation();
                return;
            }

            // レイオフカードを移動
            if (motionLayoffCount > 0) {
                Card[] card = new Card[motionLayoffCount];
                DrawBitmap[] bmpFrom = new DrawBitmap[motionLayoffCount];
                DrawBitmap[] bmpTo = new DrawBitmap[motionLayoffCount];
                setMotionLayoff(l.hand2, l.meld1, motionLayoff, l.layoff1, l.layoffIndex1, l.layoffSeq1,
                        card, bmpFrom, bmpTo, posMeld1X, posMeld1Y - posLayoffMarginY, bmpAreaHand2);
                setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 2, true);
                anmManager.init(AC_MELD, 8);

                // レイオフなし
            } else {
                anmManager.init(AC_MELD, 0);
            }
        }

        startAnimation();
    }

    // ####### メルドアニメーション完了 player2
    void exitAnimationMeld2() {

        if (motionSeq == 0) {

            // カードを表向きにする
            for (int i = 0; i < mFlipAll.card.length; i++) {
                mFlipAll.card[i].setReverse(false);
            }

            motionSeq++;
        } else if (motionSeq == 1) {
            motionSeq++;
        } else if (motionSeq == 2) {
            // ターン変更、状態を変更
            changeTurn();
            // The turn goes back to player1, whose OK button scores the hand.
            main.engine.setState(GameEngine.STATE_SHOW_SCORE);
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();
            return;
        }

        setAnimationMeld2();
    }

    // ####### メルド処理
    void setMotionMeld(Card[] hand, Card[] meld, int[] result, Card[] card, DrawBitmap[] bmpFrom,
                       DrawBitmap[] bmpTo, int posMeldX, int posMeldY, DrawBitmap[] bmpAreaHand, int aSortType) {

        // 移動カードを登録
        int id = 0;
        // getSortedMeldSeq gives the order of group numbers, and a 0 entry is skipped. Each
        // group's cards are copied in slot order, followed by one null separator. Groups
        // [1,1,1,0,2,2,2] with order [1,2] give [c0,c1,c2,null,c4,c5,c6,null].
        int[] set = main.engine.getSortedMeldSeq(hand, result, aSortType);

        for (int i = 0; i < set.length; i++) {
            if (set[i] != 0) {
                for (int j = 0; j < hand.length; j++) {
                    if (hand[j] == null) {
                        continue;
                    }
                    if (result[j] == set[i]) {
                        meld[id] = hand[j];
                        id++;
                    }
                }
                meld[id] = null;
                id++;
            }
        }

        // 移動カードのポジションを変更
        DrawBitmap[] bmpAreaMeld = new DrawBitmap[GameEngine.CARD_MELD_COUNT];
        // Targets come from the same walk drawMeld uses.
        setMeldPosition(meld, posMeldX, posMeldY, bmpAreaMeld);

        // 移動カードの情報を設定
        id = 0;
        // Each meld card is matched to its hand slot by key to find its start area. The slot is
        // then emptied so the card stops painting in the hand.
        for (int i = 0; i < meld.length; i++) {
            if (meld[i] != null) {
                for (int j = 0; j < hand.length; j++) {
                    if (hand[j] != null && meld[i].getKey() == hand[j].getKey()) {
                        card[id] = meld[i];
                        bmpFrom[id] = bmpAreaHand[j];
                        bmpTo[id] = bmpAreaMeld[i];
                        hand[j] = null;
                        id++;
                        break;
                    }
                }
            }
        }
    }

    // ####### レイオフ処理
    void setMotionLayoff(Card[] hand, Card[] meld, int[] check, Card[] layoff, int[] layoffIndex, int[] layoffSeq,
                         Card[] card, DrawBitmap[] bmpFrom, DrawBitmap[] bmpTo, int posMeldX, int posMeldY, DrawBitmap[] bmpAreaHand) {

        // 移動カードを登録
        for (int i = 0; i < hand.length; i++) {
            // For each hand slot, -1 means no layoff there. Otherwise the card leaves the hand and
            // gets the next layoffSeq on that meld index. layoffIndex is overwritten for every
            // slot.
            if (check[i] == -1) {
                layoff[i] = null;
            } else {
                layoff[i] = hand[i];
                hand[i] = null;
                layoffSeq[i] = main.engine.getNextLayoffSeq(layoffIndex, layoffSeq, check[i]);
            }
            layoffIndex[i] = check[i];
        }

        // 移動カードのポジションを変更
        DrawBitmap[] bmpAreaLayoff = new DrawBitmap[layoff.length];
        setLayoffPosition(meld, layoff, layoffIndex, layoffSeq, posMeldX, posMeldY, bmpAreaLayoff);

        // 移動カードの情報を設定
        int id = 0;
        // One animation entry per laid-off slot, in slot order; card must have motionLayoffCount
        // room.
        for (int i = 0; i < hand.length; i++) {
            if (check[i] != -1) {
                card[id] = layoff[i];
                bmpFrom[id] = bmpAreaHand[i];
                bmpTo[id] = bmpAreaLayoff[i];
                id++;
            }
        }
    }

    // ####### メルド処理（セット） player1
    void setAnimationMeldSelect() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からメルドカードを移動
        if (motionSeq == 0) {

            // セットカードを設定
            Card[] card = new Card[getCountSelectedHand1()];
            DrawBitmap[] bmpFrom = new DrawBitmap[card.length];
            DrawBitmap[] bmpTo = new DrawBitmap[card.length];

            // セットカードを登録
            int id = 0;
            // Marked cards are copied into meld1 from selectedMeldIndex onward, in slot order.
            // After positioning, they are moved and removed from the hand.
            for (int i = 0; i < selectedHand1.length; i++) {
                if (l.hand1[i] != null && selectedHand1[i]) {
                    l.meld1[selectedMeldIndex + id] = l.hand1[i];
                    id++;
                }
            }

            // セットカードのポジションを変更
            DrawBitmap[] bmpAreaMeld = new DrawBitmap[GameEngine.CARD_MELD_COUNT];
            setMeldPosition(l.meld1, posMeld1X, posMeld1Y, bmpAreaMeld);

            // セットカードの情報を設定
            id = 0;
            for (int i = 0; i < selectedHand1.length; i++) {
                if (l.hand1[i] != null && selectedHand1[i]) {
                    card[id] = l.hand1[i];
                    bmpFrom[id] = bmpAreaHand1[i];
                    bmpTo[id] = bmpAreaMeld[selectedMeldIndex + id];
                    l.hand1[i] = null;
                    id++;
                }
            }

            // カードを初期化
            initSelectedCard();

            // インデックスを加算
            selectedMeldIndex += card.length + 1;
            // selectedMeldIndex skips past the group plus one null: a first group of 3 fills 0..2,
            // and the next group starts at 4. The marks are cleared only after both loops have
            // read them.
            setMotionMoveAllTypeC(card, bmpFrom, bmpTo, 2);
            anmManager.init(AC_MELD_SELECT, 8);
        }
        startAnimation();
    }

    // ####### メルド処理（セット）完了 player1
    void exitAnimationMeldSelect() {

        if (motionSeq == 0) {
            main.engine.setState(motionNextState);
            nextState = getThinkState();
            anmManager.stop();
            initMotionLayout();
            drawView();
        } else {
            setAnimationMeldSelect();
        }
    }

    // ####### レイオフ処理（セット） player1
    void setAnimationLayoffSelect() {

        CardLayout l = main.engine.getCardLayout();

        // 手札からレイオフカードを移動
        if (motionSeq == 0) {

            // 効果音
            main.soundManager.play(2);
            // 対象カードを設定
            int index = getIndexSelectedHand1()[0];
            // Only the first marked card lays off, and checkLayoffHand1 gives the meld index it
            // attaches to. It is stored at its own hand slot in the layoff2 arrays, with the next
            // sequence number on that meld.
            int seq = main.engine.checkLayoffHand1(l.hand1[index]);

            // レイオフカードを登録
            Card card = l.hand1[index];
            l.hand1[index] = null;
            l.layoff2[index] = card;
            l.layoffIndex2[index] = seq;
            l.layoffSeq2[index] = main.engine.getNextLayoffSeq(l.layoffIndex2, l.layoffSeq2, seq);

            // レイオフカードのポジションを変更
            DrawBitmap[] bmpAreaLayoff = new DrawBitmap[l.layoff2.length];
            setLayoffPosition(l.meld2, l.layoff2, l.layoffIndex2, l.layoffSeq2, posMeld2X,
                    posMeld2Y + posLayoffMarginY, bmpAreaLayoff);

            // カードを初期化
            DrawBitmap from = bmpAreaHand1[index];
            // The animation target is this slot's layoff position.
            DrawBitmap to = bmpAreaLayoff[index];
            initSelectedCard();

            // カードを手札からレイオフに移動
            setMotionMove(card, from, to, 2);
            anmManager.init(AC_LAYOFF_SELECT, 5);
        }
        startAnimation();
    }

    // ####### レイオフ処理（セット）完了 player1
    void exitAnimationLayoffSelect() {

        if (motionSeq == 0) {
            // Play returns to STATE_MELD_SELECT, as saved by clickLayoffSelect.
            main.engine.setState(motionNextState);
            nextState = getThinkState();
            drawView();
            anmManager.stop();
            initMotionLayout();
        } else {
            setAnimationLayoffSelect();
        }
    }
}
