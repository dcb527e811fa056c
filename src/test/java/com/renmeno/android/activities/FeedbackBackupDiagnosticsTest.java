package com.renmeno.android.activities;

import static com.renmeno.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.TestSupport;
import com.renmeno.android.support.R;
import com.renmeno.stubs.DrServer;
import com.renmeno.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class FeedbackBackupDiagnosticsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandIns servers;
	/** How long a send may take: the first one logs the device in and registers it for push. */
	private static final long SEND_MS = 30000;


	@Before
	public void startServers() throws Exception {
		servers = StandIns.startAll();
	}

	@After
	public void stopServers() throws Exception {
		// Push is stopped before the servers go down. The first send registers the device for push
		// (see SEND_MS).
		TestSupport.stopPush();
		servers.stop();
	}

	/** The message of the dialog shown last, or null while none is shown. */
	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returning null for a dismissed dialog lets a poll wait for the result dialog rather than
		// accept an earlier one that is gone.
		if (dialog == null || !dialog.isShowing()) return null;
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void questionnairePostsTheChosenAnswers() throws Exception {
		DRFeedbackActivity screen = Robolectric.buildActivity(DRFeedbackActivity.class,
				new Intent(app, DRFeedbackActivity.class)).setup().get();
		TextView question = screen.findViewById(R.id.feedbackQuestionTextView);
		ViewGroup answers = screen.findViewById(R.id.feedbackAnswersLinearLayout);
		assertEquals("How do you like the app?", question.getText().toString());
		assertEquals(2, answers.getChildCount());
		TextView notReally = answers.getChildAt(1).findViewById(R.id.feedbackQuestionAnswerText);
		assertEquals("Not really", notReally.getText().toString());

		notReally.performClick();
		assertEquals("What went wrong?", question.getText().toString());
		assertEquals(3, answers.getChildCount());
		answers.getChildAt(0).performClick();

		// A null from next (nothing of this type within SEND_MS) fails the assertion below.
		DrServer.Message feedback = servers.dr.next("feedback_msg", SEND_MS);
		assertNotNull(feedback);
		// Only the answered questions are sent, ids 1 and 3, in the order they were answered.
		assertTrue(feedback.xml, feedback.xml.contains("<question><id>1</id><text>How do you like the app?</text><answer>Not really</answer></question>"
				+ "<question><id>3</id><text>What went wrong?</text><answer>It was slow</answer></question>"));
		// The result dialog can appear after the message reaches the server, so it is polled
		// rather than asserted at once.
		waitFor(() -> app.getString(R.string.feedback_success_message).equals(dialogMessage()));
	}

	@Test
	public void sendDiagnosticsFromTheSupportMenuReachesTheServerAndShowsTheResult() throws Exception {
		DRMainActivity main = Robolectric.buildActivity(DRMainActivity.class).setup().get();
		main.findViewById(R.id.mainSupportButton).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Every item is checked by its title. If none matches, nothing is clicked and the
		// disclaimer assertion below fails.
		for (int i = 0; i < menu.getMenu().size(); i++) {
			MenuItem item = menu.getMenu().getItem(i);
			if (item.getTitle().toString().equals(app.getString(R.string.general_send_diagnostics))) {
				shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
			}
		}
		assertEquals(app.getString(R.string.general_send_disclaimer), dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Clicking the neutral button starts the send. Idling the main looper runs what that click
		// posted.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotNull(servers.dr.next("test_results_msg", SEND_MS));
		waitFor(() -> app.getString(R.string.feedback_success_message).equals(dialogMessage()));
	}

	@Test
	public void diagnosticsListShowsTheDeviceValues() {
		// The model is set before the screen is built, because the list is filled during setup.
		ShadowBuild.setModel("Renmeno Test Phone");
		DRDiagnosticsActivity screen = Robolectric.buildActivity(DRDiagnosticsActivity.class,
				new Intent(app, DRDiagnosticsActivity.class)).setup().get();
		assertEquals(app.getString(R.string.diagnostics_title),
				((TextView) screen.findViewById(R.id.diagnosticsTitleTextView)).getText().toString());
		ViewGroup list = screen.findViewById(R.id.diagnosticsList);
		String model = null;
		String gms = null;
		// Rows are matched by their name text, so their order in the list does not matter.
		for (int i = 0; i < list.getChildCount(); i++) {
			// 70001: whether this is a GMS device, which the getprop command that is missing here
			// can't tell
			if (((TextView) list.getChildAt(i).findViewById(R.id.nameView)).getText().toString().equals("70001")) {
				gms = ((TextView) list.getChildAt(i).findViewById(R.id.valueView)).getText().toString();
			}
			// 10001: the manufacturer field, which the device info fills with the model
			if (((TextView) list.getChildAt(i).findViewById(R.id.nameView)).getText().toString().equals("10001")) {
				model = ((TextView) list.getChildAt(i).findViewById(R.id.valueView)).getText().toString();
			}
		}
		assertEquals("Renmeno Test Phone", model);
		assertEquals("0", gms);
		assertTrue(list.getChildCount() > 10);
	}

	/** Puts the numbers in the phone's book under one name and backs the book up from its screen. */
	private DrServer.Message backUp(String name, String... numbers) throws Exception {
		// The provider is registered before the inserts, so the inserts and the backup screen use
		// the same contacts table.
		Robolectric.setupContentProvider(TestSupport.Contacts.class, ContactsContract.AUTHORITY);
		// Each number is inserted as its own Data row, all under the same display name.
		for (String number : numbers) {
			ContentValues contact = new ContentValues();
			contact.put(ContactsContract.Data.DISPLAY_NAME, name);
			contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, contact);
		}

		DRBackupActivity screen = Robolectric.buildActivity(DRBackupActivity.class,
				new Intent(app, DRBackupActivity.class)).setup().get();
		((EditText) screen.findViewById(R.id.backupEmailEditText)).setText("ada@example.com");
		((EditText) screen.findViewById(R.id.backupPasswordEditText)).setText("Secret1");
		screen.findViewById(R.id.backupSendButton).performClick();

		DrServer.Message backup = servers.dr.next("backup", SEND_MS);
		assertNotNull(backup);
		// The test waits for any dialog and then checks its text. A failure dialog then shows in
		// the assertion instead of as a timeout.
		waitFor(() -> dialogMessage() != null);
		// the stand-in answers <code>0</code> only when the signature is right
		assertEquals(app.getString(R.string.backup_done), dialogMessage());
		return backup;
	}

	@Test
	public void backupSendsTheContactsToTheServer() throws Exception {
		DrServer.Message backup = backUp("Ada Lovelace", "+44 20 7946 0018");
		assertEquals("Secret1", backup.params.get("password"));
		assertEquals("dei-1", backup.params.get("dei"));
		String stored = servers.dr.backup("ada@example.com");
		assertTrue(stored, stored.contains("FN:Ada Lovelace\r\nTEL;TYPE=CELL:+44 20 7946 0018"));
	}

	@Test
	public void backupInGermanSendsAContactWithTwoNumbersOnce() throws Exception {
		// The default locale is restored in finally, because it is global and later tests in the
		// same run would keep it.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			backUp("Ada Lovelace", "+44 20 7946 0018", "+44 20 7946 0019");
		} finally {
			Locale.setDefault(locale);
		}
		// Splitting on BEGIN:VCARD gives one piece before the first card plus one per card. So 2
		// means one card holds both numbers.
		assertEquals(2, servers.dr.backup("ada@example.com").split("BEGIN:VCARD").length);
	}
}
