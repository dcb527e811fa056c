package com.renmeno.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;

import com.renmeno.android.lib.common.ACTPushNotification;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What several tests share: waiting for the app's threads, ending its push link, a contacts book. */
public final class TestSupport {
	/**
	 * Static helpers only.
	 */
	private TestSupport() {
	}

	/** Runs the main looper until the condition holds, for up to 15 s, then asserts it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1500 tries with 10 ms sleeps, about 15 s.
		for (int i = 0; i < 1500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// One last idle, then the assert, so a timeout fails the test rather than returning
		// quietly.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.call());
	}

	/** Stops the app's push connection and forgets its registration, so the next test starts anew. */
	public static void stopPush() throws Exception {
		PushNotification push = PushNotification.getInstance();
		if (push.connection != null) {
			// The field is looked up on ACTPushNotification, the class that declares it;
			// getDeclaredField does not see inherited fields.
			Field running = ACTPushNotification.class.getDeclaredField("running");
			running.setAccessible(true);
			running.set(push.connection, false);
		}
		push.connection = null;
		push.token = null;
		push.registered = false;
		push.ownPushToken = false;
	}

	/**
	 * The phone's contacts book (Robolectric.setupContentProvider(Contacts.class,
	 * ContactsContract.AUTHORITY)): a test inserts a name with a phone number or an e-mail address
	 * (a name inserted again adds a phone to that contact); it answers the e-mail list, the phone
	 * rows and each contact's vCard, streamed with no declared length as the phone's book does.
	 */
	public static final class Contacts extends ContentProvider {
		/**
		 * Each entry holds the name, phone and e-mail address; a value not inserted is null.
		 */
		private final List<String[]> contacts = new ArrayList<String[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			contacts.add(new String[] { values.getAsString(ContactsContract.Data.DISPLAY_NAME),
					values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER),
					values.getAsString(ContactsContract.CommonDataKinds.Email.ADDRESS) });
			// The returned URI ends with the entry's 1-based position.
			return Uri.withAppendedPath(uri, String.valueOf(contacts.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			boolean emails = uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
			boolean phones = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			// Phone rows use fixed columns. E-mail rows use the caller's projection, which must
			// then have five columns, since MatrixCursor rejects a row of another width.
			MatrixCursor rows = new MatrixCursor(!phones ? projection : new String[] { ContactsContract.Data._ID,
					ContactsContract.Data.LOOKUP_KEY, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
			for (int i = 0; i < contacts.size(); i++) {
				String[] c = contacts.get(i);
				// The lookup key is the index of the first entry with this name, so repeated
				// inserts of one name form one contact.
				int first = 0;
				while (!contacts.get(first)[0].equals(c[0])) first++;
				if (phones && c[1] != null) {
					rows.addRow(new Object[] { i + 1, "lookup" + first, c[0], c[1] });
				} else if (emails && c[2] != null) {
					rows.addRow(new Object[] { (long) i + 1, c[0], 0, c[2], (long) i + 1 });
				}
			}
			return rows;
		}

		@Override
		public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
			try {
				// The number after "lookup" is the index of the contact's first entry, so the
				// vCard uses that entry's name and phone.
				String[] contact = contacts.get(Integer.parseInt(uri.getLastPathSegment().substring("lookup".length())));
				byte[] vcard = ("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:" + contact[0] + "\r\nTEL;TYPE=CELL:" + contact[1]
						+ "\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8);
				File file = File.createTempFile("vcard", ".vcf");
				file.deleteOnExit();
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(vcard);
				}
				// UNKNOWN_LENGTH declares no size, so the reader must read to the end of the
				// stream.
				return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
						AssetFileDescriptor.UNKNOWN_LENGTH);
			} catch (Exception e) {
				// openAssetFile may only throw FileNotFoundException, so other failures are
				// wrapped unchecked.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getType(Uri uri) {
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
}
