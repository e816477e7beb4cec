package com.ralrolor.core.backend.ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ralrolor.core.DesktopActivity;
import com.ralrolor.core.LoginActivity;
import com.ralrolor.core.LoginActivityTest;
import com.ralrolor.core.ui.dialogs.FingerPrintDialog;
import com.ralrolor.core.ui.views.DesktopImageView;

import app.connection.ConnectionsDbAdapter;
import app.filetransfer.res.ViewIds;
import app.rating.AppState;
import server.RelayServer;
import server.SshStandIn;
import server.XvncStandIn;

/**
 * A stored connection with SSH on, opened in DesktopActivity: the tunnel that it starts (SSHTunnelService) runs
 * through the SSH stand-in to the relay stand-in, whose desktop is an Xvnc. Robolectric records started services,
 * so the test runs the one DesktopActivity started.
 */
@RunWith(RobolectricTestRunner.class)
public class SSHTunnelServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> sshBroadcasts = new CopyOnWriteArrayList<String>();
	private ActivityController<DesktopActivity> desktop;
	private ServiceController<SSHTunnelService> tunnel;

	@BeforeClass
	public static void startXvnc() throws Exception
	{
		XvncStandIn.start();
	}

	@AfterClass
	public static void stopXvnc()
	{
		XvncStandIn.stop();
	}

	@Before
	public void listen()
	{
		LoginActivityTest.bindMainService();
		IntentFilter filter = new IntentFilter("ssh-is-connected");
		filter.addAction("ssh-is-lost");
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				sshBroadcasts.add(intent.getAction());
			}
		}, filter);
	}

	@Test
	public void firstConnectAsksAboutTheHostKeyThenTheSessionRunsThroughTheTunnel() throws Exception
	{
		store(LoginActivityTest.controller().setup().get(), SshStandIn.PASSWORD);
		assertTrue(open());
		assertEquals("ssh-is-connected", sshBroadcasts.get(0));
		DesktopImageView view = desktop.get().findViewById(ViewIds.desktop_image_view);
		for (long end = System.currentTimeMillis() + 10000; view.getResolution() == null && System.currentTimeMillis() < end; )
			idle(50);
		assertEquals(XvncStandIn.WIDTH, view.getResolution().x);
		close();

		// The accepted key was stored for the connection, so the next connect does not ask
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(app).open();
		assertNotNull(db.getSshFingerprint(AppState.connectionId));
		db.close();
		assertFalse(open());
		assertEquals("ssh-is-connected", sshBroadcasts.get(0));
		close();
	}

	@Test
	public void wrongSshPasswordEndsInTheSshAuthenticationError() throws Exception
	{
		ActivityController<LoginActivity> launcher = LoginActivityTest.controller().setup();
		store(launcher.get(), "wrong");
		launcher.pause();
		open();
		assertTrue(shadowOf(tunnel.get()).isStoppedBySelf());
		assertEquals("SSH authentication error!", LoginActivity.connectionError);
		// Stopping the service closes the SSH connection: "ssh-is-lost" finishes the desktop
		assertTrue(close());
		assertEquals("ssh-is-lost", sshBroadcasts.get(0));
		// back in the launcher, the error is shown
		launcher.resume();
		assertEquals("SSH authentication error!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stickyRestartWithoutAnIntentStopsTheService()
	{
		SSHTunnelService restarted = Robolectric.buildService(SSHTunnelService.class).create().get();
		restarted.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	/**
	 * Makes the connection in the launcher's [+] dialog as an unpaid user does: SSH is taken as the demo, Direct and
	 * SSH switch the SSH fields off and on, then the fields are filled and saved.
	 */
	private void store(LoginActivity launcher, String sshPassword) throws Exception
	{
		launcher.findViewById(ViewIds.newConnectionButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, ViewIds.nameField, "ssh");
		type(dialog, ViewIds.hostField, RelayServer.HOST);
		type(dialog, ViewIds.portField, "" + RelayServer.shared().getRelayPort());
		dialog.findViewById(ViewIds.moreOptionsButton).performClick();
		dialog.findViewById(ViewIds.sshRadioButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(ViewIds.tryDemoButton).performClick();
		idle(0);
		assertTrue(((RadioButton) dialog.findViewById(ViewIds.sshRadioButton)).isChecked());
		dialog.findViewById(ViewIds.hostRadioButton).performClick();
		assertEquals(View.GONE, dialog.findViewById(ViewIds.sshOptionsLayout).getVisibility());
		dialog.findViewById(ViewIds.sshRadioButton).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.sshOptionsLayout).getVisibility());
		type(dialog, ViewIds.sshHostField, RelayServer.HOST);
		type(dialog, ViewIds.sshPortField, "" + SshStandIn.shared().getPort());
		type(dialog, ViewIds.sshUsernameField, SshStandIn.USER);
		type(dialog, ViewIds.sshPasswordField, sshPassword);
		dialog.findViewById(ViewIds.saveButton).performClick();
		idle(0);
		ConnectionsDbAdapter db = new ConnectionsDbAdapter(app).open();
		assertTrue(db.getConnection(AppState.connectionId).isSshUsage());
		db.close();
	}

	private static void type(Dialog dialog, int field, String text)
	{
		((EditText) dialog.findViewById(field)).setText(text);
	}

	/**
	 * Opens the stored connection and runs the service DesktopActivity started until the tunnel is up or the service
	 * stopped. A host key question is answered with Accept. Returns whether one was asked.
	 */
	private boolean open()
	{
		desktop = Robolectric.buildActivity(DesktopActivity.class).setup();
		sshBroadcasts.clear();
		Intent started = shadowOf(app).getNextStartedService();
		while (!SSHTunnelService.class.getName().equals(started.getComponent().getClassName()))
			started = shadowOf(app).getNextStartedService();
		tunnel = Robolectric.buildService(SSHTunnelService.class, started).create().startCommand(0, 1);
		boolean asked = false;
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; idle(20))
		{
			Intent question = shadowOf(app).getNextStartedActivity();
			if (question != null && FingerPrintDialog.class.getName().equals(question.getComponent().getClassName()))
			{
				assertEquals(121, question.getIntExtra("finger-print-state", 0));
				Robolectric.buildActivity(FingerPrintDialog.class, question).setup();
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				asked = true;
			}
			if (!sshBroadcasts.isEmpty() || shadowOf(tunnel.get()).isStoppedBySelf())
				break;
		}
		return asked;
	}

	/**
	 * Ends the service (as the system does after stopService or stopSelf), delivers what that broadcasts, then ends
	 * the desktop. Returns whether the desktop was finishing by then.
	 */
	private boolean close()
	{
		sshBroadcasts.clear();
		tunnel.destroy();
		for (long end = System.currentTimeMillis() + 5000; SSHTunnelService.disconnecting && System.currentTimeMillis() < end; )
			idle(20);
		idle(0);
		boolean finishing = desktop.get().isFinishing();
		desktop.pause().stop().destroy();
		return finishing;
	}

	private static void idle(long sleepMs)
	{
		try
		{
			Thread.sleep(sleepMs);
		}
		catch (InterruptedException e)
		{
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
