/*
 * Turns an already connected input/output stream pair into a line-based channel. The constructor
 * starts a thread running run, which reads UTF-8 lines into a concurrent queue until end of stream
 * or an error, then clears connected. read polls that queue without blocking, and write sends one
 * line and flushes it. connected is volatile because the reader thread, the callers of write and
 * close all change it while other threads read it.
 */
package com.dalnelia.remi.id;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 対戦相手との接続（TCP/IP、Bluetooth 共通）
 * 接続済みソケットのストリームで一行ずつ送受信する。受信はスレッドで行い、read() は待たない。
 */
public class NetConnection implements Runnable {
	static final int TYPE_SERVER = 0;
	static final int TYPE_CLIENT = 1;

	Main main;
	Closeable socket;
	BufferedReader reader;
	Writer writer;
	int type;
	String peer;//相手の名前またはアドレス
	int titleId;//接続中の表示
	int lostId;//切断時のメッセージ
	/**
	 * Filled by the reader thread and drained by read on the caller's thread.
	 */
	ConcurrentLinkedQueue<String> lines = new ConcurrentLinkedQueue<String>();
	volatile boolean connected = true;

	public NetConnection(Main main, Closeable socket, InputStream in, OutputStream out, int type,
			String peer, int titleId, int lostId) {
		this.main = main;
		this.socket = socket;
		this.type = type;
		this.peer = peer;
		this.titleId = titleId;
		this.lostId = lostId;
		reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		// Started last, so reader and writer are already assigned when run uses them.
		new Thread(this).start();
	}

	public void run() {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
		}
		// Reached on end of stream (readLine returns null) and on a swallowed IOException alike.
		connected = false;
	}

	/**
	 * 受信した次の行（まだなければ null）
	 * @throws IOException 接続が切れていて残りの行もない場合
	 */
	public String read() throws IOException {
		String line = lines.poll();
		// Lines already queued are still handed out after the link drops: if the peer sends two
		// lines and closes, read returns both and throws on the third call. While the link is up,
		// an empty queue just gives null.
		if (line == null && !connected) {
			throw new IOException("connection lost");
		}
		return line;
	}

	/**
	 * 一行を送信
	 */
	public void write(String line) throws IOException {
		if (!connected) {
			throw new IOException("connection lost");
		}
		try {
			writer.write(line);
			writer.write('\n');
			writer.flush();
		} catch (IOException e) {
			// A failed write marks the link lost, so every later write throws at once.
			connected = false;
			throw e;
		}
	}

	/**
	 * 0: サーバー、1: クライアント
	 */
	public int getConnectionType() {
		return type;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * 接続先をタイトルに表示
	 */
	public void showConnected() {
		// The text is built on the calling thread, and only setStatus runs on the handler's
		// thread.
		final String text = main.context.getString(titleId) + " " + peer;
		main.vPanel.handler.post(new Runnable() {
			public void run() {
				main.context.setStatus(text);
			}
		});
	}

	public void close() {
		// Cleared first, so write fails at once even before the reader thread notices the closed
		// socket.
		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
