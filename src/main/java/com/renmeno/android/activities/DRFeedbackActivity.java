package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.Question;
import com.renmeno.android.QuestionnaireLoader;
import com.renmeno.android.contacts.DrServerClient;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.android.support.R;

/**
 * Activity used to send feedback to the feedback server.
 */
public class DRFeedbackActivity extends Activity {

	/**
	 * Created in onCreate and read by showQuestions; every other method assumes it is set.
	 */
	QuestionnaireLoader feedbackManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		feedbackManager = new QuestionnaireLoader();
		if (feedbackManager == null) {
			finish();
			return;
		}

		// An empty questionnaire cannot be walked, so the user only gets a failure message and the
		// OK button leaves the activity.
		if (feedbackManager.getCurrentQuestion() == null) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setMessage(getString(R.string.general_send_failed));
			alert.setCancelable(false);
			alert.setButton(-1, getString(android.R.string.ok),
					new FeedbackExitOkListener(this, alert));
			alert.show();
			return;
		}

		// The first screen is drawn before the buttons are hidden or wired.
		showQuestions();

		// Hide the send button.
		Button send = (Button) findViewById(R.id.feedbackSend);
		send.setVisibility(View.GONE);

		// Hook up the skip button's event listener.
		Button pause = (Button) findViewById(R.id.feedbackSkip);
		pause.setOnClickListener(new FeedbackCloseListener(this));

		// Hide the "don't ask again" button.
		Button invread = (Button) findViewById(R.id.feedbackDontAskAgain);
		invread.setVisibility(View.GONE);

	}

	/**
	 * Display the current question and its answers. If it's a leaf node the
	 * feedback is sent to the server.
	 */
	final void showQuestions() {
		try {
			Question cq = feedbackManager.getCurrentQuestion();
			Button send = (Button) findViewById(R.id.feedbackSend);
			LinearLayout aList = (LinearLayout) findViewById(R.id.feedbackAnswersLinearLayout);

			// Old rows are cleared first, because this also runs on configuration changes and
			// would otherwise duplicate the list.
			aList.removeAllViews();
			send.setClickable(false);

			// A question with no children ends the walk: the answers are submitted once and the
			// activity closes through the dialog's OK button.
			if (cq.childIds == null) {
				// No child means it's the leaf question. send the feedback.
				// No option to cancel.
				AlertDialog alert = new AlertDialog.Builder(this).create();

				// Not cancelable, so the user can only leave through the OK listener.
				alert.setCancelable(false);
				alert.setButton(-1, getString(android.R.string.ok),
						new FeedbackExitConfirmListener(this, alert));
				// The send runs on its own thread, since Android refuses network I/O on the UI
				// thread; the result is shown back on the UI thread.
				new Thread(() -> {
					boolean ok = submitFeedback();
					runOnUiThread(() -> {
						if (isFinishing())
							return;
						if (ok)
							alert.setMessage(getString(R.string.feedback_success_message));
						else
							alert.setMessage(getString(R.string.general_send_failed));
						alert.show();
					});
				}).start();
				return;
			}

			// Update the answer list and question text.
			float density = getResources().getDisplayMetrics().density;
			TextView questionText = (TextView) findViewById(R.id.feedbackQuestionTextView);
			questionText.setText(cq.questionText);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View.OnClickListener listener;

			// With one child, the rows are that child's answers and not the child questions
			// themselves; each row remembers the text that was picked.
			if (cq.hasSingleChild()) {
				// A single child: list each of the child's answers as an option.

				for (int i = 0; i < feedbackManager
						.getQuestion(cq.childIds[0]).answers.length; i++) {
					View v = inflater.inflate(R.layout.feedback_question_row,
							null);
					TextView answer = (TextView) v
							.findViewById(R.id.feedbackQuestionAnswerText);
					String answerText = feedbackManager
							.getQuestion(cq.childIds[0]).answers[i];
					answer.setText(answerText);

					listener = new FeedbackOptionListener(this, cq, answerText);
					answer.setOnClickListener(listener);
					v.setOnClickListener(listener);

					aList.addView(v);
				}

				return;
			}

			// Standard case - answer and question pairs.
			for (int i = 0; i < cq.childIds.length; i++) {
				View v = inflater.inflate(R.layout.feedback_question_row, null);
				TextView answer = (TextView) v
						.findViewById(R.id.feedbackQuestionAnswerText);
				Question childQuestion = feedbackManager
						.getQuestion(cq.childIds[i]);

				// A child without answers gets an empty row that can still be clicked.
				if (childQuestion.answers != null)
					answer.setText(childQuestion.answers[0]);
				else
					answer.setText("");

				listener = new FeedbackOptionPairListener(this, cq,
						childQuestion);

				answer.setOnClickListener(listener);
				v.setOnClickListener(listener);

				aList.addView(v);
			}

		} catch (final Exception e) {
			AppLogger.fatalWithCause("feedback",e);
		}
	}

	/*
	 * Send the feedback to the feedback server.
	 */
	private boolean submitFeedback() {
		try {
			XmlWriter out = new XmlWriter();
			feedbackManager.writeXml(out);
			DrServerClient.sendData(out, true);
			return true;
		} catch (Exception eek) {
			AppLogger.debug(eek.getLocalizedMessage());
			return false;
		}
	}

	/*
	 * Rebuild the question list for the new configuration.
	 */
	@Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    showQuestions();
  }
}
