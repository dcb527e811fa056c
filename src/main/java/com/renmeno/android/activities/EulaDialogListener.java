/*
 * On click, opens a second dialog that shows the EULA page in a web view, loaded from the
 * configured link string, with a Close button to dismiss it.
 */
package com.renmeno.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

final class EulaDialogListener implements DialogInterface.OnClickListener {
    final RemoteControlActivity activity;

    EulaDialogListener(RemoteControlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        WebView webView = new WebView(activity);
        webView.loadUrl(AppConfiguration.getStringById(R.string.eula_link));
        // This client keeps link clicks inside the same web view instead of handing them to
        // another app.
        webView.setWebViewClient(new EulaWebViewClient(this));
        builder.setView(webView);

        builder.setNegativeButton("Close", new EulaCloseListener(this));
        builder.show();
    }
}
