/*
 * Decides, for one computer-player level, whether to take the face-up discard, whether to knock,
 * and which hand position to throw away. It keeps its own table of every suit and rank. It strikes
 * out each card it sees, whether in its hand or passed to memoryCard, so the entries left are
 * cards still unaccounted for. The scoring helpers ask which of those unseen cards would add cards
 * to the engine's melds. turnCount rises on each discard decision and moves both the knock limit
 * and the gin thresholds. checkKnock must run before getDiscardIndex, because it stores the throw
 * index and reads the pre-gin state that getKnockMaxScore leaves behind.
 */
package com.dalnelia.remi.id;

import java.util.ArrayList;
import java.util.Random;

class BrainLv5 implements Brain{

	public static final int CHECK_LOW_RANK = 0; 
	public static final int CHECK_DISCARD_RANK = 5; 

	/**
	 * Used as a turn number, not a rank: up to this turn the knock limit is the engine's target
	 * score, and from this turn on getGinCount stays at CHECK_GIN_COUNT.
	 */
	public static final int KEEP_HIGH_RANK_TURN = 3; 
	public static final int KEEP_HIGH_RANK = 7;

	public static final int CHECK_SCORE_DIFF = 5;
	public static final int CHECK_PRE_MELD_DIFF = 5;

	public static final int CHECK_GIN_COUNT = 3;
	public static final int CHECK_GIN_TURN = 5;
	public static final int CHECK_GIN_TURN_DIFF = 2;
	/**
	 * Turn at which the late knock allowance reaches zero; at turn 13 it allows 16 - 13 = 3
	 * points.
	 */
	public static final int CHECK_GIN_TURN_DISCARD = 16;

	public static final int PRE_GIN_MIN_SCORE = 5;
	public static final int PRE_GIN_WEIGHT = 5;

	/**
	 * Fewest melded cards before pre-gin throws are considered.
	 */
	public static final int GIN_REQUIRED_MELD_COUNT = 5;

	/**
	 * Starts with one entry per suit and rank; discard(Card) sets a matching entry to null, so the
	 * non-null entries are the cards not yet seen.
	 */
	Card[] discardedList = new Card[GameEngine.CARD_COUNT];
	
	Main main;
	
	Random rnd;

	/**
	 * Number of checkDiscard calls since init(), used as the turn number.
	 */
	int turnCount;
	/**
	 * Hand position to throw, stored by checkKnock for getDiscardIndex.
	 */
	int discardIndex;
	/**
	 * Set by getKnockMaxScore when throwing preGinIndex leaves a hand that enough unseen cards
	 * would turn fully into melds; checkDiscardIndex then throws preGinIndex.
	 */
	boolean preGin;
	int preGinIndex;

	public BrainLv5(Main v) {
		main = v;
		rnd = new Random();
		init();
	}

	@Override
	public void init() {
		initDiscardedList();
		turnCount = 0;
		discardIndex = -1;
		preGin = false;
		preGinIndex = -1;
	}

	@Override
	public boolean checkFirstUpcard() {
		return checkDiscard(true);
	}

	@Override
	public boolean checkDiscard() {
		return checkDiscard(false);
	}

	/**
	 * Returns true to take the top discard. The discard is taken at once if the grown hand scores
	 * within the knock limit or has 10 melded cards. From turn CHECK_GIN_TURN on, outside the
	 * first upcard, it is refused while the hand is close enough to gin. Otherwise it is taken
	 * when it adds melded cards, or when throwing the best candidate afterwards improves the score
	 * and the prospects by the margins below.
	 */
	public boolean checkDiscard(boolean firstUpcard) {
		turnCount++;
		Card[] hand;
		Card discard;
		int[] meld;
		int[] newMeld;
		int target;
		int newTarget;
		int maxIndex;
		int meldCount;
		int newMeldCount;
		int preMeld;
		int checkPreMeld;
		int checkGinCount;

		Card[] newHand;
		Card[] checkHand;
		int[] checkMeld;
		int checkScore;

		CardLayout layout = main.engine.layout;
		boolean res;

		if( layout.discard.size() == 0 ) return false;

		hand = main.engine.getPlayerHand();
		// Strikes the hand's cards from the unseen table before any scoring looks at it.
		discard(hand);
		meld = main.engine.searchMeld(hand,false,null);
		target = main.engine.searchMinScore(hand,meld);
		meldCount = getMeldCount(meld);
		preMeld = checkPreMeldHand(hand,meld,-1);

		discard = layout.discard.getTopCard();
		// addCard puts the discard into each empty slot of the hand array.
		newHand = addCard(hand,discard);
		newMeld = main.engine.searchMeld(newHand,true,discard);
		newTarget = main.engine.searchMinScore(newHand,newMeld);
		// getKnockMaxScore also resets preGin and may set it again, and the gin checks below read
		// that flag.
		if( newTarget <= getKnockMaxScore(newHand,discard) ) return true;

		newMeldCount = getMeldCount(newMeld);
		if( newMeldCount >= 10 ) return true;

		if( firstUpcard == false &&
			turnCount >= CHECK_GIN_TURN ){
			checkGinCount = getGinCount();

			// With nine melded cards, refuse when the unseen cards that could extend the present
			// melds number at least checkGinCount (5 on turn 5, 4 on turn 6, then 3).
			if( meldCount >= 9 ){
				if( checkGinMeldCardCount(hand,meld) >= checkGinCount )return false;
			}

			if( meldCount >= GIN_REQUIRED_MELD_COUNT ){
				if( checkPreGinMeldCardCount(hand) >= checkGinCount ) return false;
			}

			// A pre-gin hand refuses a discard that neither adds melded cards nor lowers the
			// score.
			if( preGin && 
				meldCount >= newMeldCount &&
				newTarget >= target ) return false;

		}

		// The discard itself is excluded as a candidate, so it cannot be thrown straight back.
		maxIndex = getMaxPreMeldIndex(newHand,newMeld,discard);
		if( maxIndex < 0 ) return false;
		if( meldCount < newMeldCount ) return true;

		checkHand = removeCard(newHand,maxIndex);
		checkMeld = main.engine.searchMeld(checkHand,false,null);
		// The discard is skipped when counting prospects so it is not counted as a card still to
		// come.
		checkPreMeld = checkPreMeldHand(checkHand,checkMeld,-1,discard);
		checkScore = main.engine.searchMinScore(checkHand,checkMeld);

		res = false;
		// On the first upcard a smaller gain is enough: more prospect points with no higher score,
		// or a lower score with no fewer points.
		if( firstUpcard ){
			if(( checkPreMeld > preMeld && target >= checkScore) || 
				( checkPreMeld >= preMeld && target > checkScore )){
				res = true;
			}
		}
		// Take for a lower score with at least CHECK_PRE_MELD_DIFF more prospect points, or, when
		// the discard ranks CHECK_DISCARD_RANK or below, for a score at least CHECK_SCORE_DIFF
		// lower without losing points.
		if( target > checkScore && checkPreMeld >= preMeld + CHECK_PRE_MELD_DIFF ){
			res = true;
		}else if( discard.getRank() <= CHECK_DISCARD_RANK &&
				  checkPreMeld >= preMeld && target >= checkScore + CHECK_SCORE_DIFF ){
			res = true;
		}

		return res;
	}

	@Override
	public int getDiscardIndex(){
		return discardIndex;
	}

	/**
	 * Knocks when the engine allows it and the score, leaving out the card from
	 * vPanel.getExceptCard(), is within getKnockMaxScore. The throw index is chosen afterwards so
	 * it sees the preGin state set here; when knocking is not allowed, preGin stays cleared.
	 */
	@Override
	public boolean checkKnock(){
		Card[] hand;
		boolean res;
		Card exceptCard;
		int[] haveMeld;
		int score;
		int maxScore;

		hand = main.engine.getPlayerHand();
		discard(hand);
		initGinCheck();
		res = false;

		if( main.engine.checkKnocking() ){
			exceptCard = main.vPanel.getExceptCard();
			haveMeld = main.engine.searchMeld(hand,true,exceptCard);
			score = main.engine.searchMinScore(hand,haveMeld);

			maxScore = getKnockMaxScore(hand,exceptCard);
			if( score <= maxScore ){
				res = true;
			}
		}
		discardIndex = checkDiscardIndex( res );

		return res;
	}

	/**
	 * Defaults to the last position whose meld value is -1, or 0 if there is none. When
	 * getPlayerCountMeld() is 0 or less and no knock is made, the pre-gin index wins, and
	 * otherwise the best pre-meld candidate does.
	 */
	int checkDiscardIndex( boolean knock ){
		Card[] discardHand;
		int[] discardMeld;
		Card exceptCard;
		int index;
		int maxIndex;

		index = 0;

		exceptCard = main.vPanel.getExceptCard();
		discardHand = main.engine.getPlayerHand();
		discard(discardHand);
		discardMeld = main.engine.searchMeld(discardHand,true,exceptCard);
		for( int i=0; i < discardMeld.length; i++ ){
			if( discardMeld[i] == -1 ){
				index = i;
			}
		}
		if( main.engine.getPlayerCountMeld() <= 0 && knock == false ){
			if( preGin ){
				index = preGinIndex;
			}else{
				maxIndex = getMaxPreMeldIndex(discardHand,discardMeld,exceptCard);
				if( maxIndex >= 0 ){
					index = maxIndex;
				}
			}
		}

		return index;
	}

	void initGinCheck(){
		preGin = false;
		preGinIndex = -1;
	}

	/**
	 * Returns the highest score that may knock, where 0 means gin only. From CHECK_GIN_TURN: 0
	 * with 10 melded cards; 16 - turn on turns 13 to 15 with at most 5 melded cards; with 9 melded
	 * cards, 0 when enough unseen cards could join, or 16 - turn when none could; with 5 or more,
	 * 0 if a pre-gin throw exists. Otherwise the limit is the target score up to turn 7, then 13 -
	 * turn on turns 8 to 12 (turn 8 gives 5).
	 */
	int getKnockMaxScore( Card[] hand, Card exceptCard ){
		int maxScore;
		int[] meld;
		int meldCount;

		maxScore = 0;
		// Clears pre-gin state so a choice from an earlier call cannot carry into this result.
		initGinCheck();

		if( turnCount >= CHECK_GIN_TURN ){
			meld = main.engine.searchMeld(hand,true,exceptCard);
			meldCount = getMeldCount(meld);
			if( meldCount >= 10 ) return maxScore;

			if(( meldCount <= 5 ) &&
			   ( turnCount >= 13 ) &&
			   ( turnCount < CHECK_GIN_TURN_DISCARD )){
				return CHECK_GIN_TURN_DISCARD - turnCount;
			}

			int checkGinCount = getGinCount();
			if( meldCount == 9 ){
				if( checkGinMeldCardCount(hand,meld,true) >= checkGinCount ) return maxScore;
				if(( checkGinMeldCardCount(hand,meld,true) == 0 ) &&
				   ( turnCount < CHECK_GIN_TURN_DISCARD )){
					return CHECK_GIN_TURN_DISCARD - turnCount;
				}
			}

			if( meldCount >= GIN_REQUIRED_MELD_COUNT ){
				preGinIndex = checkPreGinMeldCardIndex(hand,exceptCard,checkGinCount,GIN_REQUIRED_MELD_COUNT);
				if( preGinIndex >= 0 ){
					Card[] newHand = removeCard(hand,preGinIndex);
					if( checkPreGinMeldCardCount(newHand,true) >= checkGinCount ){
						preGin = true;
						return maxScore;
					}
				}
			}
		}

		if( turnCount <= KEEP_HIGH_RANK ){
			maxScore = main.engine.getTargetScore();
		}else if( turnCount <= 12 ){
			maxScore = 13 - turnCount;
		}

		return maxScore;
	}

	/**
	 * Before turn 7 the demand is 7 - turn + 3 (turn 5 gives 5); from turn 7 it stays at 3.
	 */
	int getGinCount(){
		int ginCount = KEEP_HIGH_RANK - turnCount + CHECK_GIN_COUNT;

		if( turnCount >= KEEP_HIGH_RANK ){
			ginCount = CHECK_GIN_COUNT;
		}
		return ginCount;
	}

	int getMaxPreMeldIndex( Card[] hand, int[] meld, Card exceptCard ){
		int maxIndex = getPreMeldIndex(hand,meld,1,13,exceptCard);
		if( maxIndex < 0 ){
			maxIndex = -1;
		}
		return maxIndex;
	}

	/**
	 * Among unmelded cards (meld value 0 or less) within the rank limits, skipping exceptCard,
	 * picks the throw that checkPreMeldHand scores highest. Ties go to the higher rank, with face
	 * cards counted as 10, and then to the card with fewer unseen run windows. Returns -1 if no
	 * card qualifies.
	 */
	int getPreMeldIndex(Card[] hand, int[] meld, int minRankLimit, int maxRankLimit, Card exceptCard ){
		int index;
		int maxRank;
		int rank;
		int maxScore;
		int score;
		int maxMeldCount;
		int meldCount;

		index = -1;
		maxRank = -1;
		maxScore = -1;
		maxMeldCount = 0;

		for( int i=0; i < meld.length; i++ ){
			if( hand[i] == null ) continue;
			if( meld[i] > 0 ) continue;
			if( exceptCard != null && exceptCard.getKey() == hand[i].getKey() ) continue;
			if( hand[i].getRank() < minRankLimit || hand[i].getRank() > maxRankLimit ) continue;
			score = checkPreMeldHand(hand,meld,i);
			rank = hand[i].getRank();
			if( rank > 10 ) rank = 10;
			meldCount = checkMeldCountOpponent(hand[i]);

			if( index == -1 ||
				maxScore < score ||
				( maxScore == score && rank > maxRank ) ||
				( maxScore == score && rank == maxRank && maxMeldCount > meldCount ) ){
				index = i;
				maxScore = score;
				maxRank = rank;
				maxMeldCount = meldCount;
			}
		}

		return index;
	}

	/**
	 * Counts the three run windows around the card (both neighbours, two below, two above) whose
	 * other two cards are still unseen, giving 0 to 3.
	 */
	int checkMeldCountOpponent( Card up ){
		int meldCount = 0;
		if( existCardSuitAndRank(up.getSuit(),up.getRank() - 1) && existCardSuitAndRank(up.getSuit(),up.getRank() + 1) ){
			meldCount++;
		}
		if( existCardSuitAndRank(up.getSuit(),up.getRank() - 2) && existCardSuitAndRank(up.getSuit(),up.getRank() - 1) ){
			meldCount++;
		}
		if( existCardSuitAndRank(up.getSuit(),up.getRank() + 1) && existCardSuitAndRank(up.getSuit(),up.getRank() + 2) ){
			meldCount++;
		}
		return meldCount;
	}

	int checkPreMeldHand( Card[] hand, int[] meld, int discardIndex ){
		return checkPreMeldHand( hand, meld, discardIndex, null );
	}
	
	/**
	 * Gives 2 points per distinct unseen card that would add melded cards, then adds a rank term
	 * for the thrown card. On turn 5 with 3 helpful cards, throwing a 4 gives 6 + 0 - 6 = 0 and
	 * throwing a king (counted as 10) gives 6 + 3 - 0 = 9. On turns 1 to 3 only ranks under 7 lose
	 * points, and aces, twos and threes lose a further 5, 3 and 1.
	 */
	int checkPreMeldHand( Card[] hand, int[] meld, int discardIndex, Card exceptCheckCard ){
		int score = 0;
		int rank;
		ArrayList<Card> meldCardList = getMeldCardList(hand,meld,discardIndex,exceptCheckCard);
		score += meldCardList.size() * 2;

		if( discardIndex >= 0 ){
			rank =  hand[discardIndex].getRank();
			if( rank >= 10 ) rank = 10;
			
			if( turnCount > 3 ){
				if( rank >= 10 ) score += 3;
				else if( rank >= 8 ) score += 2;
				else if( rank >= 6 ) score += 1;
			}
	
			if( turnCount <= 3 ){
				if( rank < 7 ) score -= 7 - rank; 
			}else{
				score -= 10 - rank; 
			}
			
			if( rank == 1 ){
				score -= 5;
			}else if( rank == 2 ){
				score -= 3;
			}else if( rank == 3 ){
				score--;
			}
		}
		 
		return score;
	}

	/**
	 * Lists each unseen card that, added to the hand without discardIndex, raises the melded-card
	 * count above the count taken from meld.
	 */
	ArrayList<Card> getMeldCardList( Card[] hand, int[] meld, int discardIndex, Card exceptCheckCard ){
		ArrayList<Card> list = new ArrayList<Card>();
		Card[] testHand;
		int meldCount;
		int newMeldCount;
		
		if( discardIndex >= 0 ){
			testHand = removeCard(hand,discardIndex);
		}else{
			testHand = hand;
		}
		
		meldCount = getMeldCount(meld);
		for( int i=0; i < discardedList.length; i++ ){
			if( discardedList[i] == null ) continue;
			if( exceptCheckCard != null && exceptCheckCard.getKey() == discardedList[i].getKey() ) continue;
			Card[] newHand = addCard(testHand,discardedList[i]);
			int[] newMeld = main.engine.searchMeld(newHand,false,null);
			newMeldCount = getMeldCount(newMeld);
			if( meldCount < newMeldCount ){
				addMeldCardList(list,discardedList[i].getSuit(),discardedList[i].getRank());
			}
		}
		
		return list;
	}

	/**
	 * Ignores a suit and rank already listed; stored entries are fresh cards carrying only suit
	 * and rank.
	 */
	void addMeldCardList( ArrayList<Card> list, int suit, int rank ){
		for( Card c : list ){
			if( c.equalSuitAndRank(suit,rank) ) return;
		}
		
		Card c = new Card();
		c.setSuit(suit);
		c.setRank(rank);
		list.add(c);
	}
	
	/**
	 * True when the card is in a meld and every other card of that meld shares its rank, so the
	 * meld is a set rather than a run.
	 */
	boolean isMeldSet( Card[] hand, int[] meld, int index ){
		if( meld[index] > 0 ){
			for( int i=0; i < meld.length; i++ ){
				if( i == index ) continue;
				if( meld[i] == meld[index] ){
					if( hand[i].getRank() == hand[index].getRank() ) continue;
					else{
						return false;
					}
				}
			}
			return true;
		}else{
			return false;
		}
	}

	int existCardRank( int rank ){
		int count = 0;
		for( int i=0; i < discardedList.length; i++ ){
			if( discardedList[i] == null ) continue;
			if( discardedList[i].getRank() == rank ){
				count++;
			}
		}
		return count;
	}

	/**
	 * Ranks beyond the deck's ends simply find no match.
	 */
	boolean existCardSuitAndRank( int suit, int rank ){
		boolean exist = false;
		for( int i=0; i < discardedList.length; i++ ){
			if( discardedList[i] == null ) continue;
			if( discardedList[i].getSuit() == suit &&
				discardedList[i].getRank() == rank ){
				exist = true;
				break;
			}
		}
		return exist;
	}

	int checkGinMeldCardCount( Card[] hand, int[] meld ){
		return checkGinMeldCardCount( hand, meld, false );
	}

	int checkGinMeldCardCount( Card[] hand, int[] meld, boolean highRankOnly ){
		int count = 0;
		ArrayList<Card> list = new ArrayList<Card>();
		
		checkGinMeldCardList(hand,meld,list);
		if( highRankOnly ){
			count = checkListSize(list);
		}else{
			count = list.size();
		}
		return count;
	}

	/**
	 * Walks meld numbers from 1 and stops at the first number with no cards, so meld numbers must
	 * run without gaps.
	 */
	void checkGinMeldCardList( Card[] hand, int[] meld, ArrayList<Card> list){
		int index = 1;
		while( getMeldCountByIndex(meld,index) != 0 ){
			checkGinMeldCard(hand,meld,index,list);
			index++;
		}
	}

	/**
	 * Set members look for their rank in each of the four suits; run members look one rank up and
	 * one rank down in their own suit.
	 */
	void checkGinMeldCard( Card[] hand, int[] meld, int meldIndex, ArrayList<Card> list ){
		for( int i=0; i < hand.length; i++ ){
			if( hand[i] == null ) continue;
			if( meld[i] != meldIndex ) continue;
			int rank = hand[i].getRank();
			int suit = hand[i].getSuit();
			if( isMeldSet(hand,meld,i) ){
				if( existCardSuitAndRank(Card.SUIT_SPADE,rank) == true ){
					addMeldCardList(list,Card.SUIT_SPADE,rank);
				}
				if( existCardSuitAndRank(Card.SUIT_HEART,rank) == true ){
					addMeldCardList(list,Card.SUIT_HEART,rank);
				}
				if( existCardSuitAndRank(Card.SUIT_DIAMOND,rank) == true ){
					addMeldCardList(list,Card.SUIT_DIAMOND,rank);
				}
				if( existCardSuitAndRank(Card.SUIT_CLUB,rank) == true ){
					addMeldCardList(list,Card.SUIT_CLUB,rank);
				}
			}else{
				if( existCardSuitAndRank(suit,rank+1) == true ){
					addMeldCardList(list,suit,rank+1);
				}
				if( existCardSuitAndRank(suit,rank-1) == true ){
					addMeldCardList(list,suit,rank-1);
				}
			}
		}
	}

	/**
	 * If no throw qualifies the index is -1, and removeCard then removes nothing.
	 */
	int checkPreGinMeldCardCountMax( Card[] hand, Card exceptCard, int checkScore ){
		int index = checkPreGinMeldCardIndex(hand,exceptCard,0,checkScore);
		Card[] newHand = removeCard(hand,index);
		
		return checkPreGinMeldCardCount(newHand);
	}
	
	/**
	 * Tries throwing each card except exceptCard. A throw counts when it keeps at least
	 * GIN_REQUIRED_MELD_COUNT melded cards and no fewer than now, scores at most checkScore, and
	 * leaves at least one unseen card, and at least checkGinCount of them, that would complete 10
	 * melded cards. The best throw keeps the most melded cards, then has the highest count *
	 * PRE_GIN_WEIGHT - score; 2 cards at score 4 gives 6.
	 */
	int checkPreGinMeldCardIndex( Card[] hand, Card exceptCard, int checkGinCount, int checkScore ){
		int index = -1;
		int maxScore = 0;
		int maxMeldCount = 0;
		int[] meld = main.engine.searchMeld(hand,true,exceptCard);
		int meldCount = getMeldCount(meld);
		
		for( int i=0; i < hand.length; i++ ){
			if( hand[i] == null ) continue;
			if( exceptCard != null && exceptCard.getKey() == hand[i].getKey() ) continue;
			Card[] newHand = removeCard(hand,i);
			int[] newMeld = main.engine.searchMeld(newHand,false,null);
			int newMeldCount = getMeldCount(newMeld);
			if( newMeldCount >= GIN_REQUIRED_MELD_COUNT && newMeldCount >= meldCount ){
				int score = main.engine.searchMinScore(newHand,newMeld);
				if( checkScore >= score ){
					int count = checkPreGinMeldCardCount(newHand);
					if( count > 0 && count >= checkGinCount ){
						int newScore = count * PRE_GIN_WEIGHT - score;
						if( index == -1 || 
							maxMeldCount < newMeldCount ||
							( maxMeldCount == newMeldCount && maxScore < newScore )){
							index = i;
							maxScore = newScore;
							maxMeldCount = newMeldCount; 
						}
					}
				}
			}
		}
		return index;
	}
	
	int checkPreGinMeldCardCount( Card[] hand ){
		return checkPreGinMeldCardCount( hand, false );
	}

	int checkPreGinMeldCardCount( Card[] hand, boolean highRankOnly ){
		int count = 0;
		ArrayList<Card> list = new ArrayList<Card>();
		
		checkPreGinMeldCard(hand,list);
		if( highRankOnly ){
			count = checkListSize(list);
		}else{
			count = list.size();
		}
		return count;
	}

	/**
	 * Lists each unseen card that, added to the hand, puts 10 cards in melds.
	 */
	void checkPreGinMeldCard( Card[] hand, ArrayList<Card> list ){
		for( int i=0; i < discardedList.length; i++ ){
			if( discardedList[i] == null ) continue;
			Card[] newHand = addCard(hand,discardedList[i]);
				int[] newMeld = main.engine.searchMeld(newHand,false,null);
				if( getMeldCount(newMeld) >= 10 ){
					addMeldCardList(list,discardedList[i].getSuit(),discardedList[i].getRank());
				}
			}
		}
	
	/**
	 * Returns 0 when no entry has a positive rank; otherwise it returns the whole list size.
	 */
	int checkListSize( ArrayList<Card> list ){
		int count =  0;
		for( Card c : list ){
			if( c.getRank() <= 0 ) continue;
			count++;
		}
		
		if( count > 0 ) count = list.size();
		return count;
	}
	
	/**
	 * Returns a copy with addCard in every null slot and leaves the input array unchanged.
	 */
	Card[] addCard( Card[] card, Card addCard ){
		Card[] newcard = new Card[card.length];
		for( int i=0; i < card.length; i++){
			if( card[i] == null ){
				newcard[i] = addCard;
			}else{
				newcard[i] = card[i];
			}
		}
		return newcard;
	}

	/**
	 * Empty slots stay empty, so a replacement aimed at an empty index is dropped.
	 */
	Card[] replaceCard( Card[] card, Card replaceCard, int index ){
		Card[] newcard = new Card[card.length];
		for( int i=0; i < card.length; i++){
			if( card[i] == null ) continue;
			if( i == index ){
				newcard[i] = replaceCard;
			}else{
				newcard[i] = card[i];
			}
		}
		return newcard;
	}

	/**
	 * A negative or out-of-range index removes nothing.
	 */
	Card[] removeCard( Card[] card, int index ){
		Card[] newcard = new Card[card.length];
		for( int i=0; i < card.length; i++){
			if( card[i] == null || i == index ){
				newcard[i] = null;
			}else{
				newcard[i] = card[i];
			}
		}
		return newcard;
	}
	
	/**
	 * Counts cards with a positive meld number, not the number of melds.
	 */
	int getMeldCount( int[] result ){
		int count = 0;
		for( int i=0; i < result.length; i++ ){
			if( result[i] > 0 ){
				count++;
			}
		}
		return count;
	}
	int getMeldCountByIndex( int[] result, int index ){
		int count = 0;
		for( int i=0; i < result.length; i++ ){
			if( result[i] > 0 && result[i] == index ){
				count++;
			}
		}
		return count;
	}

	@Override
	public void memoryCard( Card card ){
		discard(card);
	}
	
	/**
	 * discardedList must hold at least SUIT_CLUB times CARD_SEQ_COUNT entries; keys run from 1 in
	 * suit-then-rank order.
	 */
	void initDiscardedList(){
		int index = 0;
		for( int suit = 1; suit <= Card.SUIT_CLUB; suit++ ){
			for( int rank = 1; rank <= GameEngine.CARD_SEQ_COUNT; rank++ ){
			    Card c;
			    c = new Card();
			    c.setKey(index + 1);
			    c.setSuit(suit);
			    c.setRank(rank);
			    c.setReverse(true);
			    discardedList[index] = c;
			    index++;
			}
		}
	}

	void discard( Card[] card ){
		for( int i=0; i < card.length; i++ ){
			if( card[i] == null ) continue;
			discard(card[i]);
		}
	}

	/**
	 * Only the first match is removed, so marking the same suit and rank a second time has no
	 * further effect.
	 */
	void discard( Card card ){
		for( int i=0; i < discardedList.length; i++ ){
			if( discardedList[i] == null ) continue;
			if( card.getSuit() == discardedList[i].getSuit() &&
				card.getRank() == discardedList[i].getRank() ){
				discardedList[i] = null;
				break;
			}
		}
	}
}
