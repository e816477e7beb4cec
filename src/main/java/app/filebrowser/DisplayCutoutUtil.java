/*
 * Sets layoutInDisplayCutoutMode on the given params; the caller must still apply them to a
 * window.
 */
package app.filebrowser;

import android.view.WindowManager;

public abstract class DisplayCutoutUtil {
	public static void setDisplayCutoutMode(WindowManager.LayoutParams windowManagerParams, int mode) {
		windowManagerParams.layoutInDisplayCutoutMode = mode;
	}
}
