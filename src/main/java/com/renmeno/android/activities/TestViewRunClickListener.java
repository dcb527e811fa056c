/*
 * Starts a storage scan on click. It makes the button unclickable first, so further taps do not
 * start more scans. It then runs a new StorageScanTask built from this listener, whose fields hold
 * the activity, button, disk test, context and layout.
 */
package com.renmeno.android.activities;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmeno.devicerepair.TestDisk;

final class TestViewRunClickListener implements View.OnClickListener {
    final DRTestViewGenericActivity activity;
    final Button button;
    final TestDisk disk;
    final Context context;
    final LinearLayout layout;

    TestViewRunClickListener(DRTestViewGenericActivity activity2, Button button2, TestDisk testDisk, Context context2, LinearLayout linearLayout) {
        activity = activity2;
        button = button2;
        disk = testDisk;
        context = context2;
        layout = linearLayout;
    }

    @Override
    public void onClick(View v) {
        button.setClickable(false);
        // execute takes varargs, so the empty Void array passes no parameters.
        new StorageScanTask(this).execute(new Void[0]);
    }
}
