/*
 * TCP version of NetConnector. The server opens a ServerSocket on the configured port and waits
 * for one client on a worker thread. The client asks for a host and port and connects on a worker
 * thread with a timeout. Both sides report through connected or failed. closeSocket closes
 * whichever sockets exist, which makes a pending accept throw and so ends the wait.
 */
package com.dalnelia.remi.id;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP/IP 対戦の接続
 * サーバー：設定のポートで待ち受ける。クライアント：入力したホストとポートへ接続する。
 */
class TcpConnector extends NetConnector {
	/**
	 * Connect timeout in milliseconds, passed to Socket.connect.
	 */
	static final int TIMEOUT = 10000;

	ServerSocket server;
	Socket socket;

	TcpConnector(Main main) {
		super(main);
	}

	void start() {
		choose(R.string.tcp_title, R.string.tcp_item_server, R.string.tcp_item_client);
	}

	void startServer() {
		try {
			// If the port cannot be opened, the attempt fails at once, before any progress dialog
			// appears.
			server = new ServerSocket(main.settings.getPort());
		} catch (IOException e) {
			failed(R.string.tcp_err_connection);
			return;
		}
		showProgress(R.string.tcp_msg_waiting);
		new Thread(new Runnable() {
			public void run() {
				try {
					Socket s = server.accept();
					// The listening socket is closed after the first client, so no second peer can
					// connect; the accepted socket stays open for the NetConnection.
					closeQuietly(server);
					connected(s, s.getInputStream(), s.getOutputStream(), NetConnection.TYPE_SERVER,
							s.getInetAddress().getHostAddress(), R.string.tcp_title_connected_to,
							R.string.tcp_err_lost_connection);
				} catch (IOException e) {
					// Also reached when close shuts the server during accept; failed then stays
					// silent because canceled is set.
					failed(R.string.tcp_err_connection);
				}
			}
		}).start();
	}

	/**
	 * 接続先の入力（空のホスト、数字でないポートは受け付けない）
	 */
	void startClient() {
		View v = LayoutInflater.from(context).inflate(R.layout.input_hosts, null);
		final EditText textHost = v.findViewById(R.id.text_host);
		final EditText textPort = v.findViewById(R.id.text_port);
		textPort.setText(String.valueOf(main.settings.getPort()));
		final AlertDialog input = new AlertDialog.Builder(context)
		.setTitle(R.string.tcp_item_client)
		.setView(v)
		.setPositiveButton(R.string.str_connect, null)
		.setNegativeButton(R.string.str_cancel, null)
		.show();
		// The listener is attached after show, replacing the builder's null one, so that invalid
		// input leaves the dialog open instead of closing it.
		input.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String host = textHost.getText().toString().trim();
				int port;
				try {
					port = Integer.parseInt(textPort.getText().toString().trim());
				} catch (NumberFormatException e) {
					return;
				}
				// For example, "abc" or 70000 as the port, or a blank host, leaves the dialog
				// open; port 0 passes this check.
				if (host.length() == 0 || port < 0 || port > 65535) {
					return;
				}
				input.dismiss();
				connect(host, port);
			}
		});
	}

	void connect(final String host, final int port) {
		context.setStatus(context.getString(R.string.tcp_title_connecting_to) + " " + host);
		showProgress(R.string.tcp_msg_connecting);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Stored in the field before connecting, so that closeSocket can reach it
					// while connect is still pending.
					socket = new Socket();
					socket.connect(new InetSocketAddress(host, port), TIMEOUT);
					connected(socket, socket.getInputStream(), socket.getOutputStream(),
							NetConnection.TYPE_CLIENT, host, R.string.tcp_title_connected_to,
							R.string.tcp_err_lost_connection);
				} catch (IOException e) {
					// Closes the half-open socket before the failure message is posted.
					closeQuietly(socket);
					failed(R.string.tcp_err_failed_connect);
				}
			}
		}).start();
	}

	void closeSocket() {
		closeQuietly(server);
		closeQuietly(socket);
	}
}
