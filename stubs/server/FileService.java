package server;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Part of the server stand-in (see RelayServer): the PC-side file service that
 * app.filebrowser.FileTransferManager reaches over its two file-transfer connections (command 700).
 * The first connection of a server number is the command connection; a connection announced by [14] on
 * it is its data connection, which resolves relative paths against the command connection's folder.
 * Drives like "C:/" map to the one-letter folders under root (root/C, root/D ...); "C:" is always there.
 * Command connection: 12 drives, 7 cd, 11 list, 23 list a path, 3 mkdir, 4 rename, 5 rmdir, 6 rm.
 * Data connection: 3 mkdir, 16 upload (exists: 20 overwrite, 19 resume, 21 skip), 17 download.
 * Integers LE, strings UTF-16LE with a u16 byte count. Run by hand with -DfileServiceRoot=<folder>.
 */
public class FileService
{
	/** The folder that holds the drive folders. */
	public static volatile File root = new File(System.getProperty("fileServiceRoot",
			new File(System.getProperty("java.io.tmpdir"), "file-service").getPath()));

	private static final List<FileService> sessions = new ArrayList<FileService>();

	private final long serverNum;
	private final Envelope command;
	/** The current folder, "X:/..." ending in "/". */
	private String cwd = "C:/";
	private int dataRequests;
	private int dataConnections;

	private FileService(long serverNum, Envelope command)
	{
		this.serverNum = serverNum;
		this.command = command;
		new File(root, "C").mkdirs();
	}

	public static void register(RelayServer server)
	{
		server.setHandler(700, new RelayServer.Handler()
		{
			public void handle(Envelope env, int command, long serverNum) throws IOException
			{
				env.offerKey();
				FileService owner = waitForDataRequest(serverNum);
				try
				{
					if (owner != null)
					{
						owner.serveData(env);
					}
					else
					{
						owner = new FileService(serverNum, env);
						synchronized (sessions)
						{
							sessions.add(owner);
						}
						owner.serveCommands();
					}
				}
				finally
				{
					env.close();
					if (owner != null && owner.command == env)
					{
						synchronized (sessions)
						{
							sessions.remove(owner);
						}
					}
				}
			}
		});
	}

	/** The command connection that announced a data connection ([14] is sent before the data key exchange ends). */
	private static FileService waitForDataRequest(long serverNum)
	{
		long end = System.currentTimeMillis() + 300;
		synchronized (sessions)
		{
			while (true)
			{
				boolean any = false;
				for (FileService s : sessions)
				{
					if (s.serverNum != serverNum)
						continue;
					any = true;
					if (s.dataRequests > s.dataConnections)
					{
						s.dataConnections++;
						return s;
					}
				}
				long left = end - System.currentTimeMillis();
				if (!any || left <= 0)
					return null;
				try
				{
					sessions.wait(left);
				}
				catch (InterruptedException e)
				{
					return null;
				}
			}
		}
	}

	private void serveCommands() throws IOException
	{
		byte[] code = new byte[1];
		while (true)
		{
			command.readFully(code);
			switch (code[0])
			{
				case 14:
					synchronized (sessions)
					{
						dataRequests++;
						sessions.notifyAll();
					}
					break;
				case 12:
					sendDrives();
					break;
				case 7:
					String folder = folderPath(readPath(command));
					boolean ok = file(folder).isDirectory();
					if (ok)
						cwd = folder;
					reply(command, ok);
					break;
				case 11:
					sendList(cwd);
					break;
				case 23:
					sendList(folderPath(readPath(command)));
					break;
				case 3:
					reply(command, file(readPath(command)).mkdir());
					break;
				case 4:
					byte[] lengths = new byte[4];
					command.readFully(lengths);
					String from = readString(command, Envelope.getShort(lengths, 0));
					String to = readString(command, Envelope.getShort(lengths, 2));
					File source = file(from);
					reply(command, source.exists() && source.renameTo(file(to)));
					break;
				case 5:
				case 6:
					File target = file(readPath(command));
					reply(command, target.exists() && delete(target));
					break;
				default:
					throw new IOException("FileService: unknown command " + code[0]);
			}
		}
	}

	private void serveData(Envelope data) throws IOException
	{
		byte[] code = new byte[1];
		while (true)
		{
			data.readFully(code);
			switch (code[0])
			{
				case 3:
					reply(data, file(readPath(data)).mkdir());
					break;
				case 16:
					receive(data, file(readPath(data)), readLong(data));
					break;
				case 17:
					send(data, file(readPath(data)));
					break;
				default:
					throw new IOException("FileService: unknown data command " + code[0]);
			}
		}
	}

	/** Upload: [0] then the file | [1] | [18][size here] then [20] whole file, [19] the rest, [21] nothing. */
	private void receive(Envelope data, File target, long size) throws IOException
	{
		long offset = 0;
		if (target.isDirectory() || !target.getParentFile().isDirectory())
		{
			reply(data, false);
			return;
		}
		if (target.exists())
		{
			byte[] exists = new byte[9];
			exists[0] = 18;
			putLong(exists, 1, target.length());
			data.writeFrame(exists);
			byte[] choice = new byte[1];
			data.readFully(choice);
			if (choice[0] == 21)
				return;
			if (choice[0] == 19)
				offset = target.length();
		}
		else
		{
			reply(data, true);
		}
		RandomAccessFile out = new RandomAccessFile(target, "rw");
		try
		{
			out.setLength(offset);
			out.seek(offset);
			byte[] buffer = new byte[4096];
			for (long left = size - offset; left > 0; left -= buffer.length)
			{
				if (left < buffer.length)
					buffer = new byte[(int)left];
				data.readFully(buffer);
				out.write(buffer);
			}
		}
		finally
		{
			out.close();
		}
	}

	/** Download: [1] | [0], then the client's [0] or [20] (whole file), [19][s64 offset] (the rest), [21] or [1] (nothing). */
	private void send(Envelope data, File source) throws IOException
	{
		if (!source.isFile())
		{
			reply(data, false);
			return;
		}
		reply(data, true);
		byte[] choice = new byte[1];
		data.readFully(choice);
		long offset;
		if (choice[0] == 0 || choice[0] == 20)
			offset = 0;
		else if (choice[0] == 19)
			offset = readLong(data);
		else
			return;
		RandomAccessFile in = new RandomAccessFile(source, "r");
		try
		{
			in.seek(offset);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				data.writeFrame(Arrays.copyOf(buffer, n));
		}
		finally
		{
			in.close();
		}
	}

	/** [0][4 unused][u16 length][name] per drive, then [2][6 bytes]. */
	private void sendDrives() throws IOException
	{
		String[] names = root.list();
		Arrays.sort(names);
		List<byte[]> parts = new ArrayList<byte[]>();
		for (String letter : names)
		{
			if (letter.length() != 1 || !new File(root, letter).isDirectory())
				continue;
			byte[] name = ("Local Disk (" + letter + ":)").getBytes(StandardCharsets.UTF_16LE);
			byte[] entry = new byte[7 + name.length];
			Envelope.putShort(entry, 5, name.length);
			System.arraycopy(name, 0, entry, 7, name.length);
			parts.add(entry);
		}
		byte[] end = new byte[7];
		end[0] = 2;
		parts.add(end);
		command.writeFrame(join(parts));
	}

	/** [0][s32 type: 16 folder, 32 file][s64 size][8 unused][u16 length][name] per entry, then [2][22 bytes]. */
	private void sendList(String folder) throws IOException
	{
		List<byte[]> parts = new ArrayList<byte[]>();
		String[] names = file(folder).list();
		if (names != null)
		{
			Arrays.sort(names);
			for (String n : names)
			{
				File f = new File(file(folder), n);
				byte[] name = n.getBytes(StandardCharsets.UTF_16LE);
				byte[] entry = new byte[23 + name.length];
				Envelope.putInt(entry, 1, f.isDirectory() ? 16 : 32);
				putLong(entry, 5, f.isDirectory() ? 0 : f.length());
				Envelope.putShort(entry, 21, name.length);
				System.arraycopy(name, 0, entry, 23, name.length);
				parts.add(entry);
			}
		}
		byte[] end = new byte[23];
		end[0] = 2;
		parts.add(end);
		command.writeFrame(join(parts));
	}

	/** "X:/a/b/" for an absolute path, ".." or a path relative to the current folder. */
	private String folderPath(String path)
	{
		String p = absolute(path);
		return p.endsWith("/") ? p : p + "/";
	}

	/** The path in "X:/a/b" form: relative paths start at the current folder; "..", "." and empty parts fold. */
	private String absolute(String path)
	{
		path = path.replace('\\', '/');
		String start = cwd;
		if (path.length() >= 2 && path.charAt(1) == ':')
		{
			start = Character.toUpperCase(path.charAt(0)) + ":/";
			path = path.substring(2);
		}
		List<String> parts = new ArrayList<String>();
		for (String part : (start.substring(3) + "/" + path).split("/"))
		{
			if (part.equals(".."))
			{
				if (!parts.isEmpty())
					parts.remove(parts.size() - 1);
			}
			else if (!part.isEmpty() && !part.equals("."))
			{
				parts.add(part);
			}
		}
		String joined = start.substring(0, 3) + String.join("/", parts);
		return path.endsWith("/") && !parts.isEmpty() ? joined + "/" : joined;
	}

	private File file(String path)
	{
		String p = absolute(path);
		return new File(new File(root, p.substring(0, 1)), p.substring(3));
	}

	private static boolean delete(File f)
	{
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		return f.delete();
	}

	private static void reply(Envelope env, boolean ok) throws IOException
	{
		env.writeFrame(new byte[] { (byte)(ok ? 0 : 1) });
	}

	private static String readPath(Envelope env) throws IOException
	{
		byte[] length = new byte[2];
		env.readFully(length);
		return readString(env, Envelope.getShort(length, 0));
	}

	private static String readString(Envelope env, int bytes) throws IOException
	{
		byte[] b = new byte[bytes];
		env.readFully(b);
		return new String(b, StandardCharsets.UTF_16LE);
	}

	private static long readLong(Envelope env) throws IOException
	{
		byte[] b = new byte[8];
		env.readFully(b);
		return Envelope.getInt(b, 0) | Envelope.getInt(b, 4) << 32;
	}

	private static void putLong(byte[] b, int off, long value)
	{
		Envelope.putInt(b, off, value);
		Envelope.putInt(b, off + 4, value >> 32);
	}

	private static byte[] join(List<byte[]> parts)
	{
		int length = 0;
		for (byte[] p : parts)
			length += p.length;
		byte[] all = new byte[length];
		int off = 0;
		for (byte[] p : parts)
		{
			System.arraycopy(p, 0, all, off, p.length);
			off += p.length;
		}
		return all;
	}
}
