/*
 * Static wrappers that pass a tag and message to Android's Log at error and warning levels.
 */
package app.util;

import android.util.Log;

public class AppLog
{
	public static void error(String tag, String msg)
	{
		Log.e(tag, msg);
	}

	public static void warn(String tag, String msg)
	{
		Log.w(tag, msg);
	}
}
