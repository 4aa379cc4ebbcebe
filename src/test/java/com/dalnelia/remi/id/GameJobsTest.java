/*
 * Robolectric tests that launch the game through Table, set preferences, tap or drag at the areas
 * PanelView exposes, and then check GameEngine state, hands, piles, dialogs, toasts and
 * statistics. Each test writes its prefs before Table.launch and reaches the player's turn through
 * deal, waitFor and settle, which cover animations and computer moves. Engine fields are changed
 * only inside synchronized (t.main), the same lock the connection code takes. The @Before hook
 * writes save=false before every test, and the @After hook closes any table left open.
 */
package com.dalnelia.remi.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Play at the table against the computer, driven through GinRummy by taps at the positions
 * PanelView draws.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Tests that close and relaunch reassign this field; setting it to null makes close skip a
     * table that is already closed.
     */
    Table t;

    @Before
    public void noSavedGames() {
        Table.prefs("save", false);
    }

    @After
    public void close() {
        if (t != null) {
            t.close();
        }
    }

    static Card card(int suit, int rank) {
        Card c = new Card();
        // The key is (suit−1)·13 + rank, so suit 2 rank 7 gives 20 and each of the 52 cards has
        // its own key; contains compares cards by this key.
        c.setKey((suit - 1) * 13 + rank);
        c.setSuit(suit);
        c.setRank(rank);
        return c;
    }

    /** Puts the given cards in the player's hand (slots after them empty) and redraws. */
    void setHand(Card... cards) {
        // Held so that the engine and the drawing code never see a half-replaced hand.
        synchronized (t.main) {
            Card[] hand = t.main.engine.layout.hand1;
            for (int i = 0; i < hand.length; i++) {
                // Slots after the given cards are cleared, so eleven cards fill a hand that has
                // just drawn.
                hand[i] = (i < cards.length) ? cards[i] : null;
            }
            t.main.engine.setMinScore1(null);
            t.view.drawView();
        }
    }

    /** Deals with the computer as dealer, passes the upcard both ways and draws from the pile. */
    void toPlayerDiscard() {
        t.deal();
        t.waitFor("the player's first decision", () -> t.view.state == 6);
        // Passes on both first-upcard decisions and draws from the pile in the draw state. It acts
        // only when the view is in state 6, the state the tests wait for before every tap, and
        // ends when the player must discard.
        while (t.engineState() != GameEngine.STATE_DISCARD || t.view.state != 6) {
            int es = t.engineState();
            if (t.view.state == 6 && (es == GameEngine.STATE_ELDER_FIRST || es == GameEngine.STATE_YOUNGER_FIRST)) {
                t.tap(t.view.bmpAreaBtn1);
            } else if (t.view.state == 6 && es == GameEngine.STATE_DRAW) {
                t.tap(t.view.bmpAreaPile);
            }
            t.idle(20);
        }
    }

    @Test
    public void startShowsTitleAndDealOrCutButton() {
        // With first_dealer 3 the table offers Deal; with 4 it offers Cut (checked below).
        Table.prefs("animation", 4, "first_dealer", 3);
        t = Table.launch();
        assertEquals("Gin Rummy", t.text(t.activity.getWindow().getDecorView(), R.id.title_left_text));
        assertSame(t.view.bmpBtnDeal, t.view.bmpAreaBtn1);
        Bitmap picture = t.picture();
        int[] at = new int[2];
        t.main.getLocationInWindow(at);
        // Samples the pixel 2 px inside the top-left corner of main to check the table colour.
        assertEquals(Color.rgb(0, 102, 51), picture.getPixel(at[0] + 2, at[1] + 2));
        t.deal();
        t.waitFor("the player's name as status", () -> t.status().equals("Player"));
        assertEquals(GameEngine.PLAYER1, t.main.engine.getTurn());
        t.close();

        Table.prefs("first_dealer", 4);
        t = Table.launch();
        assertSame(t.view.bmpBtnCut, t.view.bmpAreaBtn1);
    }

    /** Finds a deck seed whose first cut ties and whose second cut gives card1 and card2 the ranks asked. */
    static long seedForCut(GameEngine engine, boolean card1Higher) {
        // Tries seeds upward from 0 and returns the first match; Random(seed) makes the shuffle
        // repeatable.
        for (long seed = 0;; seed++) {
            engine.rnd = new Random(seed);
            Card[] list = new Card[52];
            engine.initCardList(list);
            engine.shuffleCard(list);
            // the player (first cut) gets the second card popped: card2 = list[51], card1 = list[50]
            if (list[51].getRank() == list[50].getRank()
                    && list[48].getRank() != list[49].getRank()
                    && (list[48].getRank() > list[49].getRank()) == card1Higher) {
                return seed;
            }
        }
    }

    void cutWith(int firstDealer, boolean card1Higher, int expectedDealer) {
        Table.prefs("animation", 4, "first_dealer", firstDealer);
        t = Table.launch();
        synchronized (t.main) {
            // The seed is searched with the engine's own shuffle, then rnd is reset to that seed,
            // so the real cut deals exactly the checked order.
            long seed = seedForCut(t.main.engine, card1Higher);
            t.main.engine.rnd = new Random(seed);
        }
        t.deal();
        assertEquals(expectedDealer, t.main.engine.getDealer());
        assertEquals(10, t.main.engine.getCountCard(t.main.engine.layout.hand1));
        assertEquals(10, t.main.engine.getCountCard(t.main.engine.layout.hand2));
        assertEquals(1, t.main.engine.layout.discard.size());
        // 52 − 10 − 10 − 1 upcard = 31 left in the pile.
        assertEquals(31, t.main.engine.layout.pile.size());
        assertEquals(GameEngine.STATE_ELDER_FIRST, t.engineState());
        // 3 − dealer is the other player: dealer 2 gives turn 1.
        assertEquals(3 - expectedDealer, t.main.engine.getTurn());
        t.close();
        t = null;
    }

    @Test
    public void cutRecutsOnATieAndTheRuleChoosesTheDealer() {
        // Under CUT_HIGHER, the higher card1 makes player 1 the dealer; under CUT_LOWER, the same
        // cut makes player 2 the dealer.
        cutWith(GameSettings.FIRST_DEALER_CUT_HIGHER, false, 2);
        cutWith(GameSettings.FIRST_DEALER_CUT_HIGHER, true, 1);
        cutWith(GameSettings.FIRST_DEALER_CUT_LOWER, true, 2);
    }

    @Test
    public void firstUpcardSettingsOpenTheHand() {
        // Each row is {first_upcard setting, expected state, cards in hand1, discard size};
        // setting 3 ends with 11 cards and an empty discard pile.
        int[][] expected = {{1, 3, 10, 1}, {2, 5, 10, 1}, {3, 7, 11, 0}};
        for (int[] e : expected) {
            Table.prefs("animation", 4, "first_dealer", 3, "first_upcard", e[0]);
            t = Table.launch();
            t.deal();
            assertEquals(e[1], t.engineState());
            assertEquals(GameEngine.PLAYER1, t.main.engine.getTurn());
            assertEquals(e[2], t.main.engine.getCountCard(t.main.engine.layout.hand1));
            assertEquals(e[3], t.main.engine.layout.discard.size());
            t.close();
            t = null;
        }
    }

    @Test
    public void firstUpcardRefusesThePileAndPassesToTheDealer() {
        Table.prefs("animation", 4, "first_dealer", 3);
        t = Table.launch();
        t.deal();
        // Tapping the pile during the upcard decision only shows a toast and changes nothing.
        t.tap(t.view.bmpAreaPile);
        assertEquals("You can't draw from the pile now: take the upcard or pass.", ShadowToast.getTextOfLatestToast());
        assertEquals(GameEngine.STATE_ELDER_FIRST, t.engineState());
        assertSame(t.view.bmpBtnPass, t.view.bmpAreaBtn1);
        // The tap and the checks run under the lock, so the computer cannot act between them.
        synchronized (t.main) {
            t.tap(t.view.bmpAreaBtn1);
            assertEquals(GameEngine.STATE_YOUNGER_FIRST, t.main.engine.getState());
            assertEquals(GameEngine.PLAYER2, t.main.engine.getTurn());
        }
        // the computer takes the upcard or passes; either way the player moves next
        t.waitFor("the player's turn", () -> t.main.engine.getTurn() == GameEngine.PLAYER1 && t.view.state == 6);
        assertEquals(GameEngine.STATE_DRAW, t.engineState());
    }

    @Test
    public void drawFromThePileOrTheDiscardPile() {
        Table.prefs("animation", 4, "first_dealer", 3, "first_upcard", 2);
        t = Table.launch();
        t.deal();
        Card top = t.main.engine.layout.discard.getTopCard();
        t.tap(t.view.bmpAreaDiscard);
        t.settle();
        assertEquals(GameEngine.STATE_DISCARD, t.engineState());
        // Taking the upcard empties the discard pile and records it as takenCard.
        assertEquals(0, t.main.engine.layout.discard.size());
        assertTrue(contains(t.main.engine.layout.hand1, top));
        assertSame(top, t.view.takenCard);
        t.close();

        t = Table.launch();
        t.deal();
        Card next = t.main.engine.layout.pile.getTopCard();
        t.tap(t.view.bmpAreaPile);
        t.settle();
        // A pile draw takes one of the 31 cards, shows it face up and sets no takenCard.
        assertEquals(30, t.main.engine.layout.pile.size());
        assertTrue(contains(t.main.engine.layout.hand1, next));
        assertFalse(next.getReverse());
        assertNull(t.view.takenCard);
    }

    static boolean contains(Card[] hand, Card c) {
        for (Card h : hand) {
            if (h != null && h.getKey() == c.getKey()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void discardByTapAndByDrag() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3);
        t = Table.launch();
        toPlayerDiscard();
        Card chosen = t.main.engine.layout.hand1[4];
        t.tapHand(4);
        t.tap(t.view.bmpAreaDiscard);
        t.settle();
        assertFalse(contains(t.main.engine.layout.hand1, chosen));
        assertEquals(10, t.main.engine.getCountCard(t.main.engine.layout.hand1));
        // The discarded card is either on top of the discard pile or already taken by the computer
        // in its turn.
        assertTrue(t.main.engine.layout.discard.getTopCard().getKey() == chosen.getKey()
                || contains(t.main.engine.layout.hand2, chosen));
        t.close();

        Table.prefs("control", 2);
        t = Table.launch();
        toPlayerDiscard();
        chosen = t.main.engine.layout.hand1[2];
        // Drags slot 2's card to the centre of the discard area.
        t.drag(t.view.bmpAreaHand1[2], Table.centerX(t.view.bmpAreaDiscard), Table.centerY(t.view.bmpAreaDiscard));
        t.settle();
        assertFalse(contains(t.main.engine.layout.hand1, chosen));
        assertEquals(10, t.main.engine.getCountCard(t.main.engine.layout.hand1));
    }

    @Test
    public void takenUpcardIsRefusedWhenTheRuleSaysSo() {
        // Rule 1 refuses to discard the upcard just taken, rule 2 allows it; slot 10 is expected
        // to hold that card.
        for (int rule = 1; rule <= 2; rule++) {
            Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3, "taken_upcard", rule);
            t = Table.launch();
            t.deal();
            Card upcard = t.main.engine.layout.discard.getTopCard();
            t.tap(t.view.bmpAreaDiscard);
            t.settle();
            // Cleared so that the latest toast can only come from this discard attempt.
            ShadowToast.reset();
            t.tapHand(10);
            t.tap(t.view.bmpAreaDiscard);
            t.settle();
            if (rule == 1) {
                assertEquals("You can't discard that card.", ShadowToast.getTextOfLatestToast());
                assertTrue(contains(t.main.engine.layout.hand1, upcard));
                assertEquals(GameEngine.STATE_DISCARD, t.engineState());
            } else {
                assertFalse(contains(t.main.engine.layout.hand1, upcard));
            }
            t.close();
            t = null;
        }
    }

    @Test
    public void arrangeTheHandByTapsDragsAndAutosort() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3);
        t = Table.launch();
        t.deal();
        Card[] before = t.main.engine.layout.hand1.clone();
        t.tapHand(1);
        t.tapHand(6);
        t.settle();
        Card[] after = t.main.engine.layout.hand1;
        // Tapping slot 1 and then slot 6 moves that card to 6 and shifts cards 2..6 left by one.
        assertSame(before[1], after[6]);
        assertSame(before[2], after[1]);
        assertSame(before[6], after[5]);
        t.close();

        Table.prefs("control", 2);
        t = Table.launch();
        t.deal();
        before = t.main.engine.layout.hand1.clone();
        // Dropping card 7 just right of slot 2's left edge inserts it at 2 and pushes the old card
        // 2 to slot 3.
        t.drag(t.view.bmpAreaHand1[7], t.view.bmpAreaHand1[2].getPosX() + 2, Table.centerY(t.view.bmpAreaHand1[2]));
        t.settle();
        after = t.main.engine.layout.hand1;
        assertSame(before[7], after[2]);
        assertSame(before[2], after[3]);
        t.close();

        Table.prefs("control", 1, "autosort", 2);
        t = Table.launch();
        t.deal();
        Card[] hand = t.main.engine.layout.hand1;
        // With autosort 2 the hand must match getSortedHand's order card for card.
        Card[] sorted = t.main.engine.getSortedHand(hand, false, 2, null);
        for (int i = 0; i < hand.length; i++) {
            assertSame(sorted[i], hand[i]);
        }
    }

    @Test
    public void knockWithAutoMeldLaysTheMelds() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3);
        t = Table.launch();
        toPlayerDiscard();
        // Spades 3-4-5, three sevens and clubs 9-10-11 make nine melded cards; the ace and the
        // king are left over, and discarding the king leaves one point of deadwood.
        setHand(card(1, 3), card(1, 4), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(3, 1), card(2, 13));
        assertSame(t.view.bmpBtnKnock, t.view.bmpAreaBtn1);
        t.tap(t.view.bmpAreaBtn1);
        t.settle();
        assertEquals(GameEngine.STATE_DISCARD, t.engineState());
        assertEquals(9, t.main.engine.getCountCard(t.main.engine.layout.meld1));
        assertEquals(1, t.main.engine.getKnocker());
        // the king goes, the ace stays as deadwood
        t.tapHand(indexOf(13));
        t.tap(t.view.bmpAreaDiscard);
        t.waitFor("the score", () -> t.main.engine.getState() == GameEngine.STATE_SHOW_SCORE && t.view.state == 6);
        assertFalse(t.main.engine.isGin());
    }

    int indexOf(int rank) {
        Card[] hand = t.main.engine.layout.hand1;
        for (int i = 0; i < hand.length; i++) {
            if (hand[i] != null && hand[i].getRank() == rank) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void ginWithElevenMeldedCards() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3);
        t = Table.launch();
        toPlayerDiscard();
        // Runs 3-6 and 9-12 plus three sevens meld all eleven cards, which the engine counts as
        // big gin.
        setHand(card(1, 3), card(1, 4), card(1, 5), card(1, 6), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(4, 12));
        t.tap(t.view.bmpAreaBtn1);
        t.waitFor("the computer's meld", () -> t.main.engine.getState() == GameEngine.STATE_SHOW_SCORE);
        assertTrue(t.main.engine.isGin());
        assertTrue(t.main.engine.isBigGin());
        assertEquals(11, t.main.engine.getCountCard(t.main.engine.layout.meld1));
    }

    @Test
    public void meldsChosenCardByCardWithMeldCancelAndOk() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3, "automeld", false);
        t = Table.launch();
        toPlayerDiscard();
        setHand(card(1, 3), card(1, 4), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(3, 1), card(2, 13));
        Card[] before = t.main.engine.layout.hand1.clone();
        t.tap(t.view.bmpAreaBtn1);
        assertEquals(GameEngine.STATE_KNOCK, t.engineState());
        t.tapHand(0);
        t.tapHand(1);
        t.tapHand(9);
        // The ace is refused, so only the 3 and the 4 stay selected; the 5 then completes the run
        // and brings up the Meld button.
        assertEquals("the ace fits no run of spades", 2, t.view.getCountSelectedHand1());
        t.tapHand(2);
        assertSame(t.view.bmpBtnMeld, t.view.bmpAreaBtn1);
        t.tap(t.view.bmpAreaBtn1);
        t.settle();
        assertEquals(3, t.main.engine.getCountCard(t.main.engine.layout.meld1));
        // Button 2 undoes the meld: the state returns to discard, meld1 is empty and the hand
        // order is restored.
        t.tap(t.view.bmpAreaBtn2);
        assertEquals(GameEngine.STATE_DISCARD, t.engineState());
        assertEquals(0, t.main.engine.getCountCard(t.main.engine.layout.meld1));
        for (int i = 0; i < before.length; i++) {
            assertSame(before[i], t.main.engine.layout.hand1[i]);
        }

        t.tap(t.view.bmpAreaBtn1);
        // Melds slots 0-2, 3-5 and 6-8 in turn; this works because the hand order is unchanged
        // after the cancel.
        for (int[] group : new int[][] {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}}) {
            for (int i : group) {
                t.tapHand(i);
            }
            t.tap(t.view.bmpAreaBtn1);
            t.settle();
        }
        assertSame(t.view.bmpBtnOK, t.view.bmpAreaBtn1);
        t.tap(t.view.bmpAreaBtn1);
        assertEquals(GameEngine.STATE_DISCARD, t.engineState());
        assertEquals(1, t.main.engine.getKnocker());
        assertEquals(9, t.main.engine.getCountCard(t.main.engine.layout.meld1));
    }

    @Test
    public void aPairAndTheNextRankAreNoMeld() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3, "automeld", false);
        t = Table.launch();
        toPlayerDiscard();
        setHand(card(1, 4), card(1, 3), card(2, 3), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(3, 1));
        t.tap(t.view.bmpAreaBtn1);
        assertEquals(GameEngine.STATE_KNOCK, t.engineState());
        t.tapHand(1);
        t.tapHand(2);
        t.tapHand(0);
        // Selecting both 3s locks in a set, so the 4 of spades is refused; dropping the 3 of
        // hearts lets the 4 and then the 5 join the spade run.
        assertEquals("a pair and the next rank of one suit are no meld", 2, t.view.getCountSelectedHand1());
        t.tapHand(2);
        t.tapHand(0);
        t.tapHand(3);
        assertEquals(3, t.view.getCountSelectedHand1());
    }

    @Test
    public void computerPlaysAWholeGameAtEachLevel() {
        for (int level = 1; level <= 5; level++) {
            // A target of 10 ends a game after a hand or two; each level must use a brain class
            // whose name ends in Lv plus the level.
            Table.prefs("animation", 4, "ai_level", level, "target_score", 10);
            t = Table.launch();
            assertTrue(t.main.brain.brain.getClass().getSimpleName().endsWith("Lv" + level));
            int slot = t.main.stats.getPlayerID(t.main.settings);
            t.playUntil("the game ends", () -> t.main.stats.getTotal(slot) == 1);
            assertEquals(GameEngine.STATE_NONE, t.engineState());
            t.close();
            t = null;
        }
    }

    /** The computer has knocked with 5-6-7 of hearts; the player holds the 8 and 4 of hearts. */
    void afterComputerKnock(boolean gin) {
        t.deal();
        synchronized (t.main) {
            CardLayout l = t.main.engine.layout;
            // The computer's meld is the run 5-6-7 of hearts, and the null slot ends it; later
            // slots are cleared.
            Card[] meld = {card(2, 5), card(2, 6), card(2, 7), null};
            for (int i = 0; i < l.meld2.length; i++) {
                l.meld2[i] = (i < meld.length) ? meld[i] : null;
            }
            t.main.engine.setGin(gin);
            t.main.engine.setKnocker(2);
            t.main.engine.setTurn(1);
            t.main.engine.setState(GameEngine.STATE_MELD);
            // State, turn, knocker and view state are forced directly so the player can act on the
            // computer's knock at once.
            t.view.state = 6;
        }
        // The 8 and 4 of hearts fit the run, the three kings form a set and the 2 of spades is
        // deadwood.
        setHand(card(2, 8), card(2, 4), card(1, 13), card(3, 13), card(4, 13), card(1, 2));
    }

    @Test
    public void layOffByChoiceAfterTheComputerKnocks() {
        Table.prefs("animation", 4, "first_dealer", 3, "automeld", false, "autosort", 3);
        t = Table.launch();
        afterComputerKnock(false);
        assertSame(t.view.bmpBtnMeld, t.view.bmpAreaBtn1);
        t.tap(t.view.bmpAreaBtn1);
        assertEquals(GameEngine.STATE_MELD_SELECT, t.engineState());
        t.tapHand(0);
        assertSame(t.view.bmpBtnLayoff, t.view.bmpAreaBtn1);
        t.tap(t.view.bmpAreaBtn1);
        t.settle();
        // The first lay-off is the 8, recorded with index 0.
        assertEquals(8, t.main.engine.layout.layoff2[0].getRank());
        assertEquals(0, t.main.engine.layout.layoffIndex2[0]);
        t.tapHand(1);
        t.tap(t.view.bmpAreaBtn1);
        t.settle();
        assertEquals("the 4 extends the run at its low end", 4, t.main.engine.layout.layoff2[1].getRank());
        t.tap(t.view.bmpAreaBtn1);
        assertEquals(GameEngine.STATE_PLAY_END, t.engineState());
        t.waitFor("the score dialog", () -> t.dialog() != null);
    }

    @Test
    public void layOffAutomaticallyButNeverAgainstGin() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3);
        t = Table.launch();
        afterComputerKnock(false);
        t.tap(t.view.bmpAreaBtn1);
        t.settle();
        // Automeld lays off both hearts and melds the kings, leaving only the 2 in the hand.
        assertEquals(2, t.main.engine.getCountCard(t.main.engine.layout.layoff2));
        assertEquals(3, t.main.engine.getCountCard(t.main.engine.layout.meld1));
        assertEquals(1, t.main.engine.getCountCard(t.main.engine.layout.hand1));
        t.close();

        Table.prefs("automeld", false);
        t = Table.launch();
        afterComputerKnock(true);
        t.tap(t.view.bmpAreaBtn1);
        t.tapHand(0);
        assertTrue(t.view.bmpAreaBtn1 != t.view.bmpBtnLayoff);
        // After a gin, even the 8 that fits the run gets −1 from checkLayoffHand1, and no Layoff
        // button appears.
        assertEquals(-1, t.main.engine.checkLayoffHand1(t.main.engine.layout.hand1[0]));
    }

    /** The player knocks with one point of deadwood and the computer lays its melds. */
    void knockAndScore() {
        toPlayerDiscard();
        setHand(card(1, 3), card(1, 4), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(3, 1), card(2, 13));
        t.tap(t.view.bmpAreaBtn1);
        t.settle();
        // The same hand as in knockAndScore's documentation: the king is discarded and the ace's
        // one point stays.
        t.tapHand(indexOf(13));
        t.tap(t.view.bmpAreaDiscard);
        t.waitFor("the score", () -> t.main.engine.getState() == GameEngine.STATE_SHOW_SCORE && t.view.state == 6);
        t.tap(t.view.bmpAreaBtn1);
        t.waitFor("the hand dialog", () -> t.dialog() != null);
    }

    @Test
    public void handScoreDialogThenTheNextDeal() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3, "target_score", 500);
        t = Table.launch();
        knockAndScore();
        AlertDialog d = t.dialog();
        int hand1 = t.main.engine.getHandScore1();
        int hand2 = t.main.engine.getHandScore2();
        assertTrue(hand1 + hand2 > 0);
        assertEquals("Player", t.text(d.getWindow().getDecorView(), R.id.dlg_player_name1));
        assertEquals("Computer", t.text(d.getWindow().getDecorView(), R.id.dlg_player_name2));
        // A hand score is shown with + only when it is positive; otherwise the field is empty.
        assertEquals(hand1 > 0 ? "+" + hand1 : "", t.text(d.getWindow().getDecorView(), R.id.dlg_hand_score1));
        assertEquals(hand2 > 0 ? "+" + hand2 : "", t.text(d.getWindow().getDecorView(), R.id.dlg_hand_score2));
        assertEquals(String.valueOf(hand2), t.text(d.getWindow().getDecorView(), R.id.dlg_total_score2));
        t.press(DialogInterface.BUTTON_POSITIVE);
        t.waitFor("the next deal", () -> t.main.engine.getState() >= GameEngine.STATE_ELDER_FIRST && t.view.state != 4);
        // The computer dealt the first hand, so the player deals the next one, and the totals
        // equal the single hand's scores.
        assertEquals(GameEngine.PLAYER1, t.main.engine.getDealer());
        assertEquals(hand1, t.main.engine.getTotalScore1());
        assertEquals(hand2, t.main.engine.getTotalScore2());
        assertEquals(10, t.main.engine.getCountCard(t.main.engine.layout.hand1));
    }

    @Test
    public void gameEndDialogWithWinnerDetailsAndStatistics() {
        // A target of 1 makes any scored hand end the game.
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3, "target_score", 1);
        t = Table.launch();
        knockAndScore();
        assertTrue(t.main.engine.checkGameEnd());
        t.press(DialogInterface.BUTTON_POSITIVE);
        AlertDialog d = t.dialog();
        assertNotNull(d.findViewById(R.id.dlg_final_score1));
        int win = t.main.engine.checkWinPlayer();
        assertEquals(win == 1 ? "Winner" : "", t.text(d.getWindow().getDecorView(), R.id.dlg_player_win1));
        assertEquals(win == 2 ? "Winner" : "", t.text(d.getWindow().getDecorView(), R.id.dlg_player_win2));
        assertEquals("+" + t.main.engine.getBonusScore1(), t.text(d.getWindow().getDecorView(), R.id.dlg_bonus_score1));
        // The negative button opens a dialog whose total_s and total_n show the bonus scores; its
        // positive button returns to the final-score dialog.
        t.press(DialogInterface.BUTTON_NEGATIVE);
        d = t.dialog();
        assertEquals(String.valueOf(t.main.engine.getBonusScore1()), t.text(d.getWindow().getDecorView(), R.id.total_s));
        assertEquals(String.valueOf(t.main.engine.getBonusScore2()), t.text(d.getWindow().getDecorView(), R.id.total_n));
        t.press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(t.dialog().findViewById(R.id.dlg_final_score1));
        t.press(DialogInterface.BUTTON_POSITIVE);
        // After the final dialog the table goes back to a new game: state NONE, no deal yet, and
        // the Deal button.
        t.waitFor("a new game", () -> t.main.engine.getState() == GameEngine.STATE_NONE && !t.main.engine.isInitDeal());
        int slot = t.main.stats.getPlayerID(t.main.settings);
        assertEquals(1, t.main.stats.getTotal(slot));
        assertEquals(win == 1 ? 1 : 0, t.main.stats.getWins(slot));
        assertSame(t.view.bmpBtnDeal, t.view.bmpAreaBtn1);
    }

    @Test
    public void redealWhenThePileRunsLow() {
        Table.prefs("animation", 4, "first_dealer", 3, "autosort", 3);
        t = Table.launch();
        toPlayerDiscard();
        synchronized (t.main) {
            CardPile pile = t.main.engine.layout.pile;
            // Leaves two cards in the pile, so the discard ends the hand as a redeal: there is a
            // new dealer, a full pile of 31 and no score.
            while (pile.size() > 2) {
                pile.popCard();
            }
        }
        t.tapHand(0);
        t.tap(t.view.bmpAreaDiscard);
        t.waitFor("the redeal", () -> t.main.engine.getState() >= GameEngine.STATE_ELDER_FIRST && t.view.state != 4);
        assertEquals(GameEngine.PLAYER1, t.main.engine.getDealer());
        assertEquals(31, t.main.engine.layout.pile.size());
        assertEquals(0, t.main.engine.getTotalScore1() + t.main.engine.getTotalScore2());
    }

    @Test
    public void menuNewGameAndQuitAskFirstWhenConfirmIsOn() {
        Table.prefs("animation", 4, "first_dealer", 3);
        t = Table.launch();
        t.deal();
        t.activity.menuNewgame();
        AlertDialog d = t.dialog();
        assertEquals("Start a new game?", shadowOf(d).getMessage().toString());
        t.press(DialogInterface.BUTTON_NEGATIVE);
        // Choosing No keeps the current deal; choosing Yes clears it.
        assertTrue(t.main.engine.isInitDeal());
        t.activity.menuNewgame();
        t.press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(t.main.engine.isInitDeal());
        assertSame(t.view.bmpBtnDeal, t.view.bmpAreaBtn1);

        t.activity.menuQuit();
        assertEquals("Quit the game?", shadowOf(t.dialog()).getMessage().toString());
        t.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(t.activity.isFinishing());
        t.close();

        Table.prefs("confirm", false);
        t = Table.launch();
        t.deal();
        t.activity.menuNewgame();
        // With confirm off, New Game acts at once without a dialog.
        assertNull(t.dialog());
        assertFalse(t.main.engine.isInitDeal());
        t.activity.menuOptions();
        Intent options = shadowOf(t.activity).getNextStartedActivityForResult().intent;
        assertEquals(Preferences.class.getName(), options.getComponent().getClassName());
    }

    @Test
    public void statisticsAreKeptInThePrivateFile() throws Exception {
        t = Table.launch();
        synchronized (t.main) {
            // Slot 3 gets one win and one loss; the file holds one wins:total line per slot, so
            // its fourth line is slot 3.
            t.main.stats.countWins(3, true);
            t.main.stats.countWins(3, false);
            t.main.stats.save();
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(t.activity.openFileInput("stats")));
        String[] lines = {r.readLine(), r.readLine(), r.readLine(), r.readLine()};
        r.close();
        assertEquals("1:2", lines[3]);
        GameStats read = new GameStats(t.activity);
        read.load();
        // One win in two games gives 50; the last slot was never played.
        assertEquals(50, read.getWinsRate(3));
        assertEquals(0, read.getTotal(GameStats.PLAYER_COUNT - 1));
    }

    @Test
    public void aDamagedStatisticsLineLeavesTheOthersAndTheTableStarts() throws Exception {
        try (PrintWriter w = new PrintWriter(Table.context().openFileOutput("stats", Context.MODE_PRIVATE))) {
            // Slot 1's 3:4 gives a rate of 75, the unreadable x:1 leaves slot 2 at 0 games, and
            // the truncated 2: leaves slot 3 at 0 wins, while the other lines load and the table
            // still starts.
            w.print("0:0\n3:4\nx:1\n2:");
        }
        t = Table.launch();
        assertEquals(75, t.main.stats.getWinsRate(1));
        assertEquals(0, t.main.stats.getTotal(2));
        assertEquals(0, t.main.stats.getWins(3));
    }
}
