package com.ralrolor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.dialogs.AboutDialog;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.rating.AppState;
import com.ralrolor.core.fragment.ConsoleFragment;
import com.ralrolor.core.fragment.SplashFragment;
import com.ralrolor.core.fragment.WebAddressFragment;
import com.velsalix.manager.service.ViewerMainService;
import vnc.ImageQuality;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** Starts the manifest's launcher with ViewerMainService bound, as the system would. */
	static LoginActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent(app, ViewerMainService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, ViewerMainService.class),
				Robolectric.setupService(ViewerMainService.class).onBind(service));
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment shown(LoginActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
	}

	private static String saveConnection(String name, String host, int port) {
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(RuntimeEnvironment.getApplication()).open();
		String id = db.saveConnection(new ConnectionSettings(host, port, 0, ImageQuality.AUTO_QUALITY, 0, name,
				"", "", 22, "", false));
		db.close();
		return id;
	}

	/** Long-presses a row and picks an item of the context menu by its title. */
	private static void contextMenu(LoginActivity activity, int row, String title) {
		ListView list = activity.findViewById(ViewIds.connectionList);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		shadowOf(ShadowDialog.getLatestDialog()).clickOnText(title);
		idle();
	}

	@Test
	public void startShowsSplashThenConsoleOnceServiceIsBound() {
		LoginActivity activity = launch();
		assertTrue(shown(activity) instanceof SplashFragment);

		idle();
		assertTrue(shown(activity) instanceof ConsoleFragment);
	}
}
