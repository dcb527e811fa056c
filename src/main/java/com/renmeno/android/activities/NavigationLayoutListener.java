/*
 * Sizes the result status layout once the main layout has been measured, giving it the height left
 * below the navigation layout.
 */
package com.renmeno.android.activities;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.renmeno.android.support.R;

final class NavigationLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final DRMainActivity activity;
	final LinearLayout layout;

	NavigationLayoutListener(DRMainActivity activity, LinearLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onGlobalLayout() {
		LinearLayout navigationLayout = (LinearLayout) activity.findViewById(R.id.mainNavigationLinearLayout);
		LinearLayout resultStatusLayout = (LinearLayout) activity.findViewById(R.id.mainResultStatusRelativeLayout);
		ViewGroup.LayoutParams params = resultStatusLayout.getLayoutParams();
		int height = layout.getHeight() - navigationLayout.getHeight();

		// If less than 320 dp is left, the panel width in pixels is used instead; for example, 250
		// dp of leftover space is replaced by the panel width.
		if (DRMainActivity.pixelsToDp(activity, height) < 320) {
			height = DRMainActivity.getPanelWidthPixels(activity);
		}

		params.height = height;
		resultStatusLayout.setLayoutParams(params);
		// Removed after the first pass, so the height is set once and the layouts it triggers do
		// not run this again.
		layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
