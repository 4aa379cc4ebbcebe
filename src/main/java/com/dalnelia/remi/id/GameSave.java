/*
 * Stores and restores a running game as one serialized GameSaveData object in a private app file.
 * saveData collects the view state, the AI level and snapshots of the engine, the brain and the
 * panel. loadData reads the object back and pushes it into the same places. existData tests
 * whether the file opens and deserializes, and deleteData removes it. I/O and class errors are
 * turned into a false result instead of being thrown.
 */
package com.dalnelia.remi.id;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

//ゲームをセーブするクラス
public class GameSave {
	/**
	 * Name of the file in the app's private storage, opened through Context.openFileInput and
	 * openFileOutput.
	 */
	final static String FILENAME = "save";//ファイル名
	Main main;

	//コンストラクタ
	public GameSave(Main main) {
		this.main = main;
	}
	//セーブデータの存在を確認
	public boolean existData() {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		boolean result = false;
		try {
			try {
				fis = main.context.openFileInput(FILENAME);
				ois = new ObjectInputStream(fis);
				// The object read here is discarded. Only the success of opening and deserializing
				// decides the result, so a missing, truncated or incompatible file gives false.
				GameSaveData data = (GameSaveData) ois.readObject();
				result = true;
			} catch (StreamCorruptedException e) {
				result = false;
			} catch (FileNotFoundException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			} catch (ClassNotFoundException e) {
				result = false;
			}
		} finally {
			// Closing the ObjectInputStream also closes the file stream beneath it, so only one of
			// the two needs closing.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			} else if (fis != null) {
				// The header could not be read: the file stream is closed on its own.
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	//セーブデータを削除
	public boolean deleteData() {
		// Context.deleteFile returns false when no file was deleted.
		return main.context.deleteFile(FILENAME);
	}
	//ゲームを保存
	public boolean saveData() {
		boolean result = false;
		
		ObjectOutputStream oos = null;
		try {
			//データ取得
			GameSaveData data = new GameSaveData();
			// Everything is gathered before the file is opened, because opening it with
			// MODE_PRIVATE replaces any existing save.
			data.state = main.vPanel.state;
			data.aiLevel = main.settings.getAILevel();
			data.engine.saveData(main.engine);
			data.brain.saveData(main.brain.brain);
			data.panel.saveData(main.vPanel);
			//Openfileストリームの作成と保存
			oos = new ObjectOutputStream(main.context.openFileOutput(FILENAME, android.content.Context.MODE_PRIVATE));
			// Writes the whole object graph, including the engine's CardLayout. Any object in it
			// that is not serializable raises NotSerializableException, an IOException, so the
			// method returns false.
			oos.writeObject(data);
			result = true;
		} catch (FileNotFoundException e) {
			result = false;
		} catch (IOException e) {
			result = false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
	//ゲームを読込
	public boolean loadData() {
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		boolean result = false;
		try {
			try {
				//Openfileストリームの作成
				fis = main.context.openFileInput(FILENAME);
				ois = new ObjectInputStream(fis);
				//データを読み込む
				GameSaveData data = (GameSaveData) ois.readObject();
				//ＡＩのレベルが一致したならデータを上書き
				if (main.settings.getAILevel() == data.aiLevel) {
					//データの展開
					main.vPanel.state = data.state;
					data.engine.loadData(main.engine);
					data.brain.loadData(main.brain.brain);
					data.panel.loadData(main.vPanel);
				}
				result = true;
			} catch (StreamCorruptedException e) {
				result = false;
			} catch (FileNotFoundException e) {
				result = false;
			} catch (IOException e) {
				result = false;
			} catch (ClassNotFoundException e) {
				result = false;
			}
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
				}
			} else if (fis != null) {
				// The header could not be read: the file stream is closed on its own.
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
