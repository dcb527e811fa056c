/*
 * On each click, builds a popup action menu anchored to the stored image button, with a settings
 * entry and an ignored-threats entry, and shows it.
 */
package com.renmeno.android.activities;

import android.view.View;
import android.widget.ImageButton;

import com.renmeno.android.lib.common.ActionMenu;
import com.renmeno.android.support.R;

final class AntivirusMenuListener implements View.OnClickListener {
    final DRAntivirusActivity activity;
    final ImageButton button;

    AntivirusMenuListener(DRAntivirusActivity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        // A new menu is built per click, and each item action is given this listener so it can
        // reach the activity when chosen.
        ActionMenu menu = new ActionMenu(activity, button);
        menu.addItem(activity.getString(R.string.settings_title), new AntivirusSettingsItemListener(this));
        menu.addItem(activity.getString(R.string.antivirus_threats_ignored), new AntivirusIgnoredItemListener(this));
        menu.show();
    }
}
