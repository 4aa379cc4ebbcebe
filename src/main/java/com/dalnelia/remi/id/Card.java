/*
 * Models a playing card identified by key, with a suit, a rank and a reverse flag. Cards can be
 * compared either by key or by suit and rank. Jokers store -1 as both suit and rank. getSeqString
 * and setSeqString convert a card to and from the comma-separated text key,suit,rank,reverse, with
 * reverse written as 1 or 0.
 */
package com.dalnelia.remi.id;

import java.io.Serializable;

public class Card implements Serializable{

	private static final long serialVersionUID = 1L;

	public static final int JOKER = -1;

	public static final int SUIT_SPADE = 1;  // 黒
	public static final int SUIT_HEART = 2;   // 赤
	public static final int SUIT_DIAMOND = 3; // 赤
	public static final int SUIT_CLUB = 4;    // 黒

	int key;
	int suit;
	int rank;
	
	boolean reverse;

	public void setKey( int k ){
		key = k;
	}
	
	public void setSuit( int s ){
		suit = s;
	}

	public void setRank( int r ){
		rank = r;
	}
	
	public void setReverse( boolean r ){
		reverse = r;
	}

	public int getKey(){
		return key;
	}
	
	public int getSuit(){
		return suit;
	}

	public int getRank(){
		return rank;
	}
	
	public boolean getReverse(){
		return reverse;
	}
	
	public void setJoker(){
		suit = Card.JOKER;
		rank = Card.JOKER;
	}
	
	public boolean isJoker(){
		return ( suit == Card.JOKER && rank == Card.JOKER );
	}
	
	public void copy( Card c ){
		key = c.getKey();
		suit = c.getSuit();
		rank = c.getRank();
		reverse = c.getReverse();
	}

	public boolean equal( Card c ){
		return ( c.getKey() == this.getKey() );
	}

	public boolean equalValue( Card c ){
		return ( c.getSuit() == this.getSuit() && c.getRank() == this.getRank() );
	}

	public boolean equalSuitAndRank( int suitParam, int rankParam ){
		return ( suitParam == this.suit && rankParam == this.rank );
	}

	public boolean isSameSuit( Card c ){
		return ( c.getSuit() == this.getSuit() );
	}

	public boolean isSameColor( Card c ){
		return ( isAltColor( c ) == false );
	}

	public boolean isFaceCard(){
		return ( this.rank == 11 || this.rank == 12 || this.rank == 13 );
	}
	
	/**
	 * Black is spade or club and red is heart or diamond; two jokers never count as alternate
	 * colours. When c is not black, this card counts as alternate only if it is black.
	 */
	public boolean isAltColor(Card c){
		boolean match = false;
		
		if( c.getRank() == Card.JOKER &&
			this.getRank() == Card.JOKER   ){
			match = false;

		}else if( c.getSuit() == Card.SUIT_SPADE || c.getSuit() == Card.SUIT_CLUB ){
			if( this.getSuit() == Card.SUIT_HEART || this.getSuit() == Card.SUIT_DIAMOND ){
				match = true;
			}
		}else{
			if( this.getSuit() == Card.SUIT_SPADE || this.getSuit() == Card.SUIT_CLUB ){
				match = true;
			}
		}
		
		return match;
	}
	
	public boolean isSameRank( Card c ){
		return (( c.getRank() == this.getRank() ));
	}
	
	/**
	 * True when this card ranks exactly one above c.
	 */
	public boolean isNextRank( Card c ){
		return ( ( c.getRank() + 1 ) == this.getRank() );
	}
	
	public String getSeqString(){
		int reverseVal = 0;
		
		if( reverse ) reverseVal = 1;
		return key + "," + suit + "," + rank + "," + reverseVal;
	}
	
	/**
	 * Reverse becomes true only when the fourth field is exactly 1. A non-numeric field throws
	 * NumberFormatException, and fewer than four fields throw ArrayIndexOutOfBoundsException.
	 */
	public void setSeqString( String seq ) throws NumberFormatException{
		String[] val;

		val = seq.split(",");
		key = Integer.parseInt(val[0]);
		suit = Integer.parseInt(val[1]);
		rank = Integer.parseInt(val[2]);
		
		if( Integer.parseInt(val[3]) == 1 ){
			reverse = true;
		}else{
			reverse = false;
		}
	}

	/**
	 * Only the first three fields are read, so the fourth may be absent.
	 */
	public void setSeqStringWithReverse( String seq, boolean rev ) throws NumberFormatException{
		String[] val;

		val = seq.split(",");
		key = Integer.parseInt(val[0]);
		suit = Integer.parseInt(val[1]);
		rank = Integer.parseInt(val[2]);
		reverse = rev;
	}
}
