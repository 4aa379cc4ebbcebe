/*
 * Runs two GinRummy tables in one process and connects them, over loopback TCP or through
 * Robolectric's Bluetooth shadows. The tests check the handshake, the dialogs and toasts, a
 * mirrored deal and moves, and what each side does when the link fails. Each test writes
 * preferences with Table.prefs before launching and stores the launched tables in server and
 * client, which close() then shuts down. Helpers pick dialog rows, fill the connect dialog and
 * wait on conditions. knockOnTheClient steers a dealt hand to its end by overwriting both devices'
 * copies of the client's cards and then moving both players in turn.
 */
package com.dalnelia.remi.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/**
 * Games against another device: two GinRummy instances over this machine's
 * loopback, and over Robolectric's Bluetooth shadows, which stand in for the radio.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * The two tables of the running test; either may stay null, and a test that closes one itself
     * sets it to null so close() does not close it a second time.
     */
    Table server;
    Table client;

    @After
    public void close() {
        // Client first, then server; each is closed only if its test launched it and did not
        // already drop it.
        if (client != null) {
            client.close();
        }
        if (server != null) {
            server.close();
        }
    }

    /**
     * Binds port 0 so the system picks an unused port, releases it at once and returns its number
     * for the test to configure.
     */
    static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Clicks the given row of the most recent alert dialog and lets the table run 30 ms; in these
     * tests row 0 leads to waiting for a connection and row 1 to connecting to another table.
     */
    static void choose(Table t, int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        t.idle(30);
    }

    /** Starts a TCP/IP client and types the host and port into its dialog. */
    Table tcpClient(String host) {
        // Only the host field is filled, so the port is whatever the dialog starts with; these
        // tests share one port preference between server and client.
        Table t = Table.launch();
        choose(t, 1);
        AlertDialog input = t.dialog();
        ((EditText) input.findViewById(R.id.text_host)).setText(host);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        t.idle(30);
        return t;
    }

    void handshake() {
        // Passes only when both sides have reached the states this test treats as a finished
        // handshake: 6 on the server and 5 on the client.
        server.waitFor("the handshake", () -> server.view.state == 6 && client.view.state == 5);
    }

    void toast(Table t, String text) {
        // Comparing with text.equals also copes with there being no toast yet, when the latest
        // text is null.
        t.waitFor("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Set<Integer> keys(Card[] hand) {
        // Collects keys as a set and skips empty slots, so two hands compare equal whatever order
        // their cards sit in.
        Set<Integer> keys = new HashSet<Integer>();
        for (Card c : hand) {
            if (c != null) {
                keys.add(c.getKey());
            }
        }
        return keys;
    }

    /** Once dealt, gives the client a hand it can knock with, on both devices, and plays to the score. */
    void knockOnTheClient() {
        // Ten pairs for GameJobsTest.card. The same cards go into the client's hand1 and, with
        // setReverse(true), into the server's hand2, since each device keeps its own player in
        // hand1 and the other player in hand2.
        int[][] cards = {{1, 3}, {1, 4}, {1, 5}, {2, 7}, {3, 7}, {4, 7}, {4, 9}, {4, 10}, {4, 11}, {3, 1}};
        // Both main objects stay locked while the slots are replaced, so code synchronizing on
        // them sees either the old hand or the whole new one.
        synchronized (client.main) {
            synchronized (server.main) {
                for (int i = 0; i < cards.length; i++) {
                    client.main.engine.layout.hand1[i] = GameJobsTest.card(cards[i][0], cards[i][1]);
                    Card hidden = GameJobsTest.card(cards[i][0], cards[i][1]);
                    hidden.setReverse(true);
                    server.main.engine.layout.hand2[i] = hidden;
                }
            }
        }
        // Sixty-second deadline. Each pass moves only the side that has not reached STATE_PLAY_END
        // and then idles 20 ms, so a side that finishes first is left alone while the other
        // catches up.
        long end = System.currentTimeMillis() + 60000;
        while (!(server.engineState() == GameEngine.STATE_PLAY_END && client.engineState() == GameEngine.STATE_PLAY_END)) {
            assertTrue("the hand did not end", System.currentTimeMillis() < end);
            if (server.engineState() != GameEngine.STATE_PLAY_END) {
                server.playerMove();
            }
            if (client.engineState() != GameEngine.STATE_PLAY_END) {
                client.playerMove();
            }
            server.idle(20);
        }
    }

    @Test
    public void tcpServerAndClientPlayAHandWithTheServersRules() throws IOException {
        Table.prefs("opponent", 3, "animation", 4, "save", false, "port", freePort());
        server = Table.launch();
        // Only the server's settings change before connecting: its target of 77 reaches the client
        // as the connection's target while the client's own stays at 100, and each side learns the
        // other's name.
        server.main.settings.playerName = "Ann";
        server.main.settings.targetScore = 77;
        choose(server, 0);
        assertEquals("Waiting for a connection…", shadowOf(server.dialog()).getMessage().toString());
        client = tcpClient("127.0.0.1");
        client.main.settings.playerName = "Bob";
        handshake();
        server.waitFor("the connection in the title", () -> server.status().equals("Connected to 127.0.0.1"));
        assertEquals(77, client.main.settings.getBtTargetScore());
        assertEquals(100, client.main.settings.getTargetScore());
        assertEquals("Bob", server.view.btPlayerName2);
        assertEquals("Ann", client.view.btPlayerName2);
        // Only the server shows the deal button in its first button area.
        assertSame(server.view.bmpBtnDeal, server.view.bmpAreaBtn1);
        assertNotSame(client.view.bmpBtnDeal, client.view.bmpAreaBtn1);

        server.deal();
        client.waitFor("the deal on the client", () -> client.main.engine.getState() == GameEngine.STATE_ELDER_FIRST && client.view.state == 6);
        // The server's own hand is the client's opponent hand and the other way round, and both
        // must show the same discard top.
        assertEquals(keys(server.main.engine.layout.hand1), keys(client.main.engine.layout.hand2));
        assertEquals(keys(server.main.engine.layout.hand2), keys(client.main.engine.layout.hand1));
        assertEquals(server.main.engine.layout.discard.getTopCard().getKey(),
                client.main.engine.layout.discard.getTopCard().getKey());

        knockOnTheClient();
        // Knocker numbers are relative to each device: the client knocked, which the server
        // records as player 2 and the client as player 1, and the hand scores swap the same way.
        assertEquals(2, server.main.engine.getKnocker());
        assertEquals(1, client.main.engine.getKnocker());
        assertTrue(client.main.engine.getHandScore1() > 0);
        assertEquals(server.main.engine.getHandScore1(), client.main.engine.getHandScore2());
        assertEquals(server.main.engine.getHandScore2(), client.main.engine.getHandScore1());
    }

    @Test
    public void tcpInputIsCheckedAndARefusedConnectIsReported() throws IOException {
        Table.prefs("opponent", 3, "animation", 4, "save", false, "port", freePort());
        client = Table.launch();
        choose(client, 1);
        AlertDialog input = client.dialog();
        // A press with a blank host must leave the dialog open, and so must a port that does not
        // parse as a number. Only a free port with nothing listening gets as far as a failed
        // connect.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a blank host is refused", input.isShowing());
        ((EditText) input.findViewById(R.id.text_host)).setText("127.0.0.1");
        ((EditText) input.findViewById(R.id.text_port)).setText("port");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("a port that is not a number is refused", input.isShowing());
        ((EditText) input.findViewById(R.id.text_port)).setText(String.valueOf(freePort()));
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        toast(client, "Unable to connect.");
        // A failed connect leaves no network object and the table back at view state 0.
        assertNull(client.main.net);
        assertEquals(0, client.view.state);
    }

    @Test
    public void tcpPortInUseAndLostConnectionAreReported() throws IOException {
        int port = freePort();
        Table.prefs("opponent", 3, "animation", 4, "save", false, "port", port);
        // Another socket holds the port while the server tries to listen, so opening it fails;
        // leaving the try block frees the port for the second attempt.
        try (ServerSocket busy = new ServerSocket(port)) {
            server = Table.launch();
            choose(server, 0);
            toast(server, "The connection could not be opened.");
        }
        // A confirmed new game brings back the choice dialog, and this time the server can listen.
        server.activity.menuNewgame();
        server.press(DialogInterface.BUTTON_POSITIVE);
        choose(server, 0);
        client = tcpClient("127.0.0.1");
        handshake();
        // The server is closed and set to null so close() skips it. The client must notice the
        // lost link, drop its network object and clear its engine.
        server.close();
        server = null;
        toast(client, "The connection was lost.");
        client.waitFor("the idle table", () -> client.view.state == 0);
        assertNull(client.main.net);
        assertEquals(GameEngine.STATE_NONE, client.engineState());
    }

    @Test
    public void linkDroppedWithTheScoreDialogOpenLeavesBothTablesIdle() throws IOException {
        Table.prefs("opponent", 3, "animation", 4, "save", false, "port", freePort());
        server = Table.launch();
        choose(server, 0);
        client = tcpClient("127.0.0.1");
        handshake();
        server.deal();
        client.waitFor("the deal on the client", () -> client.main.engine.getState() == GameEngine.STATE_ELDER_FIRST && client.view.state == 6);
        knockOnTheClient();
        server.waitFor("the score dialogs", () -> server.dialog() != null && client.dialog() != null);
        // Both score dialogs are kept so they can still be answered after the link drops and the
        // tables go idle.
        AlertDialog[] scores = {server.dialog(), client.dialog()};
        // Dropping the link from the client's side alone must leave both tables without a network
        // object.
        client.main.net.close();
        server.waitFor("both tables idle", () -> server.main.net == null && client.main.net == null
                && server.view.state == 0 && client.view.state == 0);
        // Answering the stale dialogs must not bring back a game or a dialog on either table, and
        // must not stop its drawing thread.
        for (AlertDialog score : scores) {
            score.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        server.idle(300);
        for (Table t : new Table[] {server, client}) {
            assertNull(t.dialog());
            assertEquals(0, t.view.state);
            assertEquals(GameEngine.STATE_NONE, t.engineState());
            assertTrue(t.view.thread.isAlive());
        }
    }

    /** Connects a Bluetooth server and client, each a GinRummy, through the shadows' sockets. */
    void bluetoothPair() {
        Table.prefs("opponent", 2, "animation", 4, "save", false);
        // Permissions are granted and the adapter is enabled up front so both tables reach their
        // connect dialogs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        server = Table.launch();
        choose(server, 0);
        // Choosing to wait asks the system to make the device discoverable for 120 seconds.
        Intent discoverable = shadowOf(server.activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        assertEquals(120, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertEquals("Waiting for a connection…", shadowOf(server.dialog()).getMessage().toString());

        client = Table.launch();
        choose(client, 1);
        AlertDialog list = client.dialog();
        // The positive button starts scanning. The found device is then sent as an ACTION_FOUND
        // broadcast and must appear as the list's only row, which is clicked to connect.
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Scanning for devices…", shadowOf(list).getTitle().toString());
        BluetoothDevice north = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(north).setName("North table");
        Table.context().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, north));
        client.idle(30);
        assertEquals(1, list.getListView().getCount());
        shadowOf(list).clickOnItem(0);
        client.waitFor("the client's socket", () -> client.main.net != null);

        BluetoothDevice south = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(south).setName("South table");
        // The shadows do not link the two sockets. The server's listening socket is handed a
        // separate device named South table, and pipe carries what each socket writes to the
        // other's input.
        BluetoothSocket serverSide = shadowOf(((BluetoothConnector) server.main.connector).server).deviceConnected(south);
        // The client's socket is read from its network object, so this works only after the wait
        // for net above.
        BluetoothSocket clientSide = (BluetoothSocket) client.main.net.socket;
        pipe(shadowOf(clientSide).getOutputStreamSink(), shadowOf(serverSide).getInputStreamFeeder());
        pipe(shadowOf(serverSide).getOutputStreamSink(), shadowOf(clientSide).getInputStreamFeeder());
        handshake();
    }

    /** Carries what one side writes to the other side's input, as the radio would. */
    static void pipe(InputStream from, OutputStream to) {
        // A daemon thread, so a copy blocked in read never keeps the test JVM alive. It stops when
        // read returns 0 or end of stream, and stops quietly on an IOException.
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                int n;
                while ((n = from.read(buffer)) > 0) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Test
    public void bluetoothServerIsFoundAndMovesPassBothWays() {
        bluetoothPair();
        // Each title names the other side: the server shows the device handed to its listening
        // socket, and the client shows the device it picked from the list.
        server.waitFor("the titles", () -> server.status().equals("Connected to South table")
                && client.status().equals("Connected to North table"));
        server.deal();
        client.waitFor("the deal on the client", () -> client.main.engine.getState() == GameEngine.STATE_ELDER_FIRST && client.view.state == 6);
        assertEquals(keys(server.main.engine.layout.hand1), keys(client.main.engine.layout.hand2));
        // Each tap on the first button area must reach the other table: the client's pass moves
        // the server to STATE_YOUNGER_FIRST, and the server's pass moves the client to STATE_DRAW.
        client.tap(client.view.bmpAreaBtn1);
        server.waitFor("the client's pass", () -> server.main.engine.getState() == GameEngine.STATE_YOUNGER_FIRST && server.view.state == 6);
        server.tap(server.view.bmpAreaBtn1);
        client.waitFor("the server's pass", () -> client.main.engine.getState() == GameEngine.STATE_DRAW && client.view.state == 6);
        // The pile size is taken on the client before drawing. The server must then see one card
        // fewer (31 before gives 30) and be waiting for a discard.
        int pile = client.main.engine.layout.pile.size();
        client.tap(client.view.bmpAreaPile);
        server.waitFor("the client's draw", () -> server.main.engine.layout.pile.size() == pile - 1
                && server.main.engine.getState() == GameEngine.STATE_DISCARD);
    }

    @Test
    public void bluetoothDroppedLinkReturnsToTheIdleTable() throws IOException {
        bluetoothPair();
        // Closing the feeder ends the client's input stream, which the client must report as a
        // lost link.
        shadowOf((BluetoothSocket) client.main.net.socket).getInputStreamFeeder().close();
        toast(client, "The connection to the device was lost.");
        client.waitFor("the idle table", () -> client.view.state == 0);
        assertNull(client.main.net);
    }

    @Test
    public void bluetoothMissingOffOrNotTurnedOnIsReported() {
        Table.prefs("opponent", 2, "animation", 4, "save", false, "confirm", false, "turning_on", false);
        // With Bluetooth reported as unsupported, the launch itself must warn.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        server = Table.launch();
        toast(server, "Bluetooth is not available on this device.");
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        server.activity.menuNewgame();
        // With support restored, a new game asks for permissions. Granting only BLUETOOTH_CONNECT,
        // with the adapter never enabled and turning_on false, gives the off message.
        assertTrue(shadowOf(server.activity).getLastRequestedPermission().requestedPermissions.length > 0);
        String[] asked = {Manifest.permission.BLUETOOTH_CONNECT};
        server.activity.onRequestPermissionsResult(BluetoothConnector.REQUEST_PERMISSIONS, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        toast(server, "Bluetooth is off.");

        // turning_on takes effect only after settings.load(). With every permission granted, a new
        // game now asks the system to enable Bluetooth, and a cancelled answer is reported.
        Table.prefs("turning_on", true);
        server.main.settings.load();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BluetoothConnector.PERMISSIONS);
        server.activity.menuNewgame();
        Intent enable = shadowOf(server.activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(server.activity).receiveResult(enable, Activity.RESULT_CANCELED, null);
        toast(server, "Bluetooth could not be turned on.");

        server.activity.menuNewgame();
        enable = shadowOf(server.activity).getNextStartedActivityForResult().intent;
        // Enabling the adapter before an OK answer lets the game go on to the Bluetooth game
        // dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(server.activity).receiveResult(enable, Activity.RESULT_OK, null);
        server.idle(30);
        assertEquals("Bluetooth game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
