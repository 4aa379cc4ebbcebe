/*
 * Keeps per-opponent win and game counters in two parallel arrays of six slots and stores them in
 * a private app file, one "wins:total" line per slot. getPlayerID chooses the slot from the
 * opponent type and AI level, countWins adds one result, and save and load move the arrays to and
 * from the file.
 */
package com.dalnelia.remi.id;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class GameStats {
	final static String FILENAME = "stats";
	final static int PLAYER_COUNT = 6;
	
	/**
	 * Indexed by the slot from getPlayerID: 0 for network opponents or an unknown AI level, 1 to 5
	 * for AI levels; ids outside 0 to 5 throw ArrayIndexOutOfBoundsException.
	 */
	long[] wins;
	long[] total;
	Context context;
	
	public GameStats(Context context) {
		wins = new long[PLAYER_COUNT];
		total = new long[PLAYER_COUNT];
		this.context = context;
	}
	
	public void initData() {
		for (int i = 0; i < PLAYER_COUNT; i++) {
			wins[i] = 0;
			total[i] = 0;
		}
	}
	
	public long getWins(int playerID) {
		return wins[playerID];
	}
	
	public long getTotal(int playerID) {
		return total[playerID];
	}
	
	/**
	 * Each call adds a game to total and, for a win, also to wins, so this method never lets wins
	 * exceed total.
	 */
	public void countWins(int playerID, boolean isWin) {
		if (isWin) {
			wins[playerID]++;
		}
		total[playerID]++;
	}
	
	public int getWinsRate(int playerID) {
		if (total[playerID] == 0) {
			return 0;
		}
		// Percentage truncated toward zero: 2 wins of 3 games gives 66.67 and then 66; with no
		// games the check above returns 0 instead of dividing by zero.
		return (int) (((float) wins[playerID] / (float) total[playerID]) * 100);
	}
	
	public int getPlayerID(int opponent, int aiLevel) {
		int playerID = GameSettings.AI_LEVEL_1;
		switch (opponent) {
		case GameSettings.OPPONENT_BLUETOOTH:
		case GameSettings.OPPONENT_TCPIP:
			playerID = 0;
			break;
		default:
			switch (aiLevel) {
			case GameSettings.AI_LEVEL_1:
				playerID = 1;
				break;
			case GameSettings.AI_LEVEL_2:
				playerID = 2;
				break;
			case GameSettings.AI_LEVEL_3:
				playerID = 3;
				break;
			case GameSettings.AI_LEVEL_4:
				playerID = 4;
				break;
			case GameSettings.AI_LEVEL_5:
				playerID = 5;
				break;
			default:
				playerID = 0;
				break;
			}
			break;
		}
		return playerID;
	}
	
	public int getPlayerID(GameSettings settings) {
		int opponent = settings.getOpponent();
		int aiLevel = settings.getAILevel();
		return getPlayerID(opponent, aiLevel);
	}
	
	public void save() {
		PrintWriter writer = null;
		try {
			// MODE_PRIVATE replaces any earlier file, so after a successful write it holds exactly
			// the six current slots in order.
			writer = new PrintWriter(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));

			for (int i = 0; i < PLAYER_COUNT; i++) {
				String record = Long.toString(wins[i])
								+ ":"
								+ Long.toString(total[i]);
				writer.println(record);
			}
			writer.flush();
		} catch (IOException e) {
			// If the write fails, the in-memory counters stay as they are.
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
	
	public void load() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.openFileInput(FILENAME)));
			
			String record;
			int i = 0;
			// Line i fills slot i. A file with fewer lines leaves the later slots unchanged, and so
			// does a damaged line its own slot.
			while ((record = reader.readLine()) != null) {
				// Parsing both numbers before storing either keeps a slot's pair together; a line
				// past the sixth makes total[i] throw ArrayIndexOutOfBoundsException, which the
				// inner catch swallows, so extra lines are ignored.
				String[] data = record.split(":");
				try {
					long w = Long.parseLong(data[0]);
					total[i] = Long.parseLong(data[1]);
					wins[i] = w;
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				}
				i++;
			}
			reader.close();
		} catch (IOException e) {
			// A missing file arrives as FileNotFoundException, a subclass of IOException, so a
			// first run starts every counter at zero.
			initData();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
