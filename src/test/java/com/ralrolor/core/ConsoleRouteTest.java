/*
 * Drives the launcher's web console route end to end: a message sent through the page's JS bridge
 * makes the app look up a relay on the shared RelayServer, then either store a connection and
 * start DesktopActivity or show a one-button notice. launch points the console's web address at
 * that server, send calls the bridge by reflection, and await pumps the main looper while the
 * lookup runs on another thread. Two tests use BlastSocket directly against handlers registered on
 * the same server by command number. Tests that change server fields or AppConfig restore them in
 * finally so later tests see the defaults.
 */
package com.ralrolor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.net.BlastSocket;
import app.rating.AppState;
import server.Envelope;
import server.RelayServer;
import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class ConsoleRouteTest {

	/** Points the console's web address (a custom server's) at this machine and starts the launcher. */
	private static LoginActivity launch() {
		// commit writes synchronously, so the address is stored before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_LMM_STORAGE", Context.MODE_PRIVATE)
				.edit().putString("WEB_ADDRESS", "http://" + RelayServer.HOST).commit();
		return LoginActivityTest.launch();
	}

	/** Sends a message through the console's JS bridge as its page does. */
	private static void send(LoginActivity activity, String message) throws Exception {
		WebView page = activity.findViewById(ViewIds.console_web_view);
		Object bridge = shadowOf(page).getJavascriptInterface("AndroidViewerApp");
		// Looked up by reflection on the bridge's runtime class; setAccessible allows the call
		// even when that class isn't public.
		Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
		setMessage.setAccessible(true);
		setMessage.invoke(bridge, message);
	}

	/** Runs the main looper until the background lookup has led to something shown or started. */
	private static void await(LoginActivity activity) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s, ending early once an activity was started or
		// the notice fragment exists; the last idle runs anything posted after the final check.
		for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null
				&& activity.getSupportFragmentManager().findFragmentByTag("ConsoleOneBtnNotifyDialog") == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rcMessageStoresTheRelayConnectionAndOpensTheDesktop() throws Exception {
		RelayServer server = RelayServer.shared();
		LoginActivity activity = launch();
		// Colon-separated fields; the part after '#' carries the server number, 42 here, which
		// both the stored connection and the server record.
		send(activity, "RC:desk.example:7000:user:pw:device:license:relay#42");
		await(activity);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DesktopActivity.class.getName(), started.getComponent().getClassName());
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(activity).open();
		// AppState.connectionId names the row the route saved.
		ConnectionSettings stored = db.getConnection(AppState.connectionId);
		db.close();
		// Host and port come from the server's reply rather than the desk.example:7000 in the
		// message.
		assertEquals(RelayServer.HOST, stored.getHost());
		assertEquals(server.getRelayPort(), stored.getPort());
		assertEquals(42, stored.getServerNum());
		assertEquals(42, server.lastServerNum);
	}

	@Test
	public void lookupErrorRepliesAreShownByTheConsole() throws Exception {
		RelayServer server = RelayServer.shared();
		LoginActivity activity = launch();
		String failed = activity.getString(StringIds.connect_failed);
		// Error codes 2 to 4 share connect_failed with the code appended in hex brackets, e.g.
		// ERROR3 gives "... [0x03]"; 5 and 6 have their own strings.
		String[][] shown = {{"ERROR2", failed + " [0x02]"}, {"ERROR3", failed + " [0x03]"}, {"ERROR4", failed + " [0x04]"},
				{"ERROR5", activity.getString(StringIds.connect_error5)}, {"ERROR6", activity.getString(StringIds.connect_error6)}};
		try {
			for (String[] error : shown) {
				server.lookupError = error[0];
				send(activity, "RC:desk.example:7000:user:pw:device:license:relay#7");
				await(activity);

				DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConsoleOneBtnNotifyDialog");
				AlertDialog dialog = (AlertDialog) notice.getDialog();
				assertEquals(error[0], error[1], shadowOf(dialog).getMessage().toString());
				// Clicking OK and idling closes this round's notice before the next message is
				// sent.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.lookupError = null;
		}
		// None of the error replies started DesktopActivity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void skippedIncomingTestStillOpensTheDesktop() throws Exception {
		RelayServer server = RelayServer.shared();
		LoginActivity activity = launch();
		// Set to 325 instead of the 326 restored below; the route must still open the desktop.
		server.incomingTest = 325;
		try {
			send(activity, "RC:desk.example:7000:user:pw:device:license:relay#42");
			await(activity);
		} finally {
			server.incomingTest = 326;
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DesktopActivity.class.getName(), started.getComponent().getClassName());
	}

	/** A channel to the stand-in's relay, its key exchanged and its header sent with command. */
	private static BlastSocket channel(int command) throws Exception {
		BlastSocket socket = new BlastSocket(RelayServer.HOST, RelayServer.shared().getRelayPort());
		// The key exchange in receive-AES-key mode must succeed before the header can be written.
		assertTrue(socket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY));
		// A 52-byte header, all zeros except the command as a short at offset 0; the server picks
		// its handler by that command.
		byte[] header = new byte[52];
		Envelope.putShort(header, 0, command);
		socket.write(header);
		return socket;
	}

	@Test
	public void unsignedShortReadsAbove0x7FFF() throws Exception {
		// 0x8001 has the sign bit set as a short, so a signed read would give -32767 instead of
		// 32769.
		RelayServer.shared().setHandler(901, (env, command, serverNum) -> { env.writeShort(0x8001); env.close(); });
		BlastSocket socket = channel(901);
		assertEquals(0x8001, socket.readUnsignedShort());
		socket.close();
	}

	@Test
	public void framesWrittenFromTwoThreadsKeepTheirLengths() throws Exception {
		Semaphore whole = new Semaphore(0);
		// The handler reads 2000 frames and counts each whose length fits its content: 10 bytes
		// starting with 1 or 300 zero bytes; a frame mixing the two threads' bytes fails the check
		// and releases nothing.
		RelayServer.shared().setHandler(902, (env, command, serverNum) -> {
			for (int i = 0; i < 2000; i++) {
				byte[] frame = env.readFrame();
				if (frame.length == (frame[0] == 1 ? 10 : 300))
					whole.release();
			}
			env.close();
		});
		BlastSocket socket = channel(902);
		byte[] ones = new byte[10];
		Arrays.fill(ones, (byte) 1);
		Thread other = new Thread(() -> { for (int i = 0; i < 1000; i++) socket.writeFully(ones); });
		other.start();
		for (int i = 0; i < 1000; i++)
			socket.writeFully(new byte[300]);
		other.join();
		// All 2000 frames must arrive whole within 10 seconds.
		assertTrue(whole.tryAcquire(2000, 10, TimeUnit.SECONDS));
		socket.close();
	}

	@Test
	public void unreadablePortFromThePageEndsTheProgressWithAnError() throws Exception {
		LoginActivity activity = launch();
		// Turned off for this message and back on in finally; the message's port field is empty.
		AppConfig.isCustomServer = false;
		try {
			send(activity, "RC:" + RelayServer.HOST + "::user:pw:device:license:relay#7");
			await(activity);
		} finally {
			AppConfig.isCustomServer = true;
		}
		DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ConsoleOneBtnNotifyDialog");
		assertEquals(activity.getString(StringIds.connect_failed), shadowOf((AlertDialog) notice.getDialog()).getMessage().toString());
		// No progress dialog may still be showing once the error notice is up.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
	}
}
