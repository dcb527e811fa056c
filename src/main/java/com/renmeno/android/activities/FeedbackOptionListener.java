package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.Question;

/**
 * A row of a question with a single child: records the answer text picked and goes on to that
 * child.
 */
final class FeedbackOptionListener implements View.OnClickListener {
	final DRFeedbackActivity activity;
	final Question question;
	final String answer;

	FeedbackOptionListener(DRFeedbackActivity activity, Question question, String answer) {
		this.activity = activity;
		this.question = question;
		this.answer = answer;
	}

	@Override
	public final void onClick(View v) {
		// Needs at least one child id, and only the first one is followed.
		activity.feedbackManager.choose(question, answer,
				activity.feedbackManager.getQuestion(question.childIds[0]));
		// Redrawn after choose() so the new current question shows.
		activity.showQuestions();
	}
}
