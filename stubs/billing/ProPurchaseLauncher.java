package billing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for starting the Google Play purchase of PRO, which cannot be had here. It starts
 * nothing, so the user stays unpaid.
 */
public class ProPurchaseLauncher {

	public static void launch(Context context) {
		Log.d("ProPurchaseLauncher", "purchase of PRO requested; no store here");
	}
}
