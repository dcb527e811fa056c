package com.renmeno.android;

import static com.renmeno.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeno.android.activities.ChatActivity;
import com.renmeno.android.activities.DrawActivity;
import com.renmeno.android.activities.RemoteControlActivity;
import com.renmeno.android.lib.common.CTService;
import com.renmeno.android.lib.common.ConfigStore;
import com.renmeno.android.support.R;
import com.renmeno.network.LanguageStrings;
import com.renmeno.network.RelayClient;
import com.renmeno.stubs.RelayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

/**
 * Each test runs a session against a local relay stub started fresh for it.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSupportTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private RelayServer relay;
	private ServiceController<RemoteControlService> service;

	@Before
	public void startRelay() throws Exception {
		relay = new RelayServer(8480, 8482);
		relay.start();
	}

	@After
	public void endSession() throws Exception {
		// The controller and manager are static and outlive a test, so they are shut down and
		// reset here.
		if (RemoteControlService.controller != null) RemoteControlService.controller.notifyShutdown(false);
		RemoteControlService.controller = null;
		RemoteControlManager.getInstance().setStarted(false);
		RemoteControlManager.getInstance().setPaused(false);
		relay.stop();
	}

	/** Opens the session screen as a PIN start does, and runs the service it starts. */
	private void startSession(String pin) throws Exception {
		Robolectric.buildActivity(RemoteControlActivity.class, new Intent(app, RemoteControlActivity.class).putExtra("pin", pin)).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(RemoteControlService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(RemoteControlService.class, started).create().startCommand(0, 1);
		// Robolectric only records started services, so the service is built and started by hand.
		// Then the test waits for state 32.
		waitFor(() -> RemoteControlService.controller != null && RemoteControlService.controller.getState() == 32);
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getNotification(1);
	}

	@Test
	public void pinSessionConnectsAndSendsThePin() throws Exception {
		startSession("4321");
		assertEquals("4321", relay.next("pin", 5000).get("pin"));
		waitFor(() -> "Connected".equals(notification().extras.getString(Notification.EXTRA_TEXT)));
	}

	@Test
	public void fileGetSendsTheFileInChunksOrAnError() throws Exception {
		startSession("1");
		// Seeded random data is the same every run. 20000 bytes are expected back as 3 chunks
		// named "index,total".
		byte[] data = new byte[20000];
		new Random(1).nextBytes(data);
		File file = new File(app.getFilesDir(), "log.bin");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
		relay.send("<msg><header>file_get</header><name>" + file.getPath() + "</name></msg>");
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 1; i <= 3; i++) {
			RelayServer.Message chunk = relay.next("file_get", 5000);
			assertEquals(i + ",3", chunk.get("chunk"));
			// The payloads joined in order must rebuild the file byte for byte.
			joined.write(chunk.payload);
		}
		assertArrayEquals(data, joined.toByteArray());

		// A missing file is answered under the same header with a file_error element.
		relay.send("<msg><header>file_get</header><name>/no/such/file</name></msg>");
		assertTrue(relay.next("file_get", 5000).xml.contains("<file_error/>"));
	}

	@Test
	public void chatLinesGoBothWays() throws Exception {
		startSession("1");
		relay.send("<msg><header>chat</header><text>Hello from support</text></msg>");
		waitFor(() -> RemoteControlService.controller.getChatHistory().contains("Hello from support"));
		// An incoming chat line must also open the chat screen.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
		assertTrue(((TextView) chat.findViewById(R.id.chatEditText)).getText().toString().contains("Hello from support"));

		((EditText) chat.findViewById(R.id.userEditText)).setText("Thanks");
		((Button) chat.findViewById(R.id.sendButton)).performClick();
		assertEquals("Thanks", relay.next("chat", 5000).get("text"));
		waitFor(() -> ((TextView) chat.findViewById(R.id.chatEditText)).getText().toString().contains("Thanks"));
	}

	@Test
	public void pauseBlocksMessagesAndResumeLetsThemThrough() throws Exception {
		startSession("1");
		relay.send("<msg><header>pause</header></msg>");
		relay.send("<msg><header>chat</header><text>while paused</text></msg>");
		relay.send("<msg><header>resume</header></msg>");
		relay.send("<msg><header>chat</header><text>after</text></msg>");
		// Waiting for the later line first gives the paused line its chance to arrive before the
		// check.
		waitFor(() -> RemoteControlService.controller.getChatHistory().contains("after"));
		assertFalse(RemoteControlService.controller.getChatHistory().contains("while paused"));

		app.sendBroadcast(new Intent("com.renmeno.android.service.broadcast").putExtra("type", 1002));
		// The main looper is run so the broadcast reaches its receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RemoteControlManager.getInstance().isPaused());
		// A local pause must both set the manager paused and be reported to the relay.
		assertNotNull(relay.next("pause", 5000));
	}

	@Test
	public void disconnectActionEndsTheService() throws Exception {
		startSession("1");
		Notification.Action disconnect = null;
		for (Notification.Action action : notification().actions) {
			// The action is found by its localized title.
			if (action.title.toString().equals(LanguageStrings.getInstance().disconnectButton)) disconnect = action;
		}
		disconnect.actionIntent.send();
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertNotNull(relay.next("disconnect", 5000));
	}

	@Test
	public void agentDrawingIsShownAndCleared() throws Exception {
		startSession("1");
		Bitmap drawing = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		drawing.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The declared size matches the PNG bytes sent as the payload.
		relay.send("<msg><header>draw</header><binary_payload_size>" + png.size() + "</binary_payload_size></msg>", png.toByteArray());
		waitFor(() -> DrawActivity.drawController != null && DrawActivity.drawController.getImage() != null);
		// A width of 4 shows the PNG was decoded, not just stored.
		assertEquals(4, DrawActivity.drawController.getImage().getWidth());
		Intent opened = shadowOf(app).getNextStartedActivity();
		DrawActivity screen = Robolectric.buildActivity(DrawActivity.class, opened).setup().get();
		relay.send("<msg><header>draw_clear</header></msg>");
		waitFor(screen::isFinishing);
	}

	@Test
	public void screenCaptureFromAnotherAppGoesToTheAgent() throws Exception {
		startSession("1");
		File image = new File(app.getCacheDir(), "screen.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			out.write(new byte[] {1, 2, 3, 4, 5});
		}
		IBinder api = Robolectric.buildService(RemoteControlServiceApi.class).create().get().onBind(new Intent());
		Parcel data = Parcel.obtain();
		// The parcel is written in the order the stub reads it: token, bundle, int, then file
		// descriptor.
		data.writeInterfaceToken(RemoteControlStub.DESCRIPTOR);
		data.writeBundle(new Bundle());
		data.writeInt(1);
		data.writeFileDescriptor(ParcelFileDescriptor.open(image, ParcelFileDescriptor.MODE_READ_ONLY).getFileDescriptor());
		// Rewound so the stub reads from the start.
		data.setDataPosition(0);
		api.transact(RemoteControlStub.TRANSACTION_SEND_SCREEN_CAPTURE, data, Parcel.obtain(), 0);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, relay.next("screen", 5000).payload);
	}

	@Test
	public void rebootDuringASessionRestartsIt() throws Exception {
		startSession("1");
		CTService.getInstance().reboot();
		assertEquals("true", new ConfigStore(app).get("reboot"));

		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent restart = shadowOf(app).getNextStartedActivity();
		assertEquals(RemoteControlActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("restart", false));
		// Without this reset the restart activity would not start the service again.
		RemoteControlManager.getInstance().setStarted(false);
		Robolectric.buildActivity(RemoteControlActivity.class, restart).setup();
		Intent restarted = shadowOf(app).getNextStartedService();
		assertTrue(restarted.getBooleanExtra("restart", false));
		// The reboot flag is cleared once the restart has been started.
		assertEquals(null, new ConfigStore(app).get("reboot"));

		// the new process has no session yet, nor a network: the start waits for it off the main thread
		RemoteControlService.controller.notifyShutdown(false);
		RemoteControlService.controller = null;
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no network the start must return quickly instead of blocking, and no session may
		// exist yet.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		long begin = System.currentTimeMillis();
		Robolectric.buildService(RemoteControlService.class, restarted).create().startCommand(0, 2);
		assertTrue(System.currentTimeMillis() - begin < 10000);
		assertNull(RemoteControlService.controller);
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Three seconds of looper time let delayed work run once the network is back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> RemoteControlService.controller != null && RemoteControlService.controller.getState() == 32);
	}

	@Test
	public void secondStartGoesToTheRunningSession() throws Exception {
		startSession("1");
		RelayClient session = RemoteControlService.controller;
		// A second start with another PIN must keep the running session.
		service.get().onStartCommand(new Intent(app, RemoteControlService.class).putExtra("pin", "2"), 0, 2);
		assertSame(session, RemoteControlService.controller);
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// It must also leave exactly one ImageView window.
		assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().filter(view -> view instanceof ImageView).count());
	}
}
