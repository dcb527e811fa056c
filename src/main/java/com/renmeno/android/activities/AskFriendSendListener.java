/*
 * When send is clicked, validates the addresses in the activity's email field, split on
 * semicolons, commas or spaces. If every non-empty token matches the platform email pattern, the
 * field turns white and a confirm dialog is shown; its OK button passes the lowercased,
 * comma-joined list to the confirm listener. Otherwise the field turns red.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.graphics.Color;
import android.util.Patterns;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.renmeno.android.support.R;

import java.util.regex.Pattern;

final class AskFriendSendListener implements View.OnClickListener {
    final DRAskFriendActivity activity;
    final Activity context;

    AskFriendSendListener(DRAskFriendActivity activity, Activity context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(final View view) {
        String emailStr = new String();
        String[] emails = activity.emailInput.getText().toString().split("[;, ]");
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        boolean validData = true;
        for (String item : emails) {
            if ((item != null) && (item.length() > 0)) {
                // The first invalid token stops the loop, leaving a partial list that the red
                // branch never reads.
                if (!emailPattern.matcher(item).matches()) {
                    validData = false;
                    break;
                }
            }
            if ((item != null) && (item.length() > 0)) {
                if (emailStr.length() != 0) {
                    emailStr += ',';
                }
                emailStr += item.toLowerCase();
            }
        }
        // An input made only of separators gives an empty list, so it also takes the red branch.
        if ((emailStr.length() > 0) && (validData)) {
            activity.emailInput.setBackgroundColor(Color.WHITE);
            String title = activity.getString(R.string.ask_friend_title);
            String message = activity.getString(R.string.ask_friend_confirm_msg);
            String yes = activity.getString(android.R.string.ok);
            String no = activity.getString(android.R.string.cancel);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.create();
            builder.setPositiveButton(yes, new AskFriendConfirmListener(this, view, emailStr, title));
            builder.setNegativeButton(no, new AskFriendCancelListener(this));

            builder.create()
                    .show();
        } else {
            activity.emailInput.setBackgroundColor(Color.RED);
        }
    }
}
