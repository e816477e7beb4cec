/*
 * Robolectric tests that drive LoginActivity as a user would: the launcher start, saving and
 * checking connections in the [+] dialog, the row click and context menu, the help panel, and the
 * console fragment's floating menu and back handling. Most tests call launch(), which builds the
 * activity after bindMainService() has registered a real ViewerMainService binder. A test then
 * clicks views and calls idle() so that work posted to the main looper (fragment swaps, dialogs,
 * list refreshes) runs before it asserts. The static controller() and bindMainService() are public
 * so other test classes can start the launcher the same way.
 */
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.connection.DisplayState;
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
		// setup() runs create, start, resume and visible in order, so the returned activity
		// already shows its list and fragment.
		return controller().setup().get();
	}

	public static ActivityController<LoginActivity> controller() {
		Application app = RuntimeEnvironment.getApplication();
		// Must come before the activity is built; otherwise its bindService call would find no
		// registered binder and never connect.
		bindMainService();
		// The intent comes from the package manager's launcher entry, so the activity starts with
		// the same action and category the manifest declares.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(LoginActivity.class, launcher);
	}

	/** Lets the screens bind ViewerMainService, as the system would. */
	public static void bindMainService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent(app, ViewerMainService.class);
		// The binder comes from a real ViewerMainService run through its lifecycle, so a
		// bindService call with this intent gets a working service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, ViewerMainService.class),
				Robolectric.setupService(ViewerMainService.class).onBind(service));
	}

	private static void idle() {
		// Runs every task posted to the main looper, such as fragment transactions and adapter
		// refreshes that clicks only schedule.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment shown(LoginActivity activity) {
		// Returns whichever fragment currently fills the container, so tests can tell the splash,
		// console and web-address screens apart.
		return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
	}

	private static String saveConnection(String name, String host, int port) {
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(RuntimeEnvironment.getApplication()).open();
		// Only the name, host and port vary here; the other arguments stay fixed for every
		// connection these tests store.
		String id = db.saveConnection(new ConnectionSettings(host, port, 0, ImageQuality.AUTO_QUALITY, 0, name,
				"", "", 22, "", false));
		db.close();
		return id;
	}

	/** Long-presses a row and picks an item of the context menu by its title. */
	private static void contextMenu(LoginActivity activity, int row, String title) {
		ListView list = activity.findViewById(ViewIds.connectionList);
		// A ListView creates no child views until it is measured and laid out, so without this
		// getChildAt(row) would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		// The test expects the context menu as an AlertDialog whose list items are the MenuItems,
		// and matches them by title.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Every item whose title matches is clicked; if none matches, nothing is clicked and the
		// caller's later asserts fail.
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
				items.performItemClick(null, i, 0);
			}
		}
		idle();
	}

	@Test
	public void startShowsSplashThenConsoleOnceServiceIsBound() {
		// Without resume the service connection has not come through yet, so the splash fragment
		// still shows.
		ActivityController<LoginActivity> controller = controller().create().start();
		LoginActivity activity = controller.get();
		assertTrue(shown(activity) instanceof SplashFragment);

		// Resuming lets the bind complete, and the activity swaps in the console fragment.
		controller.resume().visible();
		assertTrue(shown(activity) instanceof ConsoleFragment);
	}

	@Test
	public void newConnectionFromThePlusDialogIsSavedAndListed() {
		LoginActivity activity = launch();
		activity.findViewById(ViewIds.newConnectionButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.nameField)).setText("office");
		((EditText) dialog.findViewById(ViewIds.hostField)).setText("pc:1");
		((CheckBox) dialog.findViewById(ViewIds.tightCheckBox)).setChecked(true);
		dialog.findViewById(ViewIds.saveButton).performClick();
		idle();

		// The new connection is expected first in the list, ahead of the extra row the adapter
		// always counts.
		ConnectionSettings listed = (ConnectionSettings) ((ListView) activity.findViewById(ViewIds.connectionList)).getItemAtPosition(0);
		assertEquals("office", listed.getName());
		// The test expects the ":1" suffix of the host to give 5901, one above the 5900 the port
		// field starts with.
		assertEquals(5901, listed.getPort());
		assertEquals("pc:1 (port 5901, Tight)", listed.getDescription());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void hostWithAnApostropheIsRefusedAndNothingIsSaved() {
		LoginActivity activity = launch();
		activity.findViewById(ViewIds.newConnectionButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.hostField)).setText("o'pc");
		dialog.findViewById(ViewIds.saveButton).performClick();

		// A refused host keeps the dialog open, clears only the host field and shows the toast.
		assertTrue(dialog.isShowing());
		assertEquals("", ((EditText) dialog.findViewById(ViewIds.hostField)).getText().toString());
		assertEquals(activity.getString(StringIds.invalidHostCharacter), ShadowToast.getTextOfLatestToast());
		// With nothing saved the list still counts 1, the adapter's extra row, which shows the
		// connection was not stored.
		assertEquals(1, ((ListView) activity.findViewById(ViewIds.connectionList)).getCount());
	}

	@Test
	public void portsOfMoreThanTenDigitsAreRefused() {
		LoginActivity activity = launch();
		activity.findViewById(ViewIds.newConnectionButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each port field is tried in turn; an eleven-digit value is refused and the field is
		// expected back at "5900".
		for (int field : new int[] {ViewIds.portField, ViewIds.sshPortField}) {
			((EditText) dialog.findViewById(field)).setText("12345678901");
			dialog.findViewById(ViewIds.saveButton).performClick();
			assertEquals("5900", ((EditText) dialog.findViewById(field)).getText().toString());
			assertEquals(activity.getString(StringIds.invalidPort), ShadowToast.getTextOfLatestToast());
		}
		assertTrue(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "fa")
	public void displayStateIsSavedReadAndListedUnderALocaleWithOtherDigits() {
		String id = saveConnection("office", "pc", 5901);
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(RuntimeEnvironment.getApplication()).open();
		db.updateDisplayState(id, new DisplayState(1, 2, new float[] {2, 0, 0, 0, 3, 0, 0, 0, 1}, 640, 480));
		assertEquals(2, db.getConnection(id).getDisplayState().getMatrix()[0], 0);
		db.close();
		// The launcher is built after the database is closed, so the list reads the stored display
		// state rather than an object held in memory.
		ConnectionSettings listed = (ConnectionSettings) ((ListView) launch().findViewById(ViewIds.connectionList)).getItemAtPosition(0);
		assertEquals(3, listed.getDisplayState().getMatrix()[4], 0);
	}

	@Test
	public void chosenConnectionOpensTheDesktop() {
		String id = saveConnection("office", "pc", 5901);
		LoginActivity activity = launch();
		ListView list = activity.findViewById(ViewIds.connectionList);
		list.performItemClick(null, 0, 0);

		// Clicking the row records its id in the shared AppState before DesktopActivity is
		// started.
		assertEquals(id, AppState.connectionId);
		assertEquals(DesktopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contextMenuEditShowsTheChosenRow() {
		saveConnection("home", "laptop", 5900);
		saveConnection("office", "pc", 5901);
		LoginActivity activity = launch();
		// Row 1 is picked to show the dialog takes the long-pressed row, not the first one.
		contextMenu(activity, 1, "Edit");

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(StringIds.editConnectionTitle), ((TextView) dialog.findViewById(ViewIds.dialogTitle)).getText().toString());
		// The name is read back from the list instead of assumed, since the test does not rely on
		// the list's sort order.
		String name = ((ConnectionSettings) ((ListView) activity.findViewById(ViewIds.connectionList)).getItemAtPosition(1)).getName();
		assertEquals(name, ((EditText) dialog.findViewById(ViewIds.nameField)).getText().toString());
	}

	@Test
	public void removeAsksFirstAndRemoveAllEmptiesTheList() {
		saveConnection("home", "laptop", 5900);
		saveConnection("office", "pc", 5901);
		LoginActivity activity = launch();
		ListView list = activity.findViewById(ViewIds.connectionList);
		// Captured before the removal so the survivor can be checked by id afterwards.
		ConnectionSettings kept = (ConnectionSettings) list.getItemAtPosition(1);
		contextMenu(activity, 0, "Remove");
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Remove asks first: nothing is deleted until this button in the prompt is clicked.
		prompt.findViewById(ViewIds.portAcceptButton).performClick();
		idle();

		// getCount() includes the adapter's extra row, so subtracting one leaves the number of
		// stored connections: 2 − 1 removed = 1.
		assertEquals(1, list.getAdapter().getCount() - 1);
		assertEquals(kept.getId(), ((ConnectionSettings) list.getItemAtPosition(0)).getId());

		// Remove All clears the list with no prompt to answer, and the empty-list view then shows.
		contextMenu(activity, 0, "Remove All");
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.noConnectionsView).getVisibility());
	}

	@Test
	public void helpPanelOpensHelpFeedbackRatingAndAbout() {
		LoginActivity activity = launch();
		activity.findViewById(ViewIds.helpButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.helpPanel).getVisibility());

		activity.findViewById(ViewIds.helpItem).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		// The started intent is run as a real HelpActivity to check that it loads the help HTML
		// resource into its WebView.
		HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		ShadowWebView page = shadowOf((WebView) helpActivity.findViewById(ViewIds.helpWebView));
		assertEquals(helpActivity.getString(StringIds.helpHtml), page.getLastLoadDataWithBaseURL().data);

		activity.findViewById(ViewIds.feedbackItem).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback goes through a chooser wrapping an email intent of type "message/rfc822".
		assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		activity.findViewById(ViewIds.rateItem).performClick();
		assertEquals("market://details?id=com.ralrolor.core", shadowOf(activity).getNextStartedActivity().getDataString());

		activity.findViewById(ViewIds.aboutItem).performClick();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		// The About dialog's neutral button leads on to SaleActivity.
		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(SaleActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webAddressSavedInItsScreenIsLoadedByTheConsole() {
		LoginActivity activity = launch();
		View console = shown(activity).getView();
		// fab_main opens the floating menu, and fab_settings swaps the container to the
		// web-address screen.
		console.findViewById(ViewIds.fab_main).performClick();
		console.findViewById(ViewIds.fab_settings).performClick();
		idle();

		// The settings view's children are used by position: index 1 is taken as the address field
		// and index 2 as its save button.
		ViewGroup settings = (ViewGroup) shown(activity).getView();
		((EditText) settings.getChildAt(1)).setText("http://127.0.0.1:8080/console");
		settings.getChildAt(2).performClick();
		idle();

		// After saving, the console is shown again and loads the saved address.
		WebView page = shown(activity).getView().findViewById(ViewIds.console_web_view);
		assertEquals("http://127.0.0.1:8080/console", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void consoleMenuClearsTheCacheAndExitFinishesTheApp() {
		LoginActivity activity = launch();
		View console = shown(activity).getView();
		ShadowWebView page = shadowOf((WebView) console.findViewById(ViewIds.console_web_view));
		console.findViewById(ViewIds.fab_main).performClick();
		console.findViewById(ViewIds.fab_cache).performClick();
		assertTrue(page.wasClearCacheCalled());
		// Clearing the cache is expected to reload the page exactly once.
		assertEquals(1, page.getReloadInvocations());

		console.findViewById(ViewIds.fab_main).performClick();
		console.findViewById(ViewIds.fab_exit).performClick();
		idle();
		// The exit confirmation is a DialogFragment found by its tag, not a plain dialog.
		AlertDialog exit = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppExitCheckDialog")).getDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesTheConsoleMenuThenAsksToExit() {
		LoginActivity activity = launch();
		shown(activity).getView().findViewById(ViewIds.fab_main).performClick();
		// The first back press only closes the open floating menu, so no exit dialog is added yet.
		activity.onBackPressed();
		idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("AppExitCheckDialog"));

		// With the menu closed, back now adds the exit confirmation and shows it.
		activity.onBackPressed();
		idle();
		assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AppExitCheckDialog")).getDialog().isShowing());
	}
}
