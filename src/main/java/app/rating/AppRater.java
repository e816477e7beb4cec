package app.rating;

import android.content.res.Resources;

import java.util.Locale;

import app.filetransfer.res.StringIds;

/**
 * Rating preference keys, the sale window and error texts.
 */
public class AppRater {

	// Keys in the "PREFERENCES_STORAGE" preferences.
	public static final String ratedKey = "rated";
	public static final String neverRateKey = "never-rate";
	public static final String launchesCountKey = "launches-count";
	public static final String firstLaunchKey = "first-launch-date";

	/** End of the running sale (ms since the epoch); 0 when no sale runs. */
	public static long saleDeadline = 0;

	private static final long DAY_MS = 1000L * 60 * 60 * 24;

	/** True while the sale runs. */
	public static boolean isInRatingWindow() {
		return System.currentTimeMillis() < saleDeadline;
	}

	/** Whole days left in the sale, a started day counting as one; 0 outside it. */
	public static int daysUntilDeadline() {
		long left = saleDeadline - System.currentTimeMillis();
		if (left <= 0) {
			return 0;
		}
		return (int) ((left + DAY_MS - 1) / DAY_MS);
	}

	/** The label followed by the number of days, written for the language. */
	public static String formatDaysText(String lang, String label, int days) {
		return String.format(new Locale(lang), "%s %d", label, days);
	}

	/**
	 * The text reported for a failed session. An unchecked exception or an error keeps its type
	 * name in front, so callers can tell it by name (e.g. "IllegalArgumentException", "OutOfMemory").
	 */
	public static String getErrorMessage(Throwable t, Resources res) {
		String message = t.getMessage();
		if (message == null || message.length() == 0) {
			message = t.getClass().getSimpleName();
		} else if (t instanceof RuntimeException || t instanceof Error) {
			message = t.getClass().getSimpleName() + ": " + message;
		}
		return orDefaultMessage(message, res);
	}

	public static String orDefaultMessage(String message, Resources res) {
		if (message == null || message.length() == 0) {
			return res.getString(StringIds.connection_error_default);
		}
		return message;
	}

	/**
	 * The usable bottom of the screen for the desktop view.
	 */
	public static int toAdjustedInt(int bottom) {
		return bottom;
	}
}
