/*
 * Holds the Brain for the chosen AI level and forwards each game query to it, so callers never see
 * which level is playing.
 */
package com.dalnelia.remi.id;

public class BrainManager {

	int aiLevel;
	Brain brain;
	Main main;

	public BrainManager(Main v) {
		main = v;
	}

	/**
	 * Level must be one of the five AI_LEVEL constants. Any other value keeps the previous brain,
	 * and on a first call brain is still null, so brain.init() throws NullPointerException.
	 */
	public void initLevel(int level) {
		aiLevel = level;
		switch (level) {
		case GameSettings.AI_LEVEL_1:
			brain = new BrainLv1(main);
			break;
		case GameSettings.AI_LEVEL_2:
			brain = new BrainLv2(main);
			break;
		case GameSettings.AI_LEVEL_3:
			brain = new BrainLv3(main);
			break;
		case GameSettings.AI_LEVEL_4:
			brain = new BrainLv4(main);
			break;
		case GameSettings.AI_LEVEL_5:
			brain = new BrainLv5(main);
			break;
		}
		brain.init();
	}

	public void init() {
		brain.init();
	}

	public boolean checkFirstUpcard() {
		return brain.checkFirstUpcard();
	}

	public boolean checkDiscard() {
		return brain.checkDiscard();
	}

	public int getDiscardIndex() {
		return brain.getDiscardIndex();
	}

	public boolean checkKnock() {
		return brain.checkKnock();
	}

	public void memoryCard(Card card) {
		brain.memoryCard(card);
	}
}
