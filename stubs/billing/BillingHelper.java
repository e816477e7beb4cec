package billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import app.rating.AppState;

/**
 * Stand-in for the Google Play in-app billing helper, which cannot be had here. It always answers
 * unpaid: no purchase ever completes, except when a test calls completePurchase() itself.
 */
public class BillingHelper {

	private static final String TAG = "BillingHelper";

	public BillingHelper(Activity activity) {
	}

	public void init(boolean showOffers) {
		Log.d(TAG, "init " + showOffers);
	}

	public void initPremium(Activity activity, boolean premium) {
		Log.d(TAG, "initPremium " + premium);
	}

	/** Ads are shown until PRO is bought. */
	public boolean shouldShowAds() {
		return !AppState.isPro;
	}

	/** No purchase flow runs here, so no result is handled. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		Log.d(TAG, "dispose");
	}

	/** For tests only: the purchase of PRO succeeds. */
	public static void completePurchase() {
		AppState.purchased = true;
		AppState.isPro = true;
	}
}
