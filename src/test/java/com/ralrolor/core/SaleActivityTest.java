/*
 * Robolectric tests for SaleActivity and ThankYouActivity. Each test builds the activity, reads
 * the HTML its WebView loaded, clicks its buttons, and checks what the activity started, stored in
 * preferences or finished.
 */
package com.ralrolor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.rating.AppRater;
import app.rating.AppState;

@RunWith(RobolectricTestRunner.class)
public class SaleActivityTest {

	@Test
	public void saleShowsItsPagesAndGoProLeavesThePurchaseUnpaid() {
		Intent intent = new Intent().putExtra("show-sale-first-time", true);
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, intent).setup().get();
		String page = shadowOf((WebView) sale.findViewById(ViewIds.saleMainWebView)).getLastLoadDataWithBaseURL().data;
		// The "|price|" placeholder in the sale HTML is expected to be replaced with "$2.99".
		assertEquals(sale.getString(StringIds.saleHtml).replace("|price|", "$2.99"), page);
		// The first-time extra hides the "don't show again" checkbox.
		assertEquals(View.GONE, sale.findViewById(ViewIds.dontShowSaleCheckBox).getVisibility());

		sale.findViewById(ViewIds.goProButton).performClick();
		// Regaining focus after Go Pro, with no purchase made, leaves AppState.purchased false and
		// keeps the sale screen open.
		sale.onWindowFocusChanged(true);
		assertFalse(AppState.purchased);
		assertFalse(sale.isFinishing());

		sale.findViewById(ViewIds.noThanksButton).performClick();
		assertTrue(sale.isFinishing());
	}

	@Test
	public void thankYouShowsItsPageAndRateOpensTheMarket() {
		ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
		String page = shadowOf((WebView) thanks.findViewById(ViewIds.thankYouWebView)).getLastLoadDataWithBaseURL().data;
		assertEquals(thanks.getString(StringIds.thankYouHtml), page);

		thanks.findViewById(ViewIds.rateButton).performClick();
		assertEquals("market://details?id=com.ralrolor.core", shadowOf(thanks).getNextStartedActivity().getDataString());
		// The rated flag is written to the "PREFERENCES_STORAGE" file before the market is opened.
		assertTrue(thanks.getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE).getBoolean(AppRater.ratedKey, false));
		assertTrue(thanks.isFinishing());
	}

	@Test
	public void rateWithNoMarketAppStillKeepsTheRating() {
		ThankYouActivity thanks = Robolectric.buildActivity(ThankYouActivity.class).setup().get();
		// With activity checking on, starting an intent that no activity resolves throws, as
		// happens on a device with no market app; the rating flag and finish are still expected.
		shadowOf(thanks.getApplication()).checkActivities(true);
		thanks.findViewById(ViewIds.rateButton).performClick();
		assertTrue(thanks.getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE).getBoolean(AppRater.ratedKey, false));
		assertTrue(thanks.isFinishing());
	}
}
