/*
 * The single object written to the save file, bundling the view state, the AI level and the
 * engine, brain and panel snapshots.
 */
package com.dalnelia.remi.id;

import java.io.Serializable;

/** データを保存するクラス */
class GameSaveData implements Serializable {
	private static final long serialVersionUID = 1L;
	int state;
	int aiLevel;
	GameSaveDataEngine engine = new GameSaveDataEngine();
	GameSaveBrain brain = new GameSaveBrain();
	GameSavePanel panel = new GameSavePanel();
}
