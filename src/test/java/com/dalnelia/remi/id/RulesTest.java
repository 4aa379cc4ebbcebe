/*
 * Tests the game rules, each on a fresh Main built by creating GinRummy under Robolectric with
 * chosen preferences and then calling newgame on its engine. A test sets engine fields and layout
 * hands directly, then calls scoring, knocking, meld search, layoff, sorting, network-line or
 * brain methods and checks what they return. Hands are eleven-slot arrays with the given cards
 * first and nulls after. Preferences stay stored between main calls within one test, so a later
 * call inherits keys it does not set again.
 */
package com.dalnelia.remi.id;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the table rests on: scoring, bonuses, knocking, melds, layoffs, sorting, the network
 * lines, and the computer's decisions, on the Main that GinRummy creates.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Preferences are written before the activity is built, so they are already stored when it is
     * created; newgame then starts the engine afresh.
     */
    static Main main(Object... prefs) {
        Table.prefs(prefs);
        Main m = Robolectric.buildActivity(GinRummy.class).create().get().main;
        m.engine.newgame();
        return m;
    }

    static Card card(int suit, int rank) {
        return GameJobsTest.card(suit, rank);
    }

    static Card[] hand(Card... cards) {
        // arraycopy throws if more than eleven cards are given.
        Card[] hand = new Card[11];
        System.arraycopy(cards, 0, hand, 0, cards.length);
        return hand;
    }

    /**
     * initGame runs first and setTotalScore last, so the hand is scored from both installed hands
     * and the knocker, gin and big gin flags set just before.
     */
    static void score(GameEngine e, int knocker, boolean gin, boolean bigGin, Card[] hand1, Card[] hand2) {
        e.initGame();
        e.layout.hand1 = hand1;
        e.layout.hand2 = hand2;
        e.setKnocker(knocker);
        e.setGin(gin);
        e.setBigGin(bigGin);
        e.setTotalScore();
    }

    @Test
    public void handScoresForKnockUndercutGinAndBigGin() {
        GameEngine e = main().engine;
        // Knocker 1 holds 2 + 3 = 5 deadwood against 10 + 12 scored as 10 + 10 = 20, so player 1
        // scores 20 - 5 = 15 and gains a win.
        score(e, 1, false, false, hand(card(1, 2), card(2, 3)), hand(card(1, 10), card(3, 12)));
        assertEquals(15, e.getHandScore1());
        assertEquals(0, e.getHandScore2());
        assertEquals(1, e.getWinCount1());
        // a tie is an undercut: the difference plus the undercut bonus go to the other side
        score(e, 1, false, false, hand(card(1, 8)), hand(card(2, 5), card(2, 3)));
        // Both sides count 8, so the difference is 0 and player 2 gets the 25 alone.
        assertEquals(25, e.getHandScore2());
        // Player 2 knocks holding 9 against 4, an undercut: 5 + 25 = 30 goes to player 1, who now
        // has a second win.
        score(e, 2, false, false, hand(card(1, 4)), hand(card(2, 9)));
        assertEquals(30, e.getHandScore1());
        assertEquals(2, e.getWinCount1());
        // Gin by player 2: player 1's king counts 10 and the 2 counts 2, giving 12, plus 25.
        score(e, 2, true, false, hand(card(1, 13), card(2, 2)), hand());
        assertEquals(12 + 25, e.getHandScore2());
        // Big gin by player 1: the other side's 6, plus 25, plus a further 31.
        score(e, 1, true, true, hand(), hand(card(1, 6)));
        assertEquals(6 + 25 + 31, e.getHandScore1());
        // Totals keep adding up across the score calls, so initGame leaves them alone: 15 + 30 +
        // 62 for player 1 and 25 + 37 for player 2.
        assertEquals(15 + 30 + 62, e.getTotalScore1());
        assertEquals(25 + 37, e.getTotalScore2());
    }

    @Test
    public void oklahomaSetsTheKnockLimitAndASpadeDoublesTheHand() {
        // With oklahoma on, the knock limit follows the first upcard: 0 before any is set, 0 for
        // an ace, the rank for a 7, and 10 for a queen.
        GameEngine e = main("oklahoma", true, "oklahoma_spade", true).engine;
        assertEquals(0, e.getTargetScore());
        e.setFirstUpcard(card(2, 1));
        assertEquals("an ace allows only gin", 0, e.getTargetScore());
        e.setFirstUpcard(card(2, 7));
        assertEquals(7, e.getTargetScore());
        e.setFirstUpcard(card(3, 12));
        assertEquals(10, e.getTargetScore());
        e.layout.hand1 = hand(card(1, 2));
        e.layout.hand2 = hand(card(2, 9));
        e.setKnocker(1);
        // A suit-1 upcard with oklahoma_spade on doubles the hand: 9 - 2 = 7, scored as 14.
        e.setFirstUpcard(card(1, 4));
        e.setTotalScore();
        assertEquals(14, e.getHandScore1());

        // With oklahoma off, the limit stays 10 whatever the upcard.
        e = main("oklahoma", false).engine;
        e.setFirstUpcard(card(2, 1));
        assertEquals(10, e.getTargetScore());
    }

    /**
     * Player 1 has 120 points and three wins against player 2's 40 points and win2 wins;
     * setFinalScore then adds the bonuses for the given shutout_bonus setting.
     */
    static GameEngine finalScore(int shutout, int win2) {
        GameEngine e = main("shutout_bonus", shutout).engine;
        e.totalScore1 = 120;
        e.totalScore2 = 40;
        e.winCount1 = 3;
        e.winCount2 = win2;
        e.setFinalScore();
        return e;
    }

    @Test
    public void gameEndBonusesByTheShutoutSetting() {
        // Indexed by setting, so index 0 is unused; for settings 1 to 4, player 1's bonus is 175
        // plus 295, 120, 100 or nothing.
        int[] expectedBonus = {0, 175 + 295, 175 + 120, 175 + 100, 175};
        for (int setting = 1; setting <= 4; setting++) {
            GameEngine e = finalScore(setting, 0);
            assertEquals("shutout setting " + setting, expectedBonus[setting], e.getBonusScore1());
            assertEquals(0, e.getBonusScore2());
            // The final score is the winner's total plus bonus minus the other total, and the
            // loser's final score is 0.
            assertEquals(120 + expectedBonus[setting] - 40, e.getFinalScore1());
            assertEquals(0, e.getFinalScore2());
            assertEquals(1, e.checkWinPlayer());
        }
        GameEngine e = finalScore(1, 1);
        assertEquals("no shutout once the other side won a hand", 175, e.getBonusScore1());
        assertEquals(25, e.getBonusScore2());
    }

    @Test
    public void knockingNeedsLowDeadwoodAndNoMeldOnTheTable() {
        Main m = main();
        GameEngine e = m.engine;
        e.setTurn(1);
        e.layout.hand1 = hand(card(1, 3), card(1, 4), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(3, 1), card(2, 13));
        // setMinScore1(null) recomputes the deadwood left after the best discard: the three melds
        // leave an ace and a king, and throwing the king leaves 1.
        e.setMinScore1(null);
        assertEquals(1, e.getMinScore1());
        assertTrue(e.checkKnocking());
        // Any card already in meld1 blocks knocking, whatever the deadwood.
        e.layout.meld1[0] = card(1, 1);
        assertFalse(e.checkKnocking());
        e.layout.meld1[0] = null;
        // With a queen in place of the ace, queen and king are left; one of them is thrown, so 10
        // remains, which is still allowed.
        e.layout.hand1[9] = card(3, 12);
        e.setMinScore1(null);
        assertEquals(10, e.getMinScore1());
        assertTrue(e.checkKnocking());
        // A jack of suit 3 breaks the 9-10-11 run of suit 4, pushing the deadwood well past 10.
        e.layout.hand1[8] = card(3, 11);
        e.setMinScore1(null);
        assertFalse(e.checkKnocking());
        // once the melds are down, what is left after the discard is counted as it is
        e.layout.hand1 = hand(card(3, 1), card(2, 13), card(1, 2));
        // Throwing the king leaves ace + 2 = 3; throwing the ace leaves king + 2 = 12.
        assertTrue(e.checkKnockingDiscard(card(2, 13)));
        assertFalse(e.checkKnockingDiscard(card(3, 1)));
    }

    @Test
    public void meldSearchKeepsTheLeastDeadwood() {
        GameEngine e = main().engine;
        // the 7 of hearts fits the run and the set; the set leaves less deadwood
        Card[] h = hand(card(2, 5), card(2, 6), card(2, 7), card(1, 7), card(3, 7), card(4, 13));
        // searchMeld gives one entry per hand slot: 0 for deadwood, a positive number shared by
        // the cards of one meld, and -1 for the card picked to discard.
        int[] meld = e.searchMeld(h, false, null);
        // Deadwood is 5 + 6 + the king's 10 = 21.
        assertEquals(21, e.searchMinScore(h, meld));
        assertEquals(0, meld[0]);
        assertTrue(meld[2] > 0 && meld[2] == meld[3] && meld[3] == meld[4]);
        // with a discard the highest deadwood card is marked -1 and not counted
        h = hand(card(1, 3), card(1, 4), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(3, 1), card(2, 13));
        // Asked to discard, it marks the king in slot 10 with -1, leaving only the ace: 1.
        meld = e.searchMeld(h, true, null);
        assertEquals(-1, meld[10]);
        assertEquals(1, e.searchMinScore(h, meld));
        // When the king may not be thrown, the -1 moves to the ace in slot 9, and the king's 10
        // remains.
        meld = e.searchMeld(h, true, h[10]);
        assertEquals("the card that may not be thrown stays", -1, meld[9]);
        assertEquals(10, e.searchMinScore(h, meld));
    }

    @Test
    public void layoffsExtendRunsAtBothEndsAndSetsButNotGin() {
        GameEngine e = main().engine;
        Card[] opponent = new Card[14];
        Card[] groups = {card(2, 5), card(2, 6), card(2, 7), null, card(1, 9), card(3, 9), card(4, 9), null};
        System.arraycopy(groups, 0, opponent, 0, groups.length);
        Card[] h = hand(card(2, 4), card(2, 8), card(2, 9), card(1, 2), card(1, 10));
        int[] check = new int[h.length];
        // check receives, for each card, the index of the opponent group it is laid on, or -1: the
        // 4, 8 and 9 of hearts all extend the run at index 0, so 3 are laid off.
        assertEquals(3, e.searchLayoff(h, new int[h.length], opponent, check));
        assertArrayEquals(new int[] {0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1}, check);
        h[1] = card(1, 12);
        assertEquals(2, e.searchLayoff(h, new int[h.length], opponent, check));
        assertEquals("without the 8 the 9 of hearts joins the set", 4, check[2]);

        // checkLayoffHand1 tests a card against meld2 and returns the start index of the group it
        // fits, or -1.
        e.layout.meld2 = opponent;
        assertEquals(0, e.checkLayoffHand1(card(2, 8)));
        assertEquals(4, e.checkLayoffHand1(card(2, 9)));
        assertEquals(-1, e.checkLayoffHand1(card(2, 10)));
        // Recording the 8 as a layoff on group 0 lets the 9 extend that run; the next sequence
        // number for group 0 is then 2, after the recorded 1.
        e.layout.layoff2[0] = card(2, 8);
        e.layout.layoffIndex2[0] = 0;
        e.layout.layoffSeq2[0] = 1;
        assertEquals("the layoff widens the run", 0, e.checkLayoffHand1(card(2, 9)));
        assertEquals(2, e.getNextLayoffSeq(e.layout.layoffIndex2, e.layout.layoffSeq2, 0));
        // Once gin is set, no card may be laid off, even one that fits.
        e.setGin(true);
        assertEquals(-1, e.checkLayoffHand1(card(2, 4)));
    }

    @Test
    public void sortingPutsMeldsFirstInEitherOrder() {
        GameEngine e = main().engine;
        Card[] h = hand(card(3, 2), card(1, 4), card(2, 13), card(1, 3), card(1, 5));
        // Order 1 gives the run of suit 1 from high to low, then the rest from high to low (13,
        // 2); order 2 puts both low to high.
        Card[] down = e.getSortedHand(h, 1, null);
        assertArrayEquals(new int[] {5, 4, 3, 13, 2}, ranks(down));
        Card[] up = e.getSortedHand(h, 2, null);
        assertArrayEquals(new int[] {3, 4, 5, 2, 13}, ranks(up));
        // The boolean overload returns all eleven slots even for a five-card hand.
        assertEquals(11, e.getSortedHand(h, false, 3, null).length);
    }

    static int[] ranks(Card[] cards) {
        // Callers pass only arrays with no null slots; a null card throws here.
        int[] r = new int[cards.length];
        for (int i = 0; i < cards.length; i++) {
            r[i] = cards[i].getRank();
        }
        return r;
    }

    @Test
    public void knockAndMeldLinesRoundTrip() {
        GameEngine e = main().engine;
        Card[] h = hand(card(1, 3), card(1, 4), card(1, 5), card(2, 9), card(3, 12));
        int[] meld = {1, 1, 1, 0, -1, 0, 0, 0, 0, 0, 0};
        // Each melded or deadwood card is written as its card number and meld entry, joined by #;
        // the queen marked -1 is left out.
        String knock = e.getKnockString1(h, meld);
        assertEquals("3,1#4,1#5,1#22,0", knock);
        e.layout.hand2 = h;
        // Read back against hand2, the listed cards get their meld entries and every other slot
        // gets -1.
        assertArrayEquals(new int[] {1, 1, 1, 0, -1, -1, -1, -1, -1, -1, -1}, e.getMotionKnock(knock));

        // the player lays the run and lays off the 9 of hearts on the opponent's hearts at index 4
        Card[] opponent = new Card[14];
        Card[] groups = {card(1, 9), card(3, 9), card(4, 9), null, card(2, 6), card(2, 7), card(2, 8), null};
        System.arraycopy(groups, 0, opponent, 0, groups.length);
        int[] layoff = {-1, -1, -1, 4, -1, -1, -1, -1, -1, -1, -1};
        // Melded cards carry the m prefix; the laid-off card carries l, its own number (22, as in
        // the knock line) and the number of the opponent card at the target index.
        String line = e.getMeldString1(h, new int[] {1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1}, opponent, layoff);
        assertEquals("m,3,1#m,4,1#m,5,1#l,22,19", line);
        // getMotionMeld resolves layoff targets against meld1, so the opponent groups are placed
        // there; it returns 1 when melds were read.
        e.layout.meld1 = opponent;
        int[] meldOut = new int[11];
        int[] layoffOut = new int[11];
        assertEquals(1, e.getMotionMeld(line, meldOut, layoffOut));
        assertArrayEquals(new int[] {1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1}, meldOut);
        assertArrayEquals(layoff, layoffOut);
        // The line "none" yields no melds: it returns 0 and resets the layoff array to -1.
        assertEquals(0, e.getMotionMeld("none", meldOut, layoffOut));
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, layoffOut);
    }

    @Test
    public void deckLineIsEncodedOnOneLineAndDecodedBack() {
        GameEngine e = main().engine;
        e.initRandom();
        String deck = e.layout.pile.getSeqString();
        // The encoded deck must be a single line that differs from the plain sequence; the same
        // key decodes it back and a different key does not.
        String line = Common.encrypt(deck, PanelView.ENCRYPT_KEY);
        assertFalse(line.contains("\n"));
        assertNotEquals(deck, line);
        assertEquals(deck, Common.decrypt(line, PanelView.ENCRYPT_KEY));
        assertNotEquals(deck, Common.decrypt(line, "another key"));
        CardPile copy = new CardPile();
        // A pile restored from the decoded line equals the original, and its top card has its
        // reverse flag set.
        copy.setSeqString(Common.decrypt(line, PanelView.ENCRYPT_KEY));
        assertTrue(copy.equal(e.layout.pile));
        assertTrue(copy.getTopCard().getReverse());
        // A blank line leaves the pile empty.
        copy.setSeqString(" ");
        assertEquals(0, copy.size());
    }

    @Test
    public void computerTakesTheDiscardOnlyWhenItHelps() {
        for (int level = 1; level <= 5; level++) {
            Main m = main("ai_level", level);
            GameEngine e = m.engine;
            e.setTurn(2);
            // Ten cards, as before a draw: the 5 and 6 of hearts wait for the 7, while the king of
            // suit 4 joins no meld.
            e.layout.hand2 = hand(card(2, 5), card(2, 6), card(1, 7), card(1, 7 + 1), card(3, 12), card(4, 12),
                    card(1, 1), card(3, 3), card(4, 6), card(3, 9));
            e.layout.discard.pushCard(card(2, 7));
            assertTrue("level " + level + " takes the card that makes a run", m.brain.checkDiscard());
            // The king becomes the top of the discard pile, so checkDiscard now judges the king.
            e.layout.discard.pushCard(card(4, 13));
            assertFalse("level " + level + " leaves a useless king", m.brain.checkDiscard());
        }
    }

    @Test
    public void computerThrowsDeadwoodAndKnocksByItsLevel() {
        for (int level = 1; level <= 5; level++) {
            Main m = main("ai_level", level);
            GameEngine e = m.engine;
            e.setTurn(2);
            // Same melds as the knocking test, but with a 2 in place of the ace: after the king is
            // thrown, 2 points remain.
            e.layout.hand2 = hand(card(1, 3), card(1, 4), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                    card(4, 9), card(4, 10), card(4, 11), card(3, 2), card(2, 13));
            e.setMinScore2(null);
            assertTrue("level " + level + " knocks with 2 points", m.brain.checkKnock());
            if (level >= 3) {
                assertEquals("level " + level + " throws the king", 10, m.brain.getDiscardIndex());
            }
        }
        // Level 2's knock depends on its turnCount: with the 6 of suit 3 left over, 6 points
        // remain, refused at turn 9 and accepted at turn 5.
        Main m = main("ai_level", 2);
        m.engine.setTurn(2);
        m.engine.layout.hand2 = hand(card(1, 3), card(1, 4), card(1, 5), card(2, 7), card(3, 7), card(4, 7),
                card(4, 9), card(4, 10), card(4, 11), card(3, 6), card(2, 13));
        m.engine.setMinScore2(null);
        BrainLv2 brain = (BrainLv2) m.brain.brain;
        brain.turnCount = 9;
        assertFalse("late in the hand level 2 wants less than 6", m.brain.checkKnock());
        brain.turnCount = 5;
        assertTrue(m.brain.checkKnock());
    }

    @Test
    public void computerRemembersTheCardsItHasSeen() {
        Main m = main("ai_level", 4);
        // Level 4 tracks unseen cards: memoryCard removes one, and init restores the full set.
        BrainLv4 brain = (BrainLv4) m.brain.brain;
        assertTrue(brain.existCardSuitAndRank(2, 7));
        m.brain.memoryCard(card(2, 7));
        assertFalse(brain.existCardSuitAndRank(2, 7));
        m.brain.init();
        assertTrue(brain.existCardSuitAndRank(2, 7));
    }

    @Test
    public void statisticsSlotsAndNetworkRulesFollowTheOpponent() {
        Main m = main("opponent", 3, "ai_level", 4, "target_score", 250);
        assertEquals(0, m.stats.getPlayerID(m.settings));
        assertEquals(0, m.settings.getBtTargetScore());
        m.settings.setBtTargetScore(60);
        assertEquals(60, m.settings.getBtTargetScore());
        // Only opponent is rewritten here, so the stored ai_level 4 and target_score 250 still
        // apply; the player id is 4, and the network target stays at 250 whatever is set.
        m = main("opponent", 1);
        assertEquals(4, m.stats.getPlayerID(m.settings));
        assertEquals(250, m.settings.getBtTargetScore());
        m.settings.setBtTargetScore(60);
        assertEquals(250, m.settings.getBtTargetScore());
        assertEquals(2, m.stats.getPlayerID(GameSettings.OPPONENT_AI, 2));
        assertEquals(0, m.stats.getPlayerID(GameSettings.OPPONENT_BLUETOOTH, 2));
    }
}
