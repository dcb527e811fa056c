/*
 * Menu action that reaches the activity through the menu listener that created it, and opens the
 * activity's ignored-threats view.
 */
package com.renmeno.android.activities;

import com.renmeno.android.lib.common.MenuAction;

final class AntivirusIgnoredItemListener implements MenuAction {
    final AntivirusMenuListener menuListener;

    AntivirusIgnoredItemListener(AntivirusMenuListener antivirusMenuListener) {
        this.menuListener = antivirusMenuListener;
    }

    @Override
    public void perform() {
        menuListener.activity.showIgnoredThreats();
    }
}
