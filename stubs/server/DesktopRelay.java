package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/*
 * Part of the server stand-in (see RelayServer): the host end of a desktop session, vnc.RemoteSession.
 * Connection 1 (command 620) carries RFB: its frames are decrypted and handed on to a VNC server on
 * 127.0.0.1 (Xvnc from tigervnc-standalone-server), whose bytes go back as frames.
 * Connection 2 (command 621) carries the host's extension messages, played here: monitor info, the
 * extension info, clipboard text, and answers to the file-transfer request and the screen capture.
 */
public class DesktopRelay
{
	/** The VNC server's port on 127.0.0.1 (system property vncPort when run by hand). */
	public static volatile int vncPort = Integer.getInteger("vncPort", 5900);
	/** Monitors reported on connection 2. */
	public static volatile int monitorCount = 1;
	/** JSON sent as extension info (subtype 31) when connection 2 opens; none if null. */
	public static volatile String extensionInfo;
	/** The client messages read on connection 2, as "share <id>" or "ext <type> <payload>" (for tests). */
	public static final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<String>();

	private static volatile Envelope extension;

	public static void register(RelayServer server)
	{
		server.setHandler(620, new RelayServer.Handler()
		{
			public void handle(Envelope env, int command, long serverNum) throws IOException
			{
				pipe(env, new Socket(RelayServer.HOST, vncPort));
			}
		});
		server.setHandler(621, new RelayServer.Handler()
		{
			public void handle(Envelope env, int command, long serverNum) throws IOException
			{
				extension = env;
				try
				{
					serveExtension(env);
				}
				finally
				{
					env.close();
				}
			}
		});
	}

	/** Sends clipboard text (UTF-16LE) to the client on the last connection 2. */
	public static void sendClipboard(String text) throws IOException
	{
		extension.writeFrame(extensionMessage(0, text.getBytes(StandardCharsets.UTF_16LE)));
	}

	private static void pipe(final Envelope env, final Socket vnc) throws IOException
	{
		Thread up = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					OutputStream out = vnc.getOutputStream();
					while (true)
						out.write(env.readFrame());
				}
				catch (IOException e)
				{
				}
				close(env, vnc);
			}
		}, "stub-rfb-up");
		up.setDaemon(true);
		up.start();
		try
		{
			InputStream in = vnc.getInputStream();
			byte[] buffer = new byte[65536];
			int n;
			while ((n = in.read(buffer)) > 0)
				env.writeFrame(Arrays.copyOf(buffer, n));
		}
		finally
		{
			close(env, vnc);
		}
	}

	private static void close(Envelope env, Socket vnc)
	{
		env.close();
		try
		{
			vnc.close();
		}
		catch (IOException e)
		{
		}
	}

	/** The client messages of connection 2 (big-endian, as app.receiver writes them). */
	private static void serveExtension(Envelope env) throws IOException
	{
		env.writeFrame(new byte[] { 40, (byte)monitorCount, 0, 0 });
		if (extensionInfo != null)
			env.writeFrame(extensionMessage(31, extensionInfo.getBytes(StandardCharsets.UTF_8)));
		byte[] one = new byte[1];
		while (true)
		{
			env.readFully(one);
			int type = one[0] & 0xFF;
			if (type == 40)
			{
				// share change: [shareId][x][y][w][h], 16 bits LE each
				byte[] share = new byte[9];
				env.readFully(share);
				received.add("share " + share[0]);
			}
			else if (type == 0xC8)
			{
				// [extType][1][0][size s32][payload]
				byte[] head = new byte[7];
				env.readFully(head);
				int size = (head[3] & 0xFF) << 24 | (head[4] & 0xFF) << 16 | (head[5] & 0xFF) << 8 | head[6] & 0xFF;
				byte[] payload = new byte[size];
				env.readFully(payload);
				int extType = head[0] & 0xFF;
				received.add("ext " + extType + " " + Arrays.toString(payload));
				if (extType == 1)
					env.writeFrame(extensionMessage(3, new byte[] { 1 }));		// file transfer agreed
				else if (extType == 32 || extType == 3)
					env.writeFrame(extensionMessage(32, new byte[] { 1 }));		// screen capture started
			}
			else
			{
				throw new IOException("DesktopRelay: unknown client message " + type);
			}
		}
	}

	/** [200][subtype][u16 0][u32 size][payload]. */
	private static byte[] extensionMessage(int subType, byte[] payload)
	{
		byte[] m = new byte[8 + payload.length];
		m[0] = (byte)200;
		m[1] = (byte)subType;
		m[4] = (byte)(payload.length >> 24);
		m[5] = (byte)(payload.length >> 16);
		m[6] = (byte)(payload.length >> 8);
		m[7] = (byte)payload.length;
		System.arraycopy(payload, 0, m, 8, payload.length);
		return m;
	}
}
