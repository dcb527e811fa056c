package com.renmeno.android.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.android.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsAndKnowledgeBaseTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The list row that shows the text, as laid out on the screen. */
	private static View row(ListView list, int textId, String text) {
		// Only rows the ListView has laid out are its children. A row out of view is not found,
		// and idling lets layout run first.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (text.equals(((TextView) row.findViewById(textId)).getText().toString()))
				return row;
		}
		// A missing row fails with its text rather than with a null pointer later.
		throw new AssertionError("no row shows " + text);
	}

	@Test
	public void shortcutRowOpensItsSettingsScreen() {
		DRShortcutsActivity screen = Robolectric.buildActivity(DRShortcutsActivity.class,
				new Intent(app, DRShortcutsActivity.class)).setup().get();
		View wifi = row(screen.findViewById(R.id.shortcutsList), R.id.scriptNameTextView, "Wi-Fi");
		ImageView icon = wifi.findViewById(R.id.scriptImageView);
		// getCreatedFromResId tells which drawable resource the icon was loaded from.
		assertEquals(R.drawable.signal_active, shadowOf(icon.getDrawable()).getCreatedFromResId());

		wifi.performClick();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
		// The flag is masked out so that other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void knowledgeBaseAnswerShowsAndRunsItsShortcut() {
		DRKmMainActivity screen = Robolectric.buildActivity(DRKmMainActivity.class,
				new Intent(app, DRKmMainActivity.class)).setup().get();
		ListView list = screen.findViewById(R.id.kmmainListView);
		// The first tap opens the category. The second lookup idles again, so it searches the list
		// as redrawn after the tap.
		row(list, R.id.kmTextView, "Internet and network").performClick();
		row(list, R.id.kmTextView, "Mobile data does not work").performClick();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.kmItemView).getVisibility());
		assertEquals("Mobile data does not work",
				((TextView) screen.findViewById(R.id.kmItemQuestionTextView)).getText().toString());
		ViewGroup answers = screen.findViewById(R.id.kmAnswerView);
		// Child 1 is the second answer, so the order of the answers is part of what is checked.
		View apnAnswer = answers.getChildAt(1);
		assertEquals("The access point name (APN) must match your operator: compare it with the one your operator gives.",
				((TextView) apnAnswer.findViewById(R.id.kmItemAnswerTextView)).getText().toString());
		TextView action = apnAnswer.findViewById(R.id.kmItemOperationButton);
		assertEquals(View.VISIBLE, action.getVisibility());
		assertEquals("Access point names (APN)", action.getText().toString());

		action.performClick();
		assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}
}
