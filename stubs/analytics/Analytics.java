package analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's analytics service (Google Analytics), which cannot be had here. It records
 * events and screens in the log and sends nothing.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void logEvent(String category, String action, String label) {
		Log.d(TAG, category + " / " + action + " / " + label);
	}

	public static void startScreen(Activity activity, String screen) {
		Log.d(TAG, "start screen " + screen);
	}

	public static void stopScreen(Activity activity) {
		Log.d(TAG, "stop screen " + activity.getClass().getSimpleName());
	}
}
