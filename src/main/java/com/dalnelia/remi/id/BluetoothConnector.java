package com.dalnelia.remi.id;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Bluetooth 対戦の接続
 * サーバー：発見可能にして RFCOMM で待ち受ける。クライアント：ペアリング済みと検索で見つけた機器から選んで接続する。
 */
class BluetoothConnector extends NetConnector {
	static final String SERVICE_NAME = "GinRummy";
	static final UUID SERVICE_UUID = UUID.fromString("5b1d3c8e-6f0a-4e52-9a37-2c4d8e91f06b");
	static final int REQUEST_ENABLE = 2;
	static final int REQUEST_PERMISSIONS = 3;
	static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT,
			Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE};

	BluetoothAdapter adapter;
	BluetoothServerSocket server;
	BluetoothSocket socket;
	ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	ArrayAdapter<String> names;
	AlertDialog list;
	BroadcastReceiver receiver;

	BluetoothConnector(Main main) {
		super(main);
	}

	/**
	 * 機器と許可を確認してから始める
	 */
	void start() {
		adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			failed(R.string.bt_err_available);
			return;
		}
		if (Build.VERSION.SDK_INT >= 31) {
			for (String p : PERMISSIONS) {
				if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
					context.requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
					return;
				}
			}
		}
		checkEnabled();
	}

	void onPermissionsResult(int[] results) {
		for (int r : results) {
			if (r != PackageManager.PERMISSION_GRANTED) {
				failed(R.string.bt_err_available);
				return;
			}
		}
		checkEnabled();
	}

	/**
	 * オフの場合は設定によりオンにする（確認を出す）
	 */
	void checkEnabled() {
		if (adapter.isEnabled()) {
			choose(R.string.bt_title, R.string.bt_item_server, R.string.bt_item_client);
		} else if (main.settings.getTurningOn()) {
			context.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE);
		} else {
			failed(R.string.bt_msg_disable);
		}
	}

	void onEnableResult(int resultCode) {
		if (resultCode == Activity.RESULT_OK && adapter.isEnabled()) {
			choose(R.string.bt_title, R.string.bt_item_server, R.string.bt_item_client);
		} else {
			failed(R.string.bt_err_turn_on);
		}
	}

	void startServer() {
		int duration = main.settings.getDiscoverableDuration();
		if (duration > 0) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, duration);
			context.startActivity(intent);
		}
		try {
			server = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
		} catch (IOException e) {
			failed(R.string.bt_err_failed_connect);
			return;
		}
		showProgress(R.string.bt_msg_waiting);
		new Thread(new Runnable() {
			public void run() {
				try {
					BluetoothSocket s = server.accept();
					closeQuietly(server);
					connected(s, s.getInputStream(), s.getOutputStream(), NetConnection.TYPE_SERVER,
							getName(s.getRemoteDevice()), R.string.bt_title_connected_to,
							R.string.bt_err_lost_connection);
				} catch (IOException e) {
					failed(R.string.bt_err_failed_connect);
				}
			}
		}).start();
	}

	/**
	 * ペアリング済みの機器を並べ、検索で見つけた機器を加える
	 */
	void startClient() {
		names = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		for (BluetoothDevice device : adapter.getBondedDevices()) {
			addDevice(device);
		}
		list = new AlertDialog.Builder(context)
		.setTitle(R.string.bt_item_client)
		.setAdapter(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				connect(devices.get(which));
			}
		})
		.setPositiveButton(R.string.str_scan, null)
		.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				close();
			}
		})
		.show();
		list.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				scan();
			}
		});
	}

	void scan() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				public void onReceive(Context c, Intent intent) {
					addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
				}
			};
			context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		}
		list.setTitle(R.string.bt_msg_scanning);
		adapter.startDiscovery();
	}

	void addDevice(BluetoothDevice device) {
		if (device != null && !devices.contains(device)) {
			devices.add(device);
			names.add(getName(device));
		}
	}

	void connect(final BluetoothDevice device) {
		stopScan();
		context.setStatus(context.getString(R.string.bt_title_connecting_to) + " " + getName(device));
		showProgress(R.string.bt_msg_connecting);
		new Thread(new Runnable() {
			public void run() {
				try {
					socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
					socket.connect();
					connected(socket, socket.getInputStream(), socket.getOutputStream(),
							NetConnection.TYPE_CLIENT, getName(device), R.string.bt_title_connected_to,
							R.string.bt_err_lost_connection);
				} catch (IOException e) {
					closeQuietly(socket);
					failed(R.string.bt_err_failed_connect);
				}
			}
		}).start();
	}

	void stopScan() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
			adapter.cancelDiscovery();
		}
	}

	static String getName(BluetoothDevice device) {
		String name = device.getName();
		return (name != null) ? name : device.getAddress();
	}

	void closeSocket() {
		if (adapter != null) {
			stopScan();
		}
		closeQuietly(server);
		closeQuietly(socket);
	}
}
