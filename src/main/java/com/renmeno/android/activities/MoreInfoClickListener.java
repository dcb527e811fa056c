/*
 * Decides what the main screen's more-info control does. It looks up the string resource
 * get_support_no_popup by name. If that resource exists and AppConfiguration reads it as true,
 * DRGetSupportActivity is started with type "more" and a title. Otherwise
 * DRMainActivity.showMoreInfoMenu is called with the given layout.
 */
package com.renmeno.android.activities;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class MoreInfoClickListener implements View.OnClickListener {

    final DRMainActivity activity;
    final LinearLayout layout;

    MoreInfoClickListener(DRMainActivity activity2, LinearLayout layout2) {
        activity = activity2;
        layout = layout2;
    }

    @Override
    public void onClick(View v) {
        // getIdentifier returns 0 when no such resource exists, so builds without it go straight
        // to the menu.
        int optionId = activity.getApplicationContext().getResources().getIdentifier("get_support_no_popup", "string", activity.getApplicationContext().getPackageName());
        if (optionId > 0) {
            if (AppConfiguration.getBooleanById(optionId)) {
                Intent intent = new Intent(DRMainActivity.currentContext, DRGetSupportActivity.class);
                intent.putExtra("type", "more");
                intent.putExtra("title", activity.getString(R.string.general_more_info));
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                // Returning here keeps the menu from also being shown after the screen is
                // launched.
                return;
            }
            DRMainActivity.showMoreInfoMenu(activity, layout);
            return;
        }
        DRMainActivity.showMoreInfoMenu(activity, layout);
    }
}
