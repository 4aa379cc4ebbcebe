/*
 * Common base for setting up a match connection. start offers a server/client choice, and the
 * subclass opens sockets on worker threads while a cancelable progress dialog is shown. The
 * workers report back through connected or failed, which post their work to the view's handler.
 * connected installs a NetConnection in main.net and clears main.connector. close sets canceled,
 * so that a success arriving later closes its socket and a failure arriving later stays silent.
 */
package com.dalnelia.remi.id;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通信対戦の接続を作る（TCP/IP と Bluetooth の共通部分）
 * サーバーかクライアントかを選び、接続できたら NetConnection を作って通信の初期化を始める。
 */
abstract class NetConnector {
	Main main;
	GinRummy context;
	AlertDialog dialog;//待っている間の表示
	/**
	 * Set by close on the UI thread and read in the posted runnables; once true, it stays true for
	 * this connector.
	 */
	volatile boolean canceled;

	NetConnector(Main main) {
		this.main = main;
		context = main.context;
	}

	/** 接続を始める */
	abstract void start();

	abstract void startServer();

	abstract void startClient();

	/** 待ち受けや接続中のソケットを閉じる */
	abstract void closeSocket();

	/**
	 * サーバーかクライアントかを選ぶ
	 */
	void choose(int titleId, int serverId, int clientId) {
		String[] items = {context.getString(serverId), context.getString(clientId)};
		new AlertDialog.Builder(context)
		.setTitle(titleId)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Index 0 is the serverId entry of items.
				if (which == 0) {
					startServer();
				} else {
					startClient();
				}
			}
		})
		.show();
	}

	/**
	 * 待っている間のメッセージ（キャンセルで接続をやめる）
	 */
	void showProgress(int messageId) {
		// Any earlier progress dialog is removed first, so dialog always refers to the one on
		// screen.
		dismiss();
		dialog = new AlertDialog.Builder(context)
		.setMessage(messageId)
		.setCancelable(false)
		.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				// Cancel stops the attempt through close and then restores the title bar.
				close();
				main.vPanel.setTitleBar();
			}
		})
		.show();
	}

	void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 接続できた（受け付けや接続のスレッドから呼ぶ）
	 */
	void connected(final Closeable socket, final InputStream in, final OutputStream out, final int type,
			final String peer, final int titleId, final int lostId) {
		main.vPanel.handler.post(new Runnable() {
			public void run() {
				dismiss();
				// The canceled check and the replacement of main.connector and main.net happen
				// together under main's lock.
				synchronized (main) {
					if (canceled) {
						// The user canceled while the socket was connecting, so the new link is
						// closed instead of used.
						closeQuietly(socket);
						return;
					}
					main.connector = null;
					main.net = new NetConnection(main, socket, in, out, type, peer, titleId, lostId);
					main.vPanel.doBluetooth();
				}
			}
		});
	}

	/**
	 * 接続できなかった
	 */
	void failed(final int messageId) {
		main.vPanel.handler.post(new Runnable() {
			public void run() {
				dismiss();
				// A failure after a cancel shows nothing, since closing the sockets in close is
				// what makes the worker fail.
				if (!canceled) {
					main.connector = null;
					Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
					main.vPanel.setTitleBar();
				}
			}
		});
	}

	/**
	 * 接続をやめる
	 */
	void close() {
		// canceled is set before the sockets are closed, so the exception this causes in a worker
		// reaches failed already marked as canceled.
		canceled = true;
		dismiss();
		closeSocket();
	}

	/**
	 * Accepts null, for sockets that were never created, and ignores errors from close.
	 */
	static void closeQuietly(Closeable socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
