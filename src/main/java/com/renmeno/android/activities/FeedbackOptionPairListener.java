package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.Question;

/**
 * A row that stands for one child question: records the child's first answer, the text the row
 * shows, and goes on to that child.
 */
final class FeedbackOptionPairListener implements View.OnClickListener {
	final DRFeedbackActivity activity;
	final Question question;
	final Question child;

	FeedbackOptionPairListener(DRFeedbackActivity activity, Question question, Question child) {
		this.activity = activity;
		this.question = question;
		this.child = child;
	}

	@Override
	public final void onClick(View v) {
		// A child with no answers records an empty string.
		activity.feedbackManager.choose(question, child.answers != null ? child.answers[0] : "", child);
		// Redrawn after choose() so the new current question shows.
		activity.showQuestions();
	}
}
