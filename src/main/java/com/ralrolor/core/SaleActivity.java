/*
 * Shows the premium upgrade offer. Three web views are filled with HTML whose |price| placeholder
 * is replaced by the current price, and either the rating or the no-rating panel is shown
 * depending on the rating window. GO PRO starts the purchase through ProPurchaseLauncher, and the
 * result comes back through onActivityResult to the BillingHelper created in onCreate and disposed
 * in onDestroy. After a purchase sets AppState.purchased, the next focus change closes this screen
 * and opens the thank-you screen. No Thanks can store a dont-show-sale preference flag.
 */
package com.ralrolor.core;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import analytics.Analytics;

import billing.BillingHelper;
import billing.ProPurchaseLauncher;

import app.rating.AppRater;
import app.rating.AppState;

public class SaleActivity extends Activity {

	private BillingHelper billingHelper;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// Checked on every focus change, so returning from the purchase flow with
		// AppState.purchased set replaces this screen. The extra carries a string resource id,
		// which ThankYouActivity reads back as an int.
		if (AppState.purchased) {
            finish(); // finish Premium upgrade activity..
            Intent thankYouIntent = new Intent(getApplicationContext(), ThankYouActivity.class);
            thankYouIntent.putExtra("html-string-extra", StringIds.thankYouHtml);
            startActivity(thankYouIntent);
        }
	}

	/**
	 * The price falls back from AppState.price to the stored PREMIUM_PRICE preference and then to
	 * "$2.99". A trailing dot is trimmed, so "$2.99." becomes "$2.99", and every |price| in str is
	 * replaced.
	 */
	private String insertPrice(String str) {
		SharedPreferences prefs = getSharedPreferences("PREFERENCES_STORAGE", MODE_PRIVATE);
		String price = AppState.price;
		if (price == null || "".equals(price))
			price = prefs.getString("PREMIUM_PRICE", "$2.99");
		if (price == null || "".equals(price))
			price = "$2.99";
		if (price.endsWith(".")) {
			price = price.substring(0, price.length() - 1);
		}
		return str.replace("|price|", price);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.billingHelper.handleActivityResult(requestCode, resultCode, data);
		// The activity closes after any billing result, whether or not the purchase went through.
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SaleActivity activity = this;
		
		this.billingHelper = new BillingHelper(this);
		boolean showFirstTime = getIntent().getBooleanExtra("show-sale-first-time", false);
		if (showFirstTime) {
			setContentView(LayoutIds.saleFirstTime);
		} else {
			setContentView(LayoutIds.sale);
		}
		WebView mainWebView = findViewById(ViewIds.saleMainWebView);
		WebView ratingWebView = findViewById(ViewIds.saleRatingWebView);
		WebView noRatingWebView = findViewById(ViewIds.saleNoRatingWebView);
		mainWebView.getSettings().setDefaultTextEncodingName("utf-8");
		ratingWebView.getSettings().setDefaultTextEncodingName("utf-8");
		noRatingWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mainWebView.loadDataWithBaseURL(null, insertPrice(getResources().getString(StringIds.saleHtml)), "text/html", "utf-8", null);
		ratingWebView.loadDataWithBaseURL(null, insertPrice(getResources().getString(StringIds.saleRatingHtml)), "text/html", "utf-8", null);
		noRatingWebView.loadDataWithBaseURL(null, insertPrice(getResources().getString(StringIds.saleNoRatingHtml)), "text/html", "utf-8", null);

		final CheckBox box = (CheckBox) this.findViewById(ViewIds.dontShowSaleCheckBox);
		// The first-time layout hides the opt-out check box.
		if (showFirstTime) {
			box.setVisibility(View.GONE);
		}

		// Outside the rating window the rating panel is swapped for the no-rating panel; inside
		// it, both keep the visibility set by the layout.
		if (!AppRater.isInRatingWindow()) {
			ratingWebView.setVisibility(View.GONE);
			noRatingWebView.setVisibility(View.VISIBLE);
		}

		// ok button:
		View okButton = findViewById(ViewIds.goProButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Analytics.logEvent("Billing", "Open/Tap", "GO PRO Button");
				ProPurchaseLauncher.launch(activity);
			}
		});
		
		// cancel button:
		View cancelButton = findViewById(ViewIds.noThanksButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Analytics.logEvent("Billing", "Open/Tap", "No Thanks Button");
				// commit writes the flag synchronously before finish closes the screen.
				if (box.isChecked()) {
			       	 	SharedPreferences prefs = getSharedPreferences(
				    			"PREFERENCES_STORAGE", MODE_PRIVATE);
				    	SharedPreferences.Editor editor = prefs.edit();
				    	editor.putBoolean("dont-show-sale", true);
				    	editor.commit();
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		this.billingHelper.dispose();
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.startScreen(this, "About PRO");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.stopScreen(this);
	}
}
