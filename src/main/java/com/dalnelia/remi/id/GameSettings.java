/*
 * Holds the game's options as plain fields, filled in one pass by load from the app's default
 * shared preferences, with each default taken from a string resource. Integer options are stored
 * as text and parsed, boolean options as booleans, and names as strings. Until load runs, every
 * loaded field keeps its Java default of zero, false or null, so the getters are meaningful only
 * after it. A second set of rule fields is filled by setters rather than by load, and the getBt
 * getters choose between the two sets by the loaded opponent type.
 */
package com.dalnelia.remi.id;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

public class GameSettings {
	/**
	 * Opponent kinds matched against the loaded opponent value; only OPPONENT_AI makes the getBt
	 * getters return the locally loaded rules, and GameStats maps the two network kinds to stats
	 * slot 0.
	 */
	final static int OPPONENT_AI = 1;
	final static int OPPONENT_BLUETOOTH = 2;
	final static int OPPONENT_TCPIP = 3;
	
	/**
	 * AI strength levels; GameStats turns levels 1 to 5 into stats slots 1 to 5.
	 */
	final static int AI_LEVEL_1 = 1;
	final static int AI_LEVEL_2 = 2;
	final static int AI_LEVEL_3 = 3;
	final static int AI_LEVEL_4 = 4;
	final static int AI_LEVEL_5 = 5;
	
	/**
	 * Each group numbers its choices from 1, so the numbers repeat across groups and a value is
	 * only meaningful against the constants of its own group.
	 */
	final static int FIRST_DEALER_ALTERNATE = 1;
	final static int FIRST_DEALER_PLAYER = 2;
	final static int FIRST_DEALER_AI = 3;
	final static int FIRST_DEALER_CUT_HIGHER = 4;
	final static int FIRST_DEALER_CUT_LOWER = 5;
	
	final static int FIRST_UPCARD_HAVE = 1;
	final static int FIRST_UPCARD_DONT = 2;
	final static int FIRST_UPCARD_NOUPCARD = 3;
	
	final static int TAKEN_UPCARD_DISABLE = 1;
	final static int TAKEN_UPCARD_ENABLE = 2;

	final static int SHUTOUT_BONUS_DOUBLE = 1;
	final static int SHUTOUT_BONUS_DOUBLE_EACH = 2;
	final static int SHUTOUT_BONUS_TARGET_SCORE = 3;
	final static int SHUTOUT_BONUS_DISABLE = 4;
	
	final static int SORT_DESCENDING_ORDER = 1;
	final static int SORT_ASCENDING_ORDER = 2;
	final static int SORT_DISABLE = 3;
	
	final static int ANIMATION_SLOW = 1;
	final static int ANIMATION_MEDIUM = 2;
	final static int ANIMATION_FAST = 3;
	final static int ANIMATION_OFF = 4;
	
	final static int CONTROL_TAP = 1;
	final static int CONTROL_TAP_AND_DRAG = 2;

	final static int CARD_BACK_IMAGES1 = 1;
	final static int CARD_BACK_IMAGES2 = 2;
	final static int CARD_BACK_IMAGES3 = 3;
	final static int CARD_BACK_IMAGES4 = 4;
	final static int CARD_BACK_IMAGES5 = 5;
	final static int CARD_BACK_IMAGES6 = 6;
	final static int CARD_BACK_IMAGES7 = 7;
	final static int CARD_BACK_IMAGES8 = 8;
	final static int CARD_BACK_IMAGES9 = 9;
	final static int CARD_BACK_IMAGES10 = 10;
	final static int CARD_BACK_IMAGES11 = 11;
	final static int CARD_BACK_IMAGES12 = 12;
	final static int CARD_BACK_IMAGES13 = 13;
	final static int CARD_BACK_IMAGES14 = 14;
	final static int CARD_BACK_IMAGES15 = 15;
	final static int CARD_BACK_IMAGES16 = 16;
	
	final static int CARD_FACE_IMAGES1 = 1;
	final static int CARD_FACE_IMAGES2 = 2;
	
	final static int BACKGROUND_CUSTOM = 34;
	
	final static int SCREEN_PORTRAIT = 1;
	final static int SCREEN_LANDSCAPE = 2;
	
	final static int ZOOM_DISABLE = 1;
	final static int ZOOM_STRETCH = 2;
	final static int ZOOM_CUSTOM = 3;
	
	/**
	 * Discoverability choices, turned into seconds by getDiscoverableDuration;
	 * DISCOVERABLE_DISABLE yields 0 there.
	 */
	final static int DISCOVERABLE_120 = 1;
	final static int DISCOVERABLE_180 = 2;
	final static int DISCOVERABLE_240 = 3;
	final static int DISCOVERABLE_300 = 4;
	final static int DISCOVERABLE_DISABLE = 5;
	
	/**
	 * Every field from opponent to port is assigned by load, one preference key each.
	 */
	int opponent;
	int aiLevel;
	String playerName;
	String aiName;
	int firstDealer;
	int firstUpcard;
	int takenUpcard;
	int targetScore;
	int ginBonus;
	int undercutBonus;
	int gameBonus;
	int boxBonus;
	int bigGinBonus;
	int shutoutBonus;
	boolean oklahoma;
	boolean oklahomaSpade;
	boolean autoMeld;
	int autoSort;
	int animation;
	int bgColor;
	int bgColorRed;
	int bgColorGreen;
	int bgColorBlue;
	boolean buttons;
	boolean buttonArea;
	boolean confirm;
	int control;
	int cardBack;
	int cardFace;
	boolean save;
	int screenOrientation;
	boolean sound;
	int soundVolume;
	int zoom;
	int zoomWidth;
	int zoomHeight;
	boolean turningOn;
	int discoverable;
	int port;
	
	/**
	 * Rule values set from outside through the setters and never read from preferences; they stay
	 * zero or false until set, and the getBt getters return them only when the opponent is not the
	 * AI.
	 */
	int btFirstDealer;
	int btFirstUpcard;
	int btTakenUpcard;
	int btTargetScore;
	int btGinBonus;
	int btUndercutBonus;
	int btGameBonus;
	int btBoxBonus;
	int btBigGinBonus;
	int btShutoutBonus;
	boolean btOklahoma;
	boolean btOklahomaSpade;

	/**
	 * Source of both the string resources holding the defaults and the default shared preferences;
	 * it must be non-null before load runs.
	 */
	GinRummy context;
	
	public GameSettings(GinRummy context) {
		this.context = context;
	}
	
	/**
	 * Reads every option again on each call, replacing earlier values, so calling it after the
	 * preferences change picks up the new values. An integer option whose stored text is not a
	 * decimal number makes load throw NumberFormatException partway, leaving the fields before it
	 * updated and the later ones unchanged.
	 */
	public void load() {
		opponent = getIntegerPreference("opponent", R.string.pd_opponent);
		aiLevel = getIntegerPreference("ai_level", R.string.pd_ai_level);
		playerName = getStringPreference("player_name", R.string.pd_player_name);
		aiName = getStringPreference("ai_name", R.string.pd_ai_name);
		firstDealer = getIntegerPreference("first_dealer", R.string.pd_first_dealer);
		firstUpcard = getIntegerPreference("first_upcard", R.string.pd_first_upcard);
		takenUpcard = getIntegerPreference("taken_upcard", R.string.pd_taken_upcard);
		targetScore = getIntegerPreference("target_score", R.string.pd_target_score);
		ginBonus = getIntegerPreference("gin_bonus", R.string.pd_gin_bonus);
		undercutBonus = getIntegerPreference("undercut_bonus", R.string.pd_undercut_bonus);
		gameBonus = getIntegerPreference("game_bonus", R.string.pd_game_bonus);
		boxBonus = getIntegerPreference("box_bonus", R.string.pd_box_bonus);
		bigGinBonus = getIntegerPreference("big_gin_bonus", R.string.pd_big_gin_bonus);
		shutoutBonus = getIntegerPreference("shutout_bonus", R.string.pd_shutout_bonus);
		oklahoma = getBooleanPreference("oklahoma", R.string.pd_oklahoma);
		oklahomaSpade = getBooleanPreference("oklahoma_spade", R.string.pd_oklahoma_spade);
		autoMeld = getBooleanPreference("automeld", R.string.pd_automeld);
		autoSort = getIntegerPreference("autosort", R.string.pd_autosort);
		animation = getIntegerPreference("animation", R.string.pd_animation);
		bgColor = getIntegerPreference("bg_color", R.string.pd_bg_color);
		bgColorRed = getIntegerPreference("bg_color_red", R.string.pd_bg_color_red);
		bgColorGreen = getIntegerPreference("bg_color_green", R.string.pd_bg_color_green);
		bgColorBlue = getIntegerPreference("bg_color_blue", R.string.pd_bg_color_blue);
		buttons = getBooleanPreference("buttons", R.string.pd_buttons);
		buttonArea = getBooleanPreference("button_area", R.string.pd_button_area);
		confirm = getBooleanPreference("confirm", R.string.pd_confirm);
		control = getIntegerPreference("control", R.string.pd_control);
		cardBack = getIntegerPreference("card_back", R.string.pd_card_back);
		cardFace = getIntegerPreference("card_face", R.string.pd_card_face);
		save = getBooleanPreference("save", R.string.pd_save);
		screenOrientation = getIntegerPreference("screen_orientation", R.string.pd_screen_orientation);
		sound = getBooleanPreference("sound", R.string.pd_sound);
		soundVolume = getIntegerPreference("sound_volume", R.string.pd_sound_volume);
		zoom = getIntegerPreference("zoom", R.string.pd_zoom);
		zoomWidth = getIntegerPreference("zoom_width", R.string.pd_zoom_width);
		zoomHeight = getIntegerPreference("zoom_height", R.string.pd_zoom_height);
		turningOn = getBooleanPreference("turning_on", R.string.pd_turning_on);
		discoverable = getIntegerPreference("discoverable", R.string.pd_discoverable);
		port = getIntegerPreference("port", R.string.pd_port);
	}
	
	/**
	 * Integer options live in preferences as strings, so the stored text, or the resource default
	 * when the key is absent, is parsed; a default resource of "3" yields 3 when nothing is
	 * stored. Non-numeric text throws NumberFormatException.
	 */
	int getIntegerPreference(String key, int defaultValueID) {
		Resources rc = context.getResources();
		String defaultValue = rc.getString(defaultValueID);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String value = sp.getString(key, defaultValue);
		return Integer.parseInt(value);
	}

	/**
	 * The default resource text becomes a boolean through Boolean.parseBoolean, which gives true
	 * only for "true" in any letter case, so any other text defaults to false; the stored value
	 * itself is read as a real boolean.
	 */
	boolean getBooleanPreference(String key, int defaultValueID) {
		Resources rc = context.getResources();
		String defaultValue = rc.getString(defaultValueID);
		boolean defaultBoolean = Boolean.parseBoolean(defaultValue);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(key, defaultBoolean);
	}

	/**
	 * Returns the stored string, or the resource text when the key is absent.
	 */
	String getStringPreference(String key, int defaultValueID) {
		Resources rc = context.getResources();
		String defaultValue = rc.getString(defaultValueID);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key, defaultValue);
	}
	
	/**
	 * These getters return the values from the last load without rereading preferences.
	 */
	public int getOpponent() {
		return opponent;
	}
	
	public int getAILevel() {
		return aiLevel;
	}
	
	public String getPlayerName() {
		return playerName;
	}
	
	public String getAIName() {
		return aiName;
	}
	
	public int getFirstDealer() {
		return firstDealer;
	}

	public int getFirstUpcard() {
		return firstUpcard;
	}

	public int getTakenUpcard() {
		return takenUpcard;
	}
	
	public int getTargetScore() {
		return targetScore;
	}
	
	public int getGinBonus() {
		return ginBonus;
	}
	
	public int getUndercutBonus() {
		return undercutBonus;
	}
	
	public int getGameBonus() {
		return gameBonus;
	}
	
	public int getBoxBonus() {
		return boxBonus;
	}
	
	public int getBigGinBonus() {
		return bigGinBonus;
	}
	
	public int getShutoutBonus() {
		return shutoutBonus;
	}
	
	public boolean getOklahoma() {
		return oklahoma;
	}
	
	public boolean getOklahomaSpade() {
		return oklahomaSpade;
	}
	
	public boolean getAutoMeld() {
		return autoMeld;
	}

	public int getAutoSort() {
		return autoSort;
	}
	
	public int getAnimation() {
		return animation;
	}
	
	public int getBackgroundColor() {
		return bgColor;
	}
	
	public int getBackgroundColorRed() {
		return bgColorRed;
	}
	
	public int getBackgroundColorGreen() {
		return bgColorGreen;
	}
	
	public int getBackgroundColorBlue() {
		return bgColorBlue;
	}
	
	public boolean getButtons() {
		return buttons;
	}
	
	public boolean getButtonArea() {
		return buttonArea;
	}
	
	public boolean getConfirm() {
		return confirm;
	}
	
	public int getControl() {
		return control;
	}
	
	public int getCardBack() {
		return cardBack;
	}
	
	public int getCardFace() {
		return cardFace;
	}
	
	public boolean getSave() {
		return save;
	}
	
	public int getScreenOrientation() {
		return screenOrientation;
	}
	
	public boolean getSound() {
		return sound;
	}
	
	public int getSoundVolume() {
		return soundVolume;
	}
	
	public int getZoom() {
		return zoom;
	}
	
	public int getZoomWidth() {
		return zoomWidth;
	}
	
	public int getZoomHeight() {
		return zoomHeight;
	}
	
	public boolean getTurningOn() {
		return turningOn;
	}
	
	public int getDiscoverable() {
		return discoverable;
	}
	
	/**
	 * Maps the discoverable choice to seconds; for example a stored 3 matches DISCOVERABLE_240 and
	 * returns 240, while DISCOVERABLE_DISABLE or any value outside the four timed choices falls
	 * through the switch and returns 0.
	 */
	public int getDiscoverableDuration() {
		int seconds = 0;
		switch (discoverable) {
		case DISCOVERABLE_120:
			seconds = 120;
			break;
		case DISCOVERABLE_180:
			seconds = 180;
			break;
		case DISCOVERABLE_240:
			seconds = 240;
			break;
		case DISCOVERABLE_300:
			seconds = 300;
			break;
		}
		return seconds;
	}
	
	public int getPort() {
		return port;
	}
	
	/**
	 * The setters store rule values without checking them and without touching the loaded fields;
	 * their values are read only through the getBt getters while the opponent is not the AI.
	 */
	public void setBtFirstDealer(int value) {
		btFirstDealer = value;
	}

	public void setBtFirstUpcard(int value) {
		btFirstUpcard = value;
	}

	public void setBtTakenUpcard(int value) {
		btTakenUpcard = value;
	}

	public void setBtTargetScore(int value) {
		btTargetScore = value;
	}

	public void setBtGinBonus(int value) {
		btGinBonus = value;
	}
	
	public void setBtUndercutBonus(int value) {
		btUndercutBonus = value;
	}

	public void setBtGameBonus(int value) {
		btGameBonus = value;
	}

	public void setBtBoxBonus(int value) {
		btBoxBonus = value;
	}

	public void setBtBigGinBonus(int value) {
		btBigGinBonus = value;
	}

	public void setBtShutoutBonus(int value) {
		btShutoutBonus = value;
	}
	
	public void setBtOklahoma(boolean value) {
		btOklahoma = value;
	}

	public void setBtOklahomaSpade(boolean value) {
		btOklahomaSpade = value;
	}

	/**
	 * Each getBt getter picks per call: with opponent equal to OPPONENT_AI it returns the locally
	 * loaded rule, otherwise the value given to the matching setter. For example, with opponent 2
	 * and setBtTargetScore never called, getBtTargetScore returns 0, not the loaded target score.
	 */
	public int getBtFirstDealer() {
		return (opponent == OPPONENT_AI) ? firstDealer : btFirstDealer;
	}

	public int getBtFirstUpcard() {
		return (opponent == OPPONENT_AI) ? firstUpcard : btFirstUpcard;
	}

	public int getBtTakenUpcard() {
		return (opponent == OPPONENT_AI) ? takenUpcard : btTakenUpcard;
	}

	public int getBtTargetScore() {
		return (opponent == OPPONENT_AI) ? targetScore : btTargetScore;
	}

	public int getBtGinBonus() {
		return (opponent == OPPONENT_AI) ? ginBonus : btGinBonus;
	}

	public int getBtUndercutBonus() {
		return (opponent == OPPONENT_AI) ? undercutBonus : btUndercutBonus;
	}

	public int getBtGameBonus() {
		return (opponent == OPPONENT_AI) ? gameBonus : btGameBonus;
	}

	public int getBtBoxBonus() {
		return (opponent == OPPONENT_AI) ? boxBonus : btBoxBonus;
	}

	public int getBtBigGinBonus() {
		return (opponent == OPPONENT_AI) ? bigGinBonus : btBigGinBonus;
	}

	public int getBtShutoutBonus() {
		return (opponent == OPPONENT_AI) ? shutoutBonus : btShutoutBonus;
	}
	
	/**
	 * The boolean rules follow the same choice, so an unset network value reads as false.
	 */
	public boolean getBtOklahoma() {
		return (opponent == OPPONENT_AI) ? oklahoma : btOklahoma;
	}

	public boolean getBtOklahomaSpade() {
		return (opponent == OPPONENT_AI) ? oklahomaSpade : btOklahomaSpade;
	}
}
