package com.renmeno.android.lib.common;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;

import com.renmeno.clientAPI.PushListener;
import com.renmeno.data.AppLogger;
import com.renmeno.data.ByteUtils;
import com.renmeno.error.ClientException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;

/**
 * The app's own push channel: registers the device over HTTP for an id (RegisterThread), then
 * holds a TCP connection (PushReadThread) on which every frame is a 4-byte little-endian length
 * and UTF-8 text. The first frame sent is the id; pings ("PING:" and the send time) are sent on
 * AlarmManager wake-ups (PingCheckThread) and echoed by the server; a ping left unanswered closes
 * the socket (PingTimeoutThread). Other frames are commands for the listener.
 */
public final class ACTPushNotification {
	private static final String PING_PREFIX = "PING:";

	/** The TCP connection, framed as described above. */
	static final class PushSocket {
		private final Socket socket;
		private final InputStream in;
		private final OutputStream out;

		PushSocket(Socket socket) throws IOException {
			this.socket = socket;
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}

		/** Reads exactly n bytes. */
		void readFully(byte[] buffer, int n) throws IOException {
			int read = 0;
			while (read < n) {
				// read may return fewer bytes than asked, so the loop repeats until all n arrive.
				int r = in.read(buffer, read, n - read);
				if (r < 0) {
					throw new IOException("push connection closed");
				}
				read += r;
			}
		}

		/**
		 * Synchronized so that frames sent from different threads cannot interleave their length
		 * and body.
		 */
		synchronized void send(String text) throws IOException {
			byte[] data = text.getBytes("UTF-8");
			// The length counts UTF-8 bytes, not characters: "é" is 1 char but 2 bytes.
			out.write(ByteUtils.intToBytes(data.length));
			out.write(data);
			out.flush();
		}

		boolean isConnected() {
			// isConnected stays true after the socket is closed, hence the isClosed check.
			return socket.isConnected() && !socket.isClosed();
		}

		void disconnect() {
			try {
				// A half-close: the server sees end of stream while this side can still read.
				socket.shutdownOutput();
			} catch (IOException e) {
				// already gone
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Runs the ping check and the ping timeout when their alarms go off. */
	private final BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only these two actions, so the else branch is
			// PING_CHECK_TIME_ALERT.
			if ("TIME_ALERT".equals(intent.getAction())) {
				new PingCheckThread(ACTPushNotification.this).start();
			} else {
				new PingTimeoutThread(ACTPushNotification.this).start();
			}
		}
	};

	final Context context;
	final ConfigStore storage;
	final PowerManager.WakeLock wakeLock;
	final String serverUrl;
	final String host;
	final int port;
	final String authToken;

	PushListener listener;
	volatile PushSocket socket;
	volatile boolean running;
	boolean notifyOnConnect;
	boolean quickRetry = true;
	boolean alternateInterval;
	volatile String registrationId;
	String deviceId;
	String invalidRegistrationFrame;

	int pingInterval = 60000;
	int pingCount;
	int answeredPingCycles;
	int pingReplies;
	long pingTotal;
	long pingMax;
	long pingMin;
	Date lastPingSent;
	Date lastPingReceived;
	Date lastReceived;
	Date lastFailure;

	private Thread pushThread;
	private Thread registerThread;
	private boolean alarmsRegistered;

	public ACTPushNotification(Context context, String registerUrl, String tcpHost, int tcpPort, String authToken) {
		// The application context is kept so the receiver and the alarms do not hold on to an
		// activity.
		this.context = context.getApplicationContext();
		this.serverUrl = registerUrl;
		this.host = tcpHost;
		this.port = tcpPort;
		this.authToken = authToken;
		storage = new ConfigStore(this.context);
		wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "renmeno:push");
	}

	public static boolean hasMarketApp(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean hasGoogleAccount(Context context) {
		try {
			return AccountManager.get(context).getAccountsByType("com.google").length > 0;
		} catch (Exception e) {
			return false;
		}
	}

	public void setListener(PushListener listener) {
		this.listener = listener;
	}

	/**
	 * Connects with the stored registration id, or first asks the server for one for this device.
	 */
	public synchronized void register(String dei) throws ClientException {
		deviceId = dei;
		running = true;
		// A registration already under way keeps running; only deviceId and running are updated.
		if (registerThread != null && registerThread.isAlive()) {
			return;
		}
		String stored = storage.get("CT_PUSH_NOTIFICATIONS_ID_STORAGE");
		if (stored == null) {
			registerThread = new RegisterThread(this, "push-register", dei);
			registerThread.start();
			return;
		}
		registrationId = stored;
		// setListener must be called first, because the listener is used here without a null
		// check.
		listener.onRegistered(stored);
		onRegistered();
		// Built from this id so that a server frame naming it can be matched exactly.
		invalidRegistrationFrame = buildInvalidRegistrationFrame(stored);
		startPushThread();
	}

	public boolean isRegistered() {
		return registrationId != null;
	}

	public boolean isConnected() {
		PushSocket s = socket;
		return s != null && s.isConnected();
	}

	void onRegistered() {
		AppLogger.info("push registered " + registrationId);
	}

	synchronized void startPushThread() {
		// The receiver is registered once for the object's life, however often the read thread
		// restarts.
		if (!alarmsRegistered) {
			IntentFilter filter = new IntentFilter("TIME_ALERT");
			filter.addAction("PING_CHECK_TIME_ALERT");
			context.registerReceiver(alarmReceiver, filter);
			alarmsRegistered = true;
		}
		// At most one read thread runs; a live one is left alone.
		if (pushThread == null || !pushThread.isAlive()) {
			pushThread = new PushReadThread(this, "push-read");
			pushThread.start();
		}
	}

	/** Opens the connection and introduces the device by its registration id. */
	void socketConnect(String host, int port, String regId) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(host, port), 20000);
		PushSocket connection = new PushSocket(s);
		// The id is sent before the socket is published, so other threads never send on a
		// connection that has not introduced itself.
		connection.send(regId);
		socket = connection;
		// A successful connect re-arms the quick retry for the next failure.
		quickRetry = true;
	}

	void sendPingData() throws IOException {
		// Needs an open socket. socket is null before the first connect and after closeSocket.
		socket.send(PING_PREFIX + System.currentTimeMillis());
	}

	/** The frame the server sends when it no longer knows this device's id. */
	static String buildInvalidRegistrationFrame(String id) {
		return "INVALID_REGISTRATION:" + id;
	}

	boolean isInvalidRegistrationId(String data) {
		return data.equals(invalidRegistrationFrame);
	}

	static boolean isPingMessage(String data) {
		return data.startsWith(PING_PREFIX);
	}

	/** The round trip of an echoed ping, in ms. */
	static long parsePingTime(String data) {
		// Example: a ping sent at 1000 whose echo is read at 1250 gives 250 ms. Anything after the
		// prefix that is not a number throws NumberFormatException.
		return System.currentTimeMillis() - Long.parseLong(data.substring(PING_PREFIX.length()).trim());
	}

	static void closeSocket(ACTPushNotification pn) {
		// Cleared before closing, so other threads see no socket while it shuts down.
		PushSocket s = pn.socket;
		pn.socket = null;
		if (s != null) {
			s.close();
		}
	}

	static void resetPingState(ACTPushNotification pn) {
		pn.pingCount = 0;
		pn.lastPingSent = null;
		pn.lastPingReceived = null;
	}

	static void resetCounters(ACTPushNotification pn) {
		pn.answeredPingCycles = 0;
		pn.pingReplies = 0;
	}

	static void cancelPingAlarm(ACTPushNotification pn) {
		stopWakeupTimer(pn, "TIME_ALERT");
	}

	/** After one quick retry, further failures wait the full pause. */
	static void endQuickRetry(ACTPushNotification pn) {
		pn.quickRetry = false;
	}

	static void startWakeupTimer(ACTPushNotification pn, String action, int ms) {
		AlarmManager alarms = (AlarmManager) pn.context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME_WAKEUP wakes the device and is unaffected by wall-clock changes.
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ms, alarmIntent(pn, action));
	}

	static void stopWakeupTimer(ACTPushNotification pn, String action) {
		((AlarmManager) pn.context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(pn, action));
	}

	private static PendingIntent alarmIntent(ACTPushNotification pn, String action) {
		// The explicit package restricts the broadcast to this app.
		Intent intent = new Intent(action).setPackage(pn.context.getPackageName());
		// The same action, request code 0 and flags produce an equal PendingIntent, which lets
		// stopWakeupTimer cancel the alarm set earlier.
		return PendingIntent.getBroadcast(pn.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static void writeLog(ACTPushNotification pn, String what, String detail) {
		AppLogger.warn("push " + what + (detail != null ? ": " + detail : "") + ", pings " + pn.pingReplies
				+ ", rtt min/max " + pn.pingMin + "/" + pn.pingMax);
	}
}
