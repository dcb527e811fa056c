package com.renmeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.PushNotification;
import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.android.lib.common.ACTPushNotification;
import com.renmeno.android.support.R;
import com.renmeno.devicerepair.RepairManager;
import com.renmeno.stubs.CsServer;
import com.renmeno.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AskFriendTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandIns servers;

	/** The phone's contacts: one with an address; no photos. */
	public static final class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
				rows.addRow(new Object[] { 1L, "Ann Friend", 0, "ann@example.com", 1L });
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startServers() throws Exception {
		servers = StandIns.startAll();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// the request names the device by this id; a real device always has one
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
	}

	@After
	public void stopServers() throws Exception {
		PushNotification push = PushNotification.getInstance();
		if (push.connection != null) {
			Field running = ACTPushNotification.class.getDeclaredField("running");
			running.setAccessible(true);
			running.set(push.connection, false);
		}
		push.connection = null;
		push.token = null;
		push.registered = false;
		push.pushPending = false;
		servers.stop();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}

	@Test
	public void invalidAddressIsRefusedAndAValidOneReachesTheServer() throws Exception {
		// the request goes out with the push token, so the push registration comes first
		DrServerClient.validateDeviceLogin(RepairManager.getInstance().getDeviceInfo(), false);
		waitFor(() -> PushNotification.getInstance().registered);

		DRAskFriendActivity screen = Robolectric.buildActivity(DRAskFriendActivity.class,
				new Intent(app, DRAskFriendActivity.class)).setup().get();
		ListView contacts = screen.findViewById(R.id.emailListView);
		TextView email = contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contactRowEmailTextView);
		assertEquals("ann@example.com", email.getText().toString());

		// a typed space makes the address a chip; the text stays the address
		screen.emailInput.append("ann@example");
		screen.emailInput.append(" ");
		assertEquals(1, screen.emailInput.getText().getSpans(0, 11, ImageSpan.class).length);
		screen.findViewById(R.id.askHelpButton).performClick();
		assertEquals(Color.RED, ((ColorDrawable) screen.emailInput.getBackground()).getColor());
		assertNull(ShadowDialog.getLatestDialog());

		screen.emailInput.setText("Ann@Example.com bob@example.com");
		screen.findViewById(R.id.askHelpButton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CsServer.Request request = servers.cs.next(10000);
		assertNotNull(request);
		assertEquals("ann@example.com,bob@example.com", request.get("csrs"));
		assertEquals(PushNotification.getInstance().token, request.get("pn"));
		assertEquals("a1b2c3d4", request.get("remoteid"));
		assertTrue(request.authorization.startsWith("CS " + app.getString(R.string.customer) + ":"));
		assertEquals(1, servers.cs.received().size());

		// the result comes back as a broadcast, and its dialog replaces the progress dialog
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ask_friend_wait_for_connection_msg),
				((TextView) result.findViewById(android.R.id.message)).getText().toString());
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
