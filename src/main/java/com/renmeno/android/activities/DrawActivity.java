/*
 * Shows the image held by the static drawController full screen over a translucent theme and
 * dismisses itself on the first touch or key press. drawController must be set before the activity
 * resumes, since onResume reads its image and every input handler calls stop on it. A broadcast
 * receiver listens for "com.renmeno.android.draw.broadcast" only between onResume and onPause, and
 * onStop clears the image.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmeno.android.lib.DrawController;

import java.lang.reflect.Method;

public class DrawActivity extends Activity {

	/**
	 * Set from outside before launch; stopped on input, on stop and on destroy.
	 */
	public static DrawController drawController;
    private BroadcastReceiver refreshReceiver = new DrawReceiver(this);
	/**
	 * Static so clearImage can reach it without an instance; replaced each time onCreate runs.
	 */
	static ImageView drawImage;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		LinearLayout layout = new LinearLayout(this);

		drawImage = new ImageView(getApplicationContext());
		drawImage.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(drawImage);

		setContentView(layout);
	}

	static void clearImage() {
		drawImage.setImageBitmap(null);
		drawImage.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch stops the controller, sends the task to the back and finishes; returning false
		// reports the event as not consumed.
		drawController.stop();
		moveTaskToBack(true);
		finish();

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		drawController.stop();
		moveTaskToBack(true);
		finish();

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		registerReceiver(refreshReceiver, new IntentFilter(
				"com.renmeno.android.draw.broadcast"));

		// setSystemUiVisibility is looked up by reflection, and any failure is ignored, leaving
		// the navigation bar visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				View fullScreen = getWindow().getDecorView();
				Method method = View.class.getMethod("setSystemUiVisibility",
						new Class[] { int.class });
				// 2 = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				method.invoke(fullScreen, 2);
			} catch (Exception e) {
			}
		}

		// Shows the controller's current image each time the activity comes to the front.
		drawImage.setImageBitmap(drawController.getImage());
		drawImage.invalidate();
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onStop() {
		super.onStop();

		clearImage();
		drawController.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		drawController.stop();
	}
}
