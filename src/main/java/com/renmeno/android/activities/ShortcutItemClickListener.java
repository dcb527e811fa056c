/*
 * Launches its Shortcut when the row or icon it is attached to is clicked; ShortcutsAdapter
 * creates one per filled row.
 */
package com.renmeno.android.activities;

import android.view.View;

import com.renmeno.android.Shortcut;

final class ShortcutItemClickListener implements View.OnClickListener {

    final ShortcutsAdapter adapter;
    final Shortcut item;

    ShortcutItemClickListener(ShortcutsAdapter shortcutsAdapter, Shortcut shortcut) {
        adapter = shortcutsAdapter;
        item = shortcut;
    }

    @Override
    public void onClick(View v) {
        item.launch();
    }
}
