package util;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

/**
 * Device and WebView helpers.
 */
public class DeviceUtils {

	/** Removes the WebView cookies and web storage; callback (may be null) gets the cookie result. */
	public static void clearWebData(Context context, ValueCallback<Boolean> callback) {
		CookieManager.getInstance().removeAllCookies(callback);
		CookieManager.getInstance().flush();
		WebStorage.getInstance().deleteAllData();
	}

	/** A large or extra-large screen. */
	public static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** The smallest screen width is at least 600 dp. */
	public static boolean isTablet(Context context) {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
