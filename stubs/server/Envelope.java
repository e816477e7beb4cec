package server;

import app.net.AesCodec;

import com.velsalix.manager.kms.JniRSA;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/*
 * Part of the server stand-in (see RelayServer): the server's side of the client's encrypted channel,
 * app.net.BlastSocket. Key exchanges with the key formats of JniRSA, unframed AES messages (each
 * encrypted on its own) and framed ones ([u32 LE plaintext length][ciphertext]). Integers are LE.
 */
public class Envelope
{
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private AesCodec aes;
	private byte[] pending = new byte[0];
	private int pendingPos;

	public Envelope(Socket socket) throws IOException
	{
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = socket.getOutputStream();
	}

	/** The far end of BLASTSOCK_CRYPT_RECVAESKEY: reads the client's public key, sends it a new AES key. */
	public void acceptKey() throws IOException
	{
		byte[] clientKey = new byte[321];
		in.readFully(clientKey);
		try
		{
			aes = new AesCodec();
		}
		catch (GeneralSecurityException e)
		{
			throw new IOException(e);
		}
		byte[] sealed = new JniRSA().RSAEncrypt(new String(clientKey, StandardCharsets.US_ASCII),
				aes.getKey() + aes.getIv()).getBytes(StandardCharsets.US_ASCII);
		byte[] reply = new byte[257];
		System.arraycopy(sealed, 0, reply, 0, sealed.length);
		synchronized (out)
		{
			out.write(reply);
			out.flush();
		}
	}

	/** The far end of BLASTSOCK_CRYPT_CREATEAESKEY (after acceptKey): sends a public key, takes the client's AES key. */
	public void offerKey() throws IOException
	{
		JniRSA rsa = new JniRSA();
		rsa.generateKey();
		synchronized (out)
		{
			out.write((rsa.getEncodedKey() + '\0').getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		byte[] sealed = new byte[257];
		in.readFully(sealed);
		aes.setKey(rsa.RSADecrypt(rsa.getPublicKey(), new String(sealed, StandardCharsets.US_ASCII)));
	}

	/** Reads one unframed message of n bytes (BlastSocket.write/writeShort). */
	public byte[] read(int n) throws IOException
	{
		byte[] b = new byte[n];
		in.readFully(b);
		return aes.decrypt(b);
	}

	/** Writes one unframed message (BlastSocket.read/readUnsignedShort). */
	public void write(byte[] b) throws IOException
	{
		synchronized (out)
		{
			out.write(aes.encrypt(b));
			out.flush();
		}
	}

	public int readShort() throws IOException
	{
		return getShort(read(2), 0);
	}

	public void writeShort(int value) throws IOException
	{
		byte[] b = new byte[2];
		putShort(b, 0, value);
		write(b);
	}

	/** Reads one frame (BlastSocket.writeFully) and returns it decrypted. Do not mix with readFully. */
	public byte[] readFrame() throws IOException
	{
		int len = Integer.reverseBytes(in.readInt());
		if (len <= 0)
			throw new EOFException("frame length " + len);
		byte[] b = new byte[len];
		in.readFully(b);
		return aes.decrypt(b);
	}

	/** Fills b from the framed stream, whatever the frames' boundaries (BlastSocket.readFully's view). */
	public void readFully(byte[] b) throws IOException
	{
		int done = 0;
		while (done < b.length)
		{
			if (pendingPos == pending.length)
			{
				pending = readFrame();
				pendingPos = 0;
			}
			int n = Math.min(b.length - done, pending.length - pendingPos);
			System.arraycopy(pending, pendingPos, b, done, n);
			pendingPos += n;
			done += n;
		}
	}

	/** Writes b as one frame (BlastSocket.readFully/readFullyInto); an empty b sends nothing. */
	public void writeFrame(byte[] b) throws IOException
	{
		if (b.length == 0)
			return;
		byte[] frame = new byte[4 + b.length];
		putInt(frame, 0, b.length);
		synchronized (out)
		{
			System.arraycopy(aes.encrypt(b), 0, frame, 4, b.length);
			out.write(frame);
			out.flush();
		}
	}

	public void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	public static int getShort(byte[] b, int off)
	{
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
	}

	public static long getInt(byte[] b, int off)
	{
		return (getShort(b, off) | (long)getShort(b, off + 2) << 16);
	}

	public static void putShort(byte[] b, int off, int value)
	{
		b[off] = (byte)value;
		b[off + 1] = (byte)(value >> 8);
	}

	public static void putInt(byte[] b, int off, long value)
	{
		putShort(b, off, (int)value);
		putShort(b, off + 2, (int)(value >> 16));
	}

	/** ASCII, NUL-padded to the field (at most max bytes). */
	public static void putString(byte[] b, int off, int max, String s)
	{
		byte[] src = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(src, 0, b, off, Math.min(src.length, max));
	}
}
