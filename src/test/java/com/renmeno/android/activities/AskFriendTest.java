package com.renmeno.android.activities;

import static com.renmeno.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.PushNotification;
import com.renmeno.android.TestSupport;
import com.renmeno.android.contacts.DrServerClient;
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


@RunWith(RobolectricTestRunner.class)
public class AskFriendTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandIns servers;

	@Before
	public void startServers() throws Exception {
		servers = StandIns.startAll();
		// The provider must be registered before the insert below reaches it.
		Robolectric.setupContentProvider(TestSupport.Contacts.class, ContactsContract.AUTHORITY);
		ContentValues ann = new ContentValues();
		ann.put(ContactsContract.Data.DISPLAY_NAME, "Ann Friend");
		ann.put(ContactsContract.CommonDataKinds.Email.ADDRESS, "ann@example.com");
		app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, ann);
		// the request names the device by this id; a real device always has one
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
	}

	@After
	public void stopServers() throws Exception {
		TestSupport.stopPush();
		servers.stop();
	}

	@Test
	public void invalidAddressIsRefusedAndAValidOneReachesTheServer() throws Exception {
		// the request goes out with the push token, so the push registration comes first
		DrServerClient.validateDeviceLogin(RepairManager.getInstance().getDeviceInfo(), false);
		// Registration sets the push token that the request must carry as "pn".
		waitFor(() -> PushNotification.getInstance().registered);

		DRAskFriendActivity screen = Robolectric.buildActivity(DRAskFriendActivity.class,
				new Intent(app, DRAskFriendActivity.class)).setup().get();
		ListView contacts = screen.findViewById(R.id.emailListView);
		// Row 0 is Ann, the only contact with an e-mail address.
		TextView email = contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.contactRowEmailTextView);
		assertEquals("ann@example.com", email.getText().toString());

		// a typed space makes the address a chip; the text stays the address
		screen.emailInput.append("ann@example");
		screen.emailInput.append(" ");
		// 11 is the length of "ann@example"; the whole typed address is covered by one chip.
		assertEquals(1, screen.emailInput.getText().getSpans(0, 11, ImageSpan.class).length);
		screen.findViewById(R.id.askHelpButton).performClick();
		// The address is refused with a red background, and no confirmation dialog opens.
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
		// The header starts with "CS ", the customer string and a colon.
		assertTrue(request.authorization.startsWith("CS " + app.getString(R.string.customer) + ":"));
		// The confirmation sends exactly one request.
		assertEquals(1, servers.cs.received().size());

		// the result comes back as a broadcast, and its dialog replaces the progress dialog
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != confirm);
		AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ask_friend_wait_for_connection_msg),
				((TextView) result.findViewById(android.R.id.message)).getText().toString());
		result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Closing the result dialog ends the screen.
		assertTrue(screen.isFinishing());
	}
}
