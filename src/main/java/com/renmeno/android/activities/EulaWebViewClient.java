/*
 * Keeps navigation inside the EULA web view: each requested URL is loaded into the same view, and
 * true is returned so the view claims it.
 */
package com.renmeno.android.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class EulaWebViewClient extends WebViewClient {
    final EulaDialogListener eulaListener;

    EulaWebViewClient(EulaDialogListener eulaDialogListener) {
        this.eulaListener = eulaDialogListener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
