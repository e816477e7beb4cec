package server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Stand-in for the service's servers, which cannot be had here: the KMS lookup (app.net.ServerConnector)
 * and the relay that the desktop and file-transfer connections reach. On 127.0.0.1 only.
 * Every connection starts with the key exchange of Envelope. The KMS port answers the lookup with this
 * stand-in's relay address; the relay port reads the 52-byte header ([u16 command][u32 server number])
 * and hands the connection to the Handler registered for that command.
 * Run by hand: java server.RelayServer [kmsPort [relayPort]] (default 7000 and 7002).
 */
public class RelayServer
{
	public interface Handler
	{
		/** Owns env from here on (closes it when done); if it throws, env is closed. */
		void handle(Envelope env, int command, long serverNum) throws IOException;
	}

	public static final String HOST = "127.0.0.1";

	private static RelayServer shared;

	private final ServerSocket kms;
	private final ServerSocket relay;
	private final Map<Integer, Handler> handlers = new ConcurrentHashMap<Integer, Handler>();

	/** null: the lookup answers with the relay address; "ERROR2".."ERROR6": the reply that makes the client return that. */
	public volatile String lookupError;
	/** The server number the last lookup sent. */
	public volatile long lastServerNum = -1;
	/** The reply to the viewer's info: 326 (INCOMING_TEST) or 325 (INCOMING_TEST_SKIP); LISTEN_READY follows either. */
	public volatile int incomingTest = 326;

	/** kmsPort 0: any free port; relayPort 0: the first free port from 17002 (below 32768). */
	public RelayServer(int kmsPort, int relayPort) throws IOException
	{
		kms = new ServerSocket(kmsPort, 50, InetAddress.getByName(HOST));
		ServerSocket r = null;
		for (int p = relayPort != 0 ? relayPort : 17002; r == null; p++)
		{
			try
			{
				r = new ServerSocket(p, 50, InetAddress.getByName(HOST));
			}
			catch (IOException e)
			{
				if (relayPort != 0 || p >= Short.MAX_VALUE)
					throw e;
			}
		}
		relay = r;
		DesktopRelay.register(this);
		FileService.register(this);
		listen(kms, true);
		listen(relay, false);
	}

	/** The KMS port ConsoleFragment uses for a custom server (AppConfig.isCustomServer). */
	public static final int CONSOLE_KMS_PORT = 7001;

	/**
	 * One stand-in per process (ServerConnector keeps the first KMS address it is given), its lookup on
	 * CONSOLE_KMS_PORT so the console reaches it, or on a free port if another process holds that one.
	 */
	public static synchronized RelayServer shared() throws IOException
	{
		if (shared == null)
		{
			try
			{
				shared = new RelayServer(CONSOLE_KMS_PORT, 0);
			}
			catch (IOException e)
			{
				shared = new RelayServer(0, 0);
			}
		}
		return shared;
	}

	public int getKmsPort()
	{
		return kms.getLocalPort();
	}

	public int getRelayPort()
	{
		return relay.getLocalPort();
	}

	public void setHandler(int command, Handler handler)
	{
		handlers.put(command, handler);
	}

	public void close() throws IOException
	{
		kms.close();
		relay.close();
	}

	private void listen(final ServerSocket listener, final boolean lookup)
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				while (!listener.isClosed())
				{
					try
					{
						final Socket s = listener.accept();
						Thread c = new Thread(new Runnable()
						{
							public void run()
							{
								serve(s, lookup);
							}
						}, "stub-conn");
						c.setDaemon(true);
						c.start();
					}
					catch (IOException e)
					{
						// closed
					}
				}
			}
		}, lookup ? "stub-kms" : "stub-relay");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s, boolean lookup)
	{
		Envelope env = null;
		try
		{
			env = new Envelope(s);
			env.acceptKey();
			if (lookup)
			{
				lookup(env);
				env.close();
				return;
			}
			byte[] header = env.read(52);
			int command = Envelope.getShort(header, 0);
			Handler handler = handlers.get(command);
			if (handler == null)
			{
				System.err.println("RelayServer: no handler for command " + command);
				env.close();
				return;
			}
			handler.handle(env, command, Envelope.getInt(header, 2));
		}
		catch (Exception e)
		{
			System.err.println("RelayServer: " + e);
			if (env != null)
				env.close();
		}
	}

	/** The lookup as ServerConnector.connectToHost(serverNum, 0) runs it; each reply other than the expected gives an error. */
	private void lookup(Envelope env) throws IOException
	{
		String error = lookupError;
		if (env.readShort() != 333 || "ERROR2".equals(error))		// MOBILE_START
		{
			env.writeShort(0);
			return;
		}
		env.writeShort(334);
		byte[] msg = env.read(6);			// [u16 331][u32 server number]
		lastServerNum = Envelope.getInt(msg, 2);
		if (Envelope.getShort(msg, 0) != 331 || "ERROR3".equals(error))
		{
			env.writeShort(0);
			return;
		}
		env.writeShort(332);
		env.read(72);						// the viewer's info
		if ("ERROR4".equals(error))
		{
			env.writeShort(0);
			return;
		}
		env.writeShort(incomingTest);		// the client answers LISTEN_READY
		env.read(68);
		env.write(address("ERROR5".equals(error) ? 0 : 330));		// N2N_SERVER
		env.write(address("ERROR6".equals(error) ? 341 : 343));		// CSTONMS (341 = CTOS)
	}

	/** [u16 command][20 name][16 host][u16 port][16][16 ip]: this stand-in's relay. */
	private byte[] address(int command)
	{
		byte[] m = new byte[72];
		Envelope.putShort(m, 0, command);
		Envelope.putString(m, 2, 20, "relay");
		Envelope.putString(m, 22, 16, HOST);
		Envelope.putShort(m, 38, getRelayPort());
		Envelope.putString(m, 56, 16, HOST);
		return m;
	}

	public static void main(String[] args) throws Exception
	{
		RelayServer server = new RelayServer(args.length > 0 ? Integer.parseInt(args[0]) : 7000,
				args.length > 1 ? Integer.parseInt(args[1]) : 7002);
		System.out.println("KMS lookup on " + HOST + ":" + server.getKmsPort() + ", relay on " + HOST + ":" + server.getRelayPort());
		Thread.currentThread().join();
	}
}
