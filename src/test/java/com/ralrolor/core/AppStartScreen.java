/*
 * Drives one launch of the app's entry activity and dumps it as text and as an image. The single
 * test method runs the whole sequence, and print recurses over the decor view tree. The main
 * service is bound before the activity is built, and the main looper is idled before the tree is
 * read, so posted startup and layout work has run.
 */
package com.ralrolor.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Run by AppStart (its name keeps it out of the unit tests): launches the manifest's launcher
 * intent with ViewerMainService bound, idles the main looper, prints the view tree (ids, texts)
 * and saves the screen as a PNG (system property start.png, default start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartScreen {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Bound before the activity exists so it is in place when the activity's setup runs.
		LoginActivityTest.bindMainService();

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class name from the manifest's launcher intent, checked to be an Activity subclass
		// before it is built.
		Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible.
		Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		System.out.println("Started " + launcherClass.getName());
		print(decor, "");

		// The bitmap takes the decor's measured size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String png = System.getProperty("start.png", "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + decor.getWidth() + "x" + decor.getHeight() + " screen to " + png);
	}

	/**
	 * One line per view: simple class name, resource entry name or hex id when the name can't be
	 * resolved, a marker when not visible, and quoted text for a TextView with text; children are
	 * indented two spaces further.
	 */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				line.append(" #0x").append(Integer.toHexString(view.getId()));
			}
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
