package com.ralrolor.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ralrolor.core.ui.views.DesktopImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.filetransfer.res.ViewIds;
import app.rating.AppState;
import server.DesktopRelay;
import server.RelayServer;
import util.AppConfig;
import vnc.ImageQuality;

/**
 * The remote desktop screen as LoginActivity opens it: the stored connection, through the relay
 * stand-in, to an Xvnc (VNC password) started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesktopActivityTest {

	private static final String PASSWORD = "secret12";
	private static Process xvnc;
	private static String display;

	@BeforeClass
	public static void startXvnc() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		int n = 40;
		while (new File("/tmp/.X" + n + "-lock").exists() || new File("/tmp/.X11-unix/X" + n).exists()) {
			n++;
		}
		display = ":" + n;
		File passwordFile = File.createTempFile("vncpasswd", null);
		passwordFile.deleteOnExit();
		new ProcessBuilder("sh", "-c", "echo " + PASSWORD + " | vncpasswd -f > " + passwordFile).start().waitFor();
		xvnc = new ProcessBuilder("Xvnc", display, "-rfbport", "" + port, "-localhost", "-nolisten", "tcp",
				"-SecurityTypes", "VncAuth", "-PasswordFile", passwordFile.getPath(), "-geometry", "320x240", "-depth", "24")
				.redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		for (int i = 0; ; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				assertTrue(i < 50);
				Thread.sleep(100);
			}
		}
		DesktopRelay.vncPort = port;
		x("xsetroot", "-solid", "red");
	}

	@AfterClass
	public static void stopXvnc() throws Exception {
		xvnc.destroy();
		xvnc.waitFor();
	}

	private static String x(String... command) throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("DISPLAY", display);
		Process p = builder.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	/** Runs the main looper until the condition holds (the session works on its own threads). */
	private static void await(String what, Callable<Boolean> condition) throws Exception {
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
		AppState.connectionId = db.saveConnection(new ConnectionSettings(RelayServer.HOST, RelayServer.shared().getRelayPort(), 5,
				ImageQuality.MEDIUM_QUALITY, 0, "pc", null, null, 0, null, false));
		db.close();
		AppState.desktopName = "";
		context.getSharedPreferences("PREFERENCES_LMM_STORAGE", Context.MODE_PRIVATE).edit()
				.putString(AppConfig.getInstance().getPasswordKey(), storedPassword == null ? "" : storedPassword).commit();
		final DesktopActivity activity = Robolectric.buildActivity(DesktopActivity.class).setup().get();
		if (storedPassword != null) {
			awaitFrame(activity);
		}
		return activity;
	}

	private static void awaitFrame(DesktopActivity activity) throws Exception {
		final DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		await("first frame", () -> view.getDrawable() instanceof BitmapDrawable && !view.getConnectionDialog().isShowing());
		await("red desktop", () -> ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10) == Color.RED);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void opensTheStoredConnectionAndShowsTheRemoteFrame() throws Exception {
		DesktopActivity activity = open(PASSWORD);
		DesktopImageView view = activity.findViewById(ViewIds.desktop_image_view);
		assertEquals(320, view.getResolution().x);
		assertEquals(1f, view.getMatrixValues()[0], 0.01f);
	}
}
