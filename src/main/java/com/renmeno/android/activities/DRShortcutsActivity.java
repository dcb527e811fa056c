/*
 * Shows the shortcuts returned by a new ShortcutRegistry in a list through ShortcutsAdapter, with
 * a tinted back button wired to its own click listener. Like the other screens here, it notifies
 * AppStateHolder on start and stop. When the back key finishes it, the screen slides out.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeno.android.AppStateHolder;
import com.renmeno.android.Shortcut;
import com.renmeno.android.ShortcutRegistry;
import com.renmeno.android.support.R;

import java.util.ArrayList;

/**
 * This activity is used to display the list of shortcuts.
 *
 */
public class DRShortcutsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shortcuts);

		ImageButton backButton = (ImageButton)findViewById(R.id.shortcutsNavigationBack);
		backButton.setColorFilter(getResources().getColor(R.color.navigation_bar_icons_color), PorterDuff.Mode.MULTIPLY);
		backButton.setOnClickListener(new ShortcutsBackClickListener(this));

		TextView titleText = (TextView)findViewById(R.id.shortcutsTitleTextView);
		titleText.setText(getString(R.string.shortcut_title));

		// A fresh registry is created in each onCreate, so the list is built once per creation and
		// is not refreshed on resume.
		ShortcutRegistry registry = new ShortcutRegistry();
		ArrayList<Shortcut> shortcuts = registry.getShortcuts();

		ListView listView = (ListView)findViewById(R.id.shortcutsList);
		listView.setAdapter(new ShortcutsAdapter(this, this, shortcuts));
	}

	@Override
	public void onStart() {
		super.onStart();
		AppStateHolder.notifyStateChanged();
	}

	@Override
	public void onBackPressed() {
		//finish the activity
		finish();
		//this is the Activity-hierarchy back transition
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	@Override
	public void onStop() {
		super.onStop();
		AppStateHolder.notifyStateChanged();
	}

}
