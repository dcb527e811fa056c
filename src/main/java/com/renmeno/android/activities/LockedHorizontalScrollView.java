package com.renmeno.android.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView the user cannot scroll; only the code moves it (see ScrollRunnable).
 * Used from layout hwtest.
 */
public class LockedHorizontalScrollView extends HorizontalScrollView {

	public LockedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the children, so views inside the strip still get
		// their clicks.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refusing the touch also stops drags, so scrollTo is the only way the strip moves.
		return false;
	}
}
