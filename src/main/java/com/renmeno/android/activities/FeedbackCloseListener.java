package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.support.R;

/**
 * The skip button: leaves the questionnaire without sending anything.
 */
final class FeedbackCloseListener implements View.OnClickListener {
	final DRFeedbackActivity activity;

	FeedbackCloseListener(DRFeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
		// Must follow finish(). No answers are sent, and the reverse slide matches how the other
		// screens close.
		activity.overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
