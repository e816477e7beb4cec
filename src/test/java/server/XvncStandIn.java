package server;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/*
 * The desktop behind the relay stand-in for tests: Xvnc from Debian's tigervnc-standalone-server on 127.0.0.1
 * (no authentication, or a VNC password), started on a free display; DesktopRelay hands connection 1 of a session to it.
 */
public class XvncStandIn
{
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;
	public static final String NAME = "testdesk";

	private static Process xvnc;
	private static String display;

	public static synchronized void start() throws IOException, InterruptedException
	{
		start(null);
	}

	/** With a password Xvnc asks for it (VncAuth). */
	public static synchronized void start(String password) throws IOException, InterruptedException
	{
		if (xvnc != null)
			return;
		int port;
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		int n = 40;
		while (new File("/tmp/.X" + n + "-lock").exists() || new File("/tmp/.X11-unix/X" + n).exists())
			n++;
		display = ":" + n;
		List<String> command = new ArrayList<String>(Arrays.asList("Xvnc", display, "-rfbport", "" + port, "-geometry",
				WIDTH + "x" + HEIGHT, "-depth", "24", "-desktop", NAME, "-localhost", "-nolisten", "tcp"));
		if (password == null)
			Collections.addAll(command, "-SecurityTypes", "None");
		else
		{
			File passwordFile = File.createTempFile("vncpasswd", null);
			passwordFile.deleteOnExit();
			new ProcessBuilder("sh", "-c", "echo " + password + " | vncpasswd -f > " + passwordFile).start().waitFor();
			Collections.addAll(command, "-SecurityTypes", "VncAuth", "-PasswordFile", passwordFile.getPath());
		}
		xvnc = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100; i++)
		{
			try
			{
				new Socket(RelayServer.HOST, port).close();
				DesktopRelay.vncPort = port;
				return;
			}
			catch (IOException e)
			{
				Thread.sleep(50);
			}
		}
		throw new IOException("Xvnc did not start");
	}

	public static synchronized void stop()
	{
		if (xvnc != null)
		{
			xvnc.destroy();
			xvnc.onExit().join();
		}
		xvnc = null;
	}

	/** An X client on Xvnc's display. */
	public static ProcessBuilder client(String... command)
	{
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("DISPLAY", display);
		return builder;
	}

	/** Runs an X client on Xvnc's display; returns what it printed. */
	public static String x(String... command) throws IOException, InterruptedException
	{
		Process p = client(command).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}
}
