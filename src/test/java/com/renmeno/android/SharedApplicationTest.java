package com.renmeno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.renmeno.android.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric builds the manifest's Application before the test, so its start-up work, including
 * the notification channel, has already run.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedApplicationTest {
	@Test
	public void appStartCreatesSharedApplication() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SharedApplication);
		Context context = SharedApplication.getAppContext();
		assertEquals("Device Repair", context.getString(R.string.app_name_dr));
		assertNotNull(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel("default_channel_id"));
	}
}
