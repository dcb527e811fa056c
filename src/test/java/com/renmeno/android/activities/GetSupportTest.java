package com.renmeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmeno.android.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetSupportTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the support screen as the main screen does and taps the row with this text. */
	private Intent tap(String type, int row) {
		// The row is matched by its label text. If no label matches, nothing is clicked and the
		// caller fails on a null intent.
		Intent open = new Intent(app, DRGetSupportActivity.class).putExtra("type", type).putExtra("title", "Support");
		DRGetSupportActivity screen = Robolectric.buildActivity(DRGetSupportActivity.class, open).setup().get();
		ViewGroup rows = screen.findViewById(R.id.getSupportListLinearLayout);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView label = rows.getChildAt(i).findViewById(R.id.settingsRowTextView);
			if (label != null && label.getText().toString().equals(app.getString(row))) {
				label.performClick();
			}
		}
		// Each call takes one started intent off the queue, so each tap reads only the screen it
		// opened.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void supportRowsOpenTheirScreens() {
		assertEquals(RemoteControlActivity.class.getName(), tap("support", R.string.app_name_rs).getComponent().getClassName());
		assertEquals(DRAskFriendActivity.class.getName(), tap("support", R.string.ask_friend_title).getComponent().getClassName());
		assertEquals(DRShortcutsActivity.class.getName(), tap("more", R.string.shortcut_title).getComponent().getClassName());
		Intent connectivity = tap("more", R.string.general_check_connectivity);
		assertEquals(DRWebViewActivity.class.getName(), connectivity.getComponent().getClassName());
		assertEquals(app.getString(R.string.check_connectivity_url), connectivity.getStringExtra("url"));
		// The web screen is built from the same intent to check that it loads the url the row
		// passed.
		DRWebViewActivity page = Robolectric.buildActivity(DRWebViewActivity.class, connectivity).setup().get();
		WebView web = page.findViewById(R.id.webviewWebView);
		assertEquals(app.getString(R.string.check_connectivity_url), shadowOf(web).getLastLoadedUrl());
	}
}
