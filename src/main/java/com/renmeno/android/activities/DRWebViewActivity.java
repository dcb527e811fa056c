/*
 * Shows a web page whose address and title come from the "url" and "title" intent extras, with a
 * back button wired to WebViewCloseListener.
 */
package com.renmeno.android.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renmeno.android.support.R;

public class DRWebViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drwebview);

        ImageButton imageButton = (ImageButton) findViewById(R.id.webviewNavigationBack);
        imageButton.setOnClickListener(new WebViewCloseListener(this));

        Bundle extras = getIntent().getExtras();
        String title = extras.getString("title");
        TextView titleTextView = (TextView) findViewById(R.id.webviewTitleTextView);
        // Without a title the layout's own text stays.
        if (null != title)
            titleTextView.setText(title);

        WebView webView = (WebView) findViewById(R.id.webviewWebView);
        String url = extras.getString("url");
        // Without a url nothing is loaded and the settings below keep their defaults.
        if (null != url) {
            webView.loadUrl(url);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setUseWideViewPort(true);
            // Web databases are stored in the app-private "database" directory, which getDir
            // creates when needed.
            String databasePath = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(databasePath);
        }
    }
}
