/*
 * Shows a fixed HTML help page from a string resource in a web view, with a close button that
 * finishes the activity. Between onStart and onStop the screen is reported to analytics as "Help".
 */
package com.ralrolor.core;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import analytics.Analytics;

public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.help);
        WebView webView = findViewById(ViewIds.helpWebView);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The HTML string is passed straight in with a null base URL, so the page is not loaded
        // from any file or address.
        webView.loadDataWithBaseURL(null, getResources().getString(StringIds.helpHtml), "text/html", "utf-8", null);
        View closeButton = findViewById(ViewIds.helpCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.startScreen(this, "Help");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with startScreen in onStart, so each visible period is reported as one screen
        // session.
        Analytics.stopScreen(this);
    }
}
