/*
 * Shows a thank-you HTML page chosen by the int string-resource id in the "html-string-extra"
 * intent extra, which defaults to thankYouHtml. The page has a rate button and a close button. The
 * rate button tries to open the app's store listing, then saves AppRater.ratedKey as true in the
 * shared preferences and closes the screen.
 */
package com.ralrolor.core;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import app.rating.AppRater;

public class ThankYouActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ThankYouActivity activity = this;

		setContentView(LayoutIds.thankYou);
		int htmlStringId = getIntent().getIntExtra("html-string-extra", StringIds.thankYouHtml);
    	WebView webView = findViewById(ViewIds.thankYouWebView);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadDataWithBaseURL(null, getResources().getString(htmlStringId), "text/html", "utf-8", null);		
	    View rateButton = findViewById(ViewIds.rateButton);
		rateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no app handles market: links, the exception is swallowed and the rated flag
				// below is still saved. The user is therefore counted as having rated either way.
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
				} catch (ActivityNotFoundException e) {}
				SharedPreferences prefs = activity.getSharedPreferences(
		    			"PREFERENCES_STORAGE", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(AppRater.ratedKey, true);
				editor.commit();
				finish();
			}
		});
		View cancelButton = findViewById(ViewIds.thankYouCloseButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
