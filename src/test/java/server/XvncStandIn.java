package server;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/*
 * The desktop behind the relay stand-in for tests: Xvnc from Debian's tigervnc-standalone-server on 127.0.0.1
 * (no authentication), started on a free display; DesktopRelay hands connection 1 of a session to it.
 */
public class XvncStandIn
{
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;

	private static Process xvnc;

	public static synchronized void start() throws IOException, InterruptedException
	{
		if (xvnc != null)
			return;
		int display = 60;
		while (new File("/tmp/.X" + display + "-lock").exists())
			display++;
		int port = 5900 + display;
		xvnc = new ProcessBuilder("Xvnc", ":" + display, "-rfbport", "" + port, "-SecurityTypes", "None",
				"-geometry", WIDTH + "x" + HEIGHT, "-depth", "24", "-localhost", "-nolisten", "tcp")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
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
			xvnc.destroy();
		xvnc = null;
	}
}
