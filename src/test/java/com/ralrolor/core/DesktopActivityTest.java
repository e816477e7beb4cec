/*
 * Runs DesktopActivity against a real Xvnc server started once for the class, reached through the
 * shared RelayServer's relay port, and checks input, view and toolbar behavior by what X reports.
 * open saves a connection row and the password preference, binds the main service, builds the
 * activity and, for the right password only, waits for the first frame. await pumps the main
 * looper in 100 ms steps for up to about 15 s while the session works on its own threads. Input
 * checks read the pointer position through xdotool and key and button events from an xev log file.
 * Tests that change DesktopRelay's monitor count restore it in finally.
 */
package com.ralrolor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static server.XvncStandIn.x;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.ralrolor.core.ui.views.CursorView;
import com.ralrolor.core.ui.views.DesktopImageView;
import com.velsalix.manager.filetransfer.FileListActivityMobile;
import com.velsalix.manager.filetransfer.FileTransferActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.dialogs.HelpDialog;
import app.dialogs.PasswordPromptDialog;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.net.ServerConnector;
import app.rating.AppState;
import server.DesktopRelay;
import server.FileService;
import server.RelayServer;
import server.XvncStandIn;
import util.AppConfig;
import vnc.ImageQuality;

/**
 * The remote desktop screen as LoginActivity opens it: the stored connection, through the relay
 * stand-in, to an Xvnc (VNC password) started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopActivityTest {

	/**
	 * The VNC password Xvnc starts with; open waits for a frame only when this exact value is
	 * stored.
	 */
	private static final String PASSWORD = "secret12";

	@BeforeClass
	public static void startXvnc() throws Exception {
		XvncStandIn.start(PASSWORD);
		// A solid red root lets pixel checks tell a delivered frame from a blank or erased bitmap.
		x("xsetroot", "-solid", "red");
	}

	@AfterClass
	public static void stopXvnc() {
		XvncStandIn.stop();
	}

	/** Runs the main looper until the condition holds (the session works on its own threads). */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
		// Each round idles 100 ms of looper time and sleeps 100 ms; after 150 rounds, about 15 s,
		// the assertion fails with the what label.
		for (int i = 0; !condition.call(); i++) {
			assertTrue(what, i < 150);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Stores the connection (and its password, unless null), opens the screen and waits for the first frame. */
	private static DesktopActivity open(String storedPassword) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(context).open();
		// saveConnection returns the row id, which the activity reads from AppState.connectionId;
		// the port is the relay port and quality starts at MEDIUM.
		AppState.connectionId = db.saveConnection(new ConnectionSettings(RelayServer.HOST, RelayServer.shared().getRelayPort(), 5,
				ImageQuality.MEDIUM_QUALITY, 0, "pc", null, null, 0, null, false));
		db.close();
		// Emptied before each run; the first test checks that the name saved with the connection
		// is XvncStandIn.NAME.
		AppState.desktopName = "";
		context.getSharedPreferences("PREFERENCES_LMM_STORAGE", Context.MODE_PRIVATE).edit()
				.putString(AppConfig.getInstance().getPasswordKey(), storedPassword == null ? "" : storedPassword).commit();
		LoginActivityTest.bindMainService();
		DesktopActivity activity = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		// Only the correct password reaches a frame; the null and "wrong" tests wait for a prompt
		// or for the activity to finish themselves.
		if (PASSWORD.equals(storedPassword)) {
			awaitFrame(activity);
		}
		return activity;
	}

	private static void awaitFrame(DesktopActivity activity) throws Exception {
		final DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		// First a bitmap shown with the connection dialog gone, then red at (10, 10); the 300 ms
		// idle afterwards runs delayed work posted once the frame arrived.
		await("first frame", () -> view.getDrawable() instanceof BitmapDrawable && !view.getConnectionDialog().isShowing());
		await("red desktop", () -> ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10) == Color.RED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void opensTheStoredConnectionAndShowsTheRemoteFrame() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		// Index 0 is the x scale, which starts at 1 for this desktop.
		assertEquals(XvncStandIn.WIDTH, view.getResolution().x);
		assertEquals(1f, view.getMatrixValues()[0], 0.01f);
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(activity).open();
		assertEquals(XvncStandIn.NAME, db.getConnection(AppState.connectionId).getName());
		db.close();
	}

	/** xev on the root window: the key and button events Xvnc gets, line-buffered into a file. */
	private static File xev() throws Exception {
		// Deleted when the JVM exits; stdbuf -oL line-buffers xev so each event reaches the file
		// as it is printed, and the 500 ms sleep lets xev start listening before input is sent.
		File out = File.createTempFile("xev", null);
		out.deleteOnExit();
		XvncStandIn.client("stdbuf", "-oL", "xev", "-root", "-event", "keyboard", "-event", "button").redirectOutput(out).start();
		Thread.sleep(500);
		return out;
	}

	/**
	 * Rereads the whole file on each call and holds only when every text appears somewhere in it.
	 */
	private static Callable<Boolean> logged(final File events, final String... texts) {
		return () -> {
			String log = new String(Files.readAllBytes(events.toPath()), StandardCharsets.UTF_8);
			for (String text : texts) {
				if (!log.contains(text)) {
					return false;
				}
			}
			return true;
		};
	}

	private static Callable<Boolean> pointerAt(final int x, final int y) {
		// The trailing space keeps, e.g., x:40 y:20 from matching a y of 200.
		return () -> x("xdotool", "getmouselocation").startsWith("x:" + x + " y:" + y + " ");
	}

	/** A touch with one finger, or two fingers side by side (x and x2) when x2 > 0. */
	private static void touch(View view, int action, float x, float y, float x2) {
		// Both fingers share y; pointer ids are 0 and 1.
		int count = x2 > 0 ? 2 : 1;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? x : x2;
			coords[i].y = y;
		}
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A mouse (no button down) moving over the view. */
	private static void hover(View view, float x) {
		MotionEvent.PointerProperties mouse = new MotionEvent.PointerProperties();
		// The mouse tool type and SOURCE_MOUSE send it through generic motion rather than touch
		// handling; y stays at 100.
		mouse.toolType = MotionEvent.TOOL_TYPE_MOUSE;
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		coords.x = x;
		coords.y = 100;
		long now = SystemClock.uptimeMillis();
		view.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_HOVER_MOVE, 1,
				new MotionEvent.PointerProperties[] {mouse}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs whatever the click posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void touchpadTapClicksAndDragsMoveThePointerInBothModes() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		View view = activity.findViewById(ViewIds.desktop_image_view);
		File events = xev();
		// touchpad: the pointer follows the finger's way, a tap clicks where the pointer is
		touch(view, MotionEvent.ACTION_DOWN, 50, 50, 0);
		// The pause before moving; the finger's way from (50, 50) to (90, 70) is 40 across and 20
		// down, and the pointer ends at (40, 20).
		Thread.sleep(150);
		touch(view, MotionEvent.ACTION_MOVE, 50, 50, 0);
		touch(view, MotionEvent.ACTION_MOVE, 90, 70, 0);
		touch(view, MotionEvent.ACTION_UP, 90, 70, 0);
		await("touchpad drag", pointerAt(40, 20));
		touch(view, MotionEvent.ACTION_DOWN, 200, 200, 0);
		// A tap at (200, 200) clicks button 1 where the pointer is, (40, 20), not where the finger
		// touched.
		touch(view, MotionEvent.ACTION_UP, 200, 200, 0);
		await("tap", logged(events, "ButtonRelease", "(40,20)", "button 1"));
		// direct mode (mouse tool shown): the finger is the pointer and holds the button
		click(activity, ViewIds.mouse_tool_button);
		touch(view, MotionEvent.ACTION_DOWN, 200, 100, 0);
		touch(view, MotionEvent.ACTION_MOVE, 250, 120, 0);
		touch(view, MotionEvent.ACTION_UP, 250, 120, 0);
		await("direct drag", pointerAt(250, 120));
		// The press lands at the finger's first position, (200, 100).
		await("direct press", logged(events, "(200,100)"));
	}

	@Test
	public void keyPanelsStickyModifiersAndSoftKeyboardSendKeys() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		File events = xev();
		click(activity, ViewIds.keyboard_toggle_button);
		click(activity, ViewIds.escapeButton);
		click(activity, ViewIds.ctrlAltDelButton);
		click(activity, ViewIds.f5Button);
		ToggleButton ctrl = activity.findViewById(ViewIds.ctrlToggle);
		EditText field = activity.findViewById(ViewIds.keyboard_emulator);
		// The checked Ctrl makes "a" arrive together with Control_L.
		ctrl.setChecked(true);
		field.setText("a");
		await("keys", logged(events, "Escape", "Delete", "F5", "Control_L", "keysym 0x61, a"));
		// once the toggle is off, typing is plain again: the field keeps the text it sent
		ctrl.setChecked(false);
		field.setText("b");
		await("plain key", logged(events, "keysym 0x62, b"));
		assertEquals("b", field.getText().toString());
	}

	@Test
	public void qualityDialogSavesAQualityAndLowStaysLockedWhileUnpaid() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		click(activity, ViewIds.qualityButton);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Spinner quality = dialog.findViewById(ViewIds.qualitySpinner);
		// Clicking the drop-down row at position 1 opens a HelpDialog instead of choosing it;
		// position 3 then saves HIGH_QUALITY both to AppState and to the connection row.
		quality.getAdapter().getDropDownView(1, null, quality).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		quality.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		dialog.findViewById(ViewIds.settingsOkButton).performClick();
		assertEquals(ImageQuality.HIGH_QUALITY, AppState.quality);
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(activity).open();
		assertEquals(ImageQuality.HIGH_QUALITY, db.getBppById(AppState.connectionId));
		db.close();
		// The session must keep delivering red frames after the quality change.
		awaitFrame(activity);
	}

	@Test
	public void refreshAsksForTheWholeFrame() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		final Bitmap frame = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Blackened so only a new full update can make (300, 200) red again.
		frame.eraseColor(Color.BLACK);
		click(activity, ViewIds.refresh_button);
		await("full update", () -> frame.getPixel(300, 200) == Color.RED);
	}

	@Test
	public void pinchZoomsFitUndoesItAndScreenFixHoldsIt() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100, 0);
		// The second finger comes down with its pointer index 1 shifted into the action; the gap
		// grows from 50 (100 to 150) to 120 (80 to 200), a factor of 2.4, so the scale ends above
		// 1.5.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150);
		touch(view, MotionEvent.ACTION_MOVE, 80, 100, 200);
		assertTrue(view.getMatrixValues()[0] > 1.5f);
		click(activity, ViewIds.fit_screen_button);
		assertEquals(1f, view.getMatrixValues()[0], 0.01f);
		// With screen fix on, the same pinch leaves the scale at 1.
		click(activity, ViewIds.screen_fix_button);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100, 0);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150);
		touch(view, MotionEvent.ACTION_MOVE, 80, 100, 200);
		assertEquals(1f, view.getMatrixValues()[0], 0.01f);
	}

	@Test
	public void cursorButtonWorksOnlyWithTheMouseTool() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		CursorView cursor = activity.findViewById(ViewIds.cursor_view);
		click(activity, ViewIds.cursor_button);
		// The cursor button shows the cursor; with the mouse tool shown and its buttons visible,
		// the cursor button hides the cursor, and hiding the mouse tool shows the cursor again.
		assertTrue(cursor.isCursorShown());
		click(activity, ViewIds.mouse_tool_button);
		assertTrue(cursor.isMouseToolShown());
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.mouse_buttons_layout).getVisibility());
		click(activity, ViewIds.cursor_button);
		assertFalse(cursor.isCursorShown());
		click(activity, ViewIds.mouse_tool_button);
		assertFalse(cursor.isMouseToolShown());
		assertTrue(cursor.isCursorShown());
	}

	@Test
	public void monitorButtonsShowAndChooseAMonitorWhenTheHostHasTwo() throws Exception {
		// Read by DesktopRelay when the session starts; restored to 1 in finally for the other
		// tests.
		DesktopRelay.monitorCount = 2;
		try {
			DesktopActivity activity = open(PASSWORD);
			await("monitor info", () -> AppConfig.getInstance().getMonitorCount() == 2);
			// Called directly once the monitor count of 2 has arrived; the second-monitor button
			// is visible afterwards.
			activity.onConfigurationChanged(activity.getResources().getConfiguration());
			assertEquals(View.VISIBLE, activity.findViewById(ViewIds.monitor_second_button).getVisibility());
			click(activity, ViewIds.monitor_second_button);
			click(activity, ViewIds.monitor_all_button);
			// Choosing the second monitor then all sends "share 2" then "share 0", and the current
			// monitor ends at -1.
			await("share changes", () -> DesktopRelay.received.containsAll(Arrays.asList("share 2", "share 0")));
			assertEquals(-1, AppConfig.getInstance().getCurrentMonitor());
		} finally {
			DesktopRelay.monitorCount = 1;
		}
	}

	@Test
	public void fabKeysSendTheirExtensionEvents() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		click(activity, ViewIds.fab_toggle);
		click(activity, ViewIds.fab_two);
		click(activity, ViewIds.fab_six);
		// Each of the two fab buttons sends an extension event, which DesktopRelay records as "ext
		// 0 [0, 2]" and "ext 0 [0, 5]".
		await("fab events", () -> DesktopRelay.received.containsAll(Arrays.asList("ext 0 [0, 2]", "ext 0 [0, 5]")));
	}

	@Test
	public void screenshotWhileUnpaidOffersPro() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		// While unpaid the indicator is visible, and the screenshot button opens a HelpDialog.
		assertEquals(View.VISIBLE, activity.findViewById(ViewIds.screenshotIndicator).getVisibility());
		click(activity, ViewIds.screenshotButton);
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
	}

	@Test
	public void passwordPromptClosesTheScreenOnDismiss() throws Exception {
		DesktopActivity activity = open(null);
		await("prompt", () -> ShadowDialog.getLatestDialog() instanceof PasswordPromptDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Waits until no thread's stack contains retrievePassword, so the session thread has ended
		// before the next test.
		await("session thread done", () -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("retrievePassword")));
	}

	@Test
	public void rememberedPasswordThatIsRejectedIsAskedForNextTime() throws Exception {
		DesktopActivity activity = open("wrong");
		// A rejected remembered password finishes the activity and leaves an error starting with
		// "Auth".
		await("rejected", activity::isFinishing);
		String error = LoginActivity.connectionError;
		assertTrue(error.startsWith("Auth"));
		// the launcher opens the screen again (handleConnectError): the prompt shows the error
		activity = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		await("prompt", () -> ShadowDialog.getLatestDialog() instanceof PasswordPromptDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog prompt = ShadowDialog.getLatestDialog();
		// The prompt shows that same error; entering the right password then reaches the red
		// frame.
		assertEquals(error, ((TextView) prompt.findViewById(ViewIds.passwordMessage)).getText().toString());
		((EditText) prompt.findViewById(ViewIds.passwordField)).setText(PASSWORD);
		prompt.findViewById(ViewIds.passwordOkButton).performClick();
		awaitFrame(activity);
	}

	@Test
	public void toolbarDisconnectClosesTheSessionAndLeavesTheScreen() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		click(activity, ViewIds.disconnectButton);
		await("finished", activity::isFinishing);
		// Disconnect leaves "Canceled by user." as the connection error.
		assertEquals("Canceled by user.", LoginActivity.connectionError);
	}

	@Test
	public void cursorAtTheEdgeOfAZoomedDesktopPansIt() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		click(activity, ViewIds.mouse_tool_button);
		// Gives the mouse tool 300 ms to come up before the pinch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		touch(view, MotionEvent.ACTION_DOWN, 100, 100, 0);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150);
		touch(view, MotionEvent.ACTION_MOVE, 80, 100, 200);
		hover(view, view.getWidth() / 2);
		float left = view.getMatrixValues()[Matrix.MTRANS_X];
		hover(view, view.getWidth() - 1);
		// Hovering at the right edge after the middle must lower the x translation, panning the
		// zoomed desktop left.
		assertTrue(view.getMatrixValues()[Matrix.MTRANS_X] < left);
	}

	@Test
	public void twoFingersDraggingTheDesktopDownLetItSnapBackOnLift() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		click(activity, ViewIds.mouse_tool_button);
		touch(view, MotionEvent.ACTION_DOWN, 100, 100, 0);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150);
		touch(view, MotionEvent.ACTION_MOVE, 100, 160, 150);
		// Two fingers moving 60 px down shift the desktop by the same 60; after both lift and the
		// looper idles, it is back at 0.
		assertEquals(60f, view.getMatrixValues()[Matrix.MTRANS_Y], 0.5f);
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 160, 150);
		touch(view, MotionEvent.ACTION_UP, 100, 160, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0f, view.getMatrixValues()[Matrix.MTRANS_Y], 0.5f);
	}

	@Test
	public void exitDialogDisconnectsAndLeavesTheScreen() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		View view = activity.findViewById(ViewIds.desktop_image_view);
		touch(view, MotionEvent.ACTION_DOWN, 50, 50, 0);
		Thread.sleep(150);
		touch(view, MotionEvent.ACTION_MOVE, 50, 50, 0);
		touch(view, MotionEvent.ACTION_MOVE, 80, 60, 0);
		// The finger moves 30 across and 10 down, so the cursor ends at x 30, the value saved on
		// exit.
		touch(view, MotionEvent.ACTION_UP, 80, 60, 0);
		click(activity, ViewIds.exit_button);
		click(activity, ViewIds.exit_button);
		// Clicked twice, yet exactly one dialog fragment exists.
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		AlertDialog exit = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("finished", activity::isFinishing);
		assertEquals("Canceled by user.", LoginActivity.connectionError);
		// the cursor is kept for the next visit
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(activity).open();
		assertEquals(30f, db.getConnection(AppState.connectionId).getDisplayState().getCursorX(), 0.5f);
		db.close();
	}

	@Test
	public void guideShowsItsPages() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		ViewPager pager = activity.findViewById(ViewIds.guide_pager);
		// The guide has 6 pages; next moves to page 1, and the don't-show text hides the guide
		// layout.
		assertEquals(6, pager.getAdapter().getCount());
		click(activity, ViewIds.guide_next_button);
		assertEquals(1, pager.getCurrentItem());
		click(activity, ViewIds.guide_dont_show_text);
		assertEquals(View.GONE, activity.findViewById(ViewIds.guide_layout).getVisibility());
	}

	/** The file-transfer button opens the file screens once the host agrees; their Send comes back here and runs. */
	@Test
	public void fileTransferButtonOpensTheFileScreensAndTheirSendRunsHere() throws Exception {
		// A temporary directory serves as FileService.root, and ServerConnector connects to the
		// KMS port before the screen opens.
		FileService.root = Files.createTempDirectory("pc").toFile();
		ServerConnector.init(RelayServer.HOST, RelayServer.shared().getKmsPort()).connectToHost(1, 0);
		DesktopActivity activity = open(PASSWORD);
		click(activity, ViewIds.file_transfer_button);
		await("file screens", () -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(FileTransferActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		File phone = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		phone.mkdirs();
		Files.write(new File(phone, "f.txt").toPath(), "phone file".getBytes(StandardCharsets.UTF_8));
		// The phone file list is built directly; its first row is checked and Send pressed, and
		// the intent it starts is fed back through onNewIntent.
		Activity mobile = Robolectric.buildActivity(FileListActivityMobile.class).setup().get();
		ListView list = mobile.findViewById(ViewIds.fileList);
		list.getAdapter().getView(0, null, list).findViewById(ViewIds.fileCheck).performClick();
		mobile.findViewById(ViewIds.sendButton).performClick();
		await("send", () -> shadowOf(mobile).peekNextStartedActivity() != null);
		activity.onNewIntent(shadowOf(mobile).getNextStartedActivity());
		await("done notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(StringIds.no_key)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The file arrives under the root at C/f.txt with its content unchanged.
		assertEquals("phone file", new String(Files.readAllBytes(new File(FileService.root, "C/f.txt").toPath()), StandardCharsets.UTF_8));
	}
}
