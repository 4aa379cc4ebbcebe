package com.dalnelia.remi.id;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 通信用の共通処理
 */
public class Common {

	/**
	 * デッキ文字列の暗号化：キーとの XOR を Base64 で一行のテキストにする
	 */
	public static String encrypt(String str, String key) {
		byte[] data = xor(str.getBytes(StandardCharsets.UTF_8), key);
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * encrypt の逆変換
	 */
	public static String decrypt(String str, String key) {
		byte[] data = xor(Base64.decode(str, Base64.NO_WRAP), key);
		return new String(data, StandardCharsets.UTF_8);
	}

	static byte[] xor(byte[] data, String key) {
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return data;
	}
}
