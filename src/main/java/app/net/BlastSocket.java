/*
 * Wraps a TCP client socket with an optional encrypted mode whose AES session key is agreed
 * through an RSA exchange handled by CryptoManager. After construction a caller runs initCrypt
 * once. One mode sends the local RSA public key and decrypts the peer's reply into the session
 * key. The other reads the peer's public key and returns the local session key encrypted with it.
 * Either one sets cryptoReady, which the read and write methods check to choose plain or encrypted
 * traffic. Framed reads take a 4-byte little-endian length and that many ciphertext bytes, decrypt
 * them and queue the plaintext in a StreamBuffer, so callers can take any number of bytes.
 */
package app.net;

import app.util.AppLog;
import app.util.StreamBuffer;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.NoSuchPaddingException;

public class BlastSocket 
{
	private static String TAG = "BlastSock";
	
	/** 
	 * @brief 读取对方公钥，发送用其加密的会话密钥
	 */
	private boolean createAesKey() throws IOException
	{
		// The peer's public key arrives as a fixed 321-byte block, and the reply is a fixed
		// 257-byte block whose last byte is zero.
		byte [] dataKey_rsa = new byte[321], txt = new byte[256+1];
		input.readFully(dataKey_rsa);			// 公钥
		String peerKey = new String(dataKey_rsa);
		String aesKey_en = crypto.rsaEncrypt(peerKey, crypto.getSessionKey());
		
		// The encrypted key fills the start of txt and the rest stays zero, so the peer always
		// reads exactly 257 bytes.
		System.arraycopy(aesKey_en.getBytes(), 0, txt, 0, aesKey_en.getBytes().length);
		txt[256] = 0x00;
		output.write(txt);
		output.flush();
		// Handshake bytes go straight to output; only after this point do read and write calls
		// pass through the AES codec with the session key.
		crypto.setKey(crypto.getSessionKey());
		cryptoReady = true;
		return true;
	}
	
	/**
	 * @brief 向主机发送公钥，得到一个String pkg
	 */
	private boolean receiveAesKey() throws IOException
	{
		byte[] dataKey = new byte[256 + 1];
		
		// An encoded key shorter than 320 characters is treated as not yet generated, so a new RSA
		// pair is made; otherwise the existing pair is reused.
		if (crypto.getEncodedKey().length() < 320)
			crypto.generateKey();  // 生成的是RSA的公、私钥
		String publicKey = crypto.getEncodedKey();
		
		String temp = publicKey.trim();
		// Exactly 320 characters plus a NUL are sent, a fixed 321-byte block; a trimmed key
		// shorter than 320 makes substring throw, which initCrypt turns into close and false.
		temp = temp.substring(0, 320); // AES Key처리용 임시 변수
		// 最后一位是空
		temp = temp + '\0';
		byte[] txt = temp.getBytes();

		output.write(txt);
		
		// 从主机得到一个String，设为pkg
		output.flush();
		input.readFully(dataKey);
		String aesKey_rsa_eo = new String(dataKey);
		
		/* RSA에러 발생시 예외처리 */
		if (aesKey_rsa_eo.startsWith("\0"))
		{
			// A reply starting with NUL marks an RSA error on the peer side, so the connection is
			// closed and the handshake reports failure.
			Log.e(TAG, "Wrong Aes Key received : " + aesKey_rsa_eo);
			close();
			return false;
		}
		
		String aesKey_eo = crypto.rsaDecrypt(crypto.getPublicKey(), aesKey_rsa_eo);
		
		crypto.setKey(aesKey_eo);
		cryptoReady = true;
		return true;
	}

	/**
	 * CREATEAESKEY and RECVAESKEY each run one side of the key exchange, CRYPT leaves the current
	 * mode unchanged and NO_CRYPT switches to plain traffic.
	 */
	public static enum CryptMode 
	{
		BLASTSOCK_CRYPT_CREATEAESKEY,
		BLASTSOCK_CRYPT_RECVAESKEY,
		BLASTSOCK_CRYPT,
		BLASTSOCK_NO_CRYPT
	};
	
	/**
	 * Returns whether the chosen step succeeded; any exception in a handshake is logged, the
	 * socket is closed and false is returned.
	 */
	public boolean initCrypt(CryptMode mode)
	{

		try
		{
			switch(mode)
			{
				case BLASTSOCK_CRYPT_CREATEAESKEY:
					return createAesKey();

				case BLASTSOCK_CRYPT_RECVAESKEY:
					return receiveAesKey();

				case BLASTSOCK_CRYPT:
					return true;
					
				case BLASTSOCK_NO_CRYPT:
					cryptoReady = false;
					return true;
			}
		}
		catch (Exception e)
		{
			Log.v(TAG, "CryptInit Exception : " + e.toString());
			close();
		}
		return false;
	} 
	
	private ServerSocket serverSocket;
	private Socket socket;
	private DataInputStream input;
	private OutputStream output;
	private String localAddress;
	
	/**
	 * Shared scratch arrays: lenBuff holds the outgoing frame header and txtLen the incoming one,
	 * reused on every call.
	 */
	byte[] lenBuff = new byte[4];
	byte[] sizeBuf = new byte[4];
	byte[] remain = new byte[4];
	byte[] padBytes = new byte[4];
	/**
	 * Holds the ciphertext of the latest frame; readFrame replaces it with a larger array for
	 * frames over its length, and it never shrinks.
	 */
	byte[] rcvTxt = new byte[32768];
	byte[] txtLen = new byte[4];
	boolean enableMORE = false;
	boolean reading = false;
	
	/**
	 * Decrypted bytes not yet handed out; readFully and readFullyInto drain it before reading new
	 * frames.
	 */
	private StreamBuffer buff;
	private CryptoManager crypto;
	private boolean cryptoReady;
	
	// Constructor
	public BlastSocket(String host, int port) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException
	{
		cryptoReady = false;
		crypto = new CryptoManager();
		socket = new Socket();
		// The connect attempt gives up after 3000 ms; the read timeout is set separately through
		// setReadTimeout.
		socket.connect(new InetSocketAddress(host, port), 3000); // timeout : 3초
		
		input = new DataInputStream(new BufferedInputStream(socket.getInputStream(), 32768));
		output = socket.getOutputStream();
		
		localAddress = socket.getLocalAddress().getHostAddress();
		
		buff = new StreamBuffer(32768);
		
		socket.setKeepAlive(true);
	}
		
	public String getLocalAddress()
	{
		return localAddress;
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}
	
	public synchronized void setReadTimeout(int timeout)
	{
		try
		{
			socket.setSoTimeout(timeout);
		}
		catch (Exception e)
		{
			Log.v(TAG, e.toString());
		}
	}
	
	/**
	 * Errors are logged, not thrown, and the fields are set to null, so a repeated call does
	 * nothing but log; the finally closes the socket even if a shutdown call throws.
	 */
	public void close()
	{
		Log.i(TAG, "##### close START #####");
		try
		{
			if (serverSocket != null)
			{
				serverSocket.close();
				serverSocket = null;
			}
				
			if (socket != null)
			{
				try
				{
					socket.shutdownInput();
					socket.shutdownOutput();
				}
				finally
				{
					socket.close();
					socket = null;
				}
			}
		}
		catch (Exception e)
		{
			Log.v(TAG, "close Exception : " + e.toString());
		}
		Log.i(TAG, "##### close END #####");
	}
	
	/**
	 * Fills the whole buffer and returns the decrypted bytes in encrypted mode, otherwise the same
	 * array; on an I/O error it logs and returns the original, possibly partly filled, buffer.
	 */
	public synchronized byte[] read(byte[] buffer)
	{
		byte[] outb = buffer;
		try
		{
			// 현재 AES Key 생성중 : false , AES 복호화 가능 : true 
			if (cryptoReady)
			{
				input.readFully(buffer);
				outb = crypto.decrypt(buffer);
			}
			else
			{
				input.readFully(buffer);
			}
		}
		catch (IOException e)
		{
			AppLog.error(TAG, "read Exception : " + e.toString());
		}
		return outb;
	}
	
	public synchronized void readFully(byte[] buffer) throws IOException
	{	
		// 현재 AES Key 생성중
		if (!cryptoReady)
		{
			input.readFully(buffer);
			Log.i(TAG, "is readFully");
		}
		else
		{
			// 복호화 한 버퍼에  있는 길이
			int avail = buff.available();
			
			while (buffer.length > avail)
			{
				int sz = 0;
				try
				{
					input.readFully(txtLen);				// 첫 4바이트 읽음
					// The header is little-endian: bytes {0x10, 0, 0, 0} give sz = 16 after the
					// loop runs from byte 3 down to byte 0.
					for (int i = 3; i >= 0; i--)
						sz = (sz << 8) + (txtLen[i] & 0xFF);
				}
				catch(Exception e)
				{
					Log.e(TAG, "readFully " + e.toString());
					e.printStackTrace();
				}
				
				// A failed header read leaves sz at 0, and a zero or negative length (a header of
				// 2^31 or more) is treated as the host disconnecting.
				if (sz <= 0)
				{
					throw(new IOException("[ERRO] It's Disconnected with HOST"));
				}
				
				readFrame(sz);		// 읽고나서 복호화
				
				// The whole rcvTxt array is decrypted, but only the first sz bytes of the result
				// are queued.
				byte[] dec = crypto.decrypt(rcvTxt);
				buff.append(dec, sz);
				avail = buff.available();
			}
			buff.read(buffer, buffer.length);
		}
		
	}
	
	/**
	 * Uses the same framing as the encrypted branch of readFully but decrypts whatever cryptoReady
	 * says, and copies sz bytes into buffer at offs; header read errors propagate to the caller.
	 */
	public synchronized void readFullyInto(byte[] buffer, int offs, int sz) throws IOException
	{
		int avail = buff.available();
		
		while (sz > avail)
		{
			input.readFully(txtLen);
			int bufSize = 0;
			for (int i = 3; i >= 0; i--)
				bufSize = (bufSize << 8) + (txtLen[i] & 0xFF);
			if (bufSize <= 0)
			{
				Log.e("Dorn", "readFully size : " + bufSize);
				throw(new IOException("[ERRO] It's Disconnected with HOST"));	
			}
			
			readFrame(bufSize);
			
			byte[]dec = crypto.decrypt(rcvTxt);
			buff.append(dec, bufSize);
			avail = buff.available();
		}
		
		buff.readInto(buffer, offs, sz);
		return;
	}
	
	/**
	 * Reads exactly sz bytes into rcvTxt; when sz exceeds the array, the array doubles each time
	 * it fills, capped at sz, e.g. for sz 70000 it goes 32768, 65536, 70000, and an early end of
	 * stream throws EOFException.
	 */
	private void readFrame(int sz) throws IOException
	{
		if (rcvTxt.length >= sz)
		{
			input.readFully(rcvTxt, 0, sz);
			return;
		}
		byte[] grown = rcvTxt;
		int filled = 0;
		while (filled < sz)
		{
			if (filled == grown.length)
				grown = Arrays.copyOf(grown, (int)Math.min(Math.max(1L, (long)grown.length * 2), sz));
			int n = input.read(grown, filled, grown.length - filled);
			if (n < 0)
				throw new EOFException();
			filled += n;
		}
		rcvTxt = grown;
	}
	
	/**
	 * Returns the two bytes as a little-endian unsigned value, or -1 if the read fails; for {0x4E,
	 * 0x01}, i=1 gives 0xFF01 from the starting -1, and i=0 shifts those bits out, giving 0x014E =
	 * 334.
	 */
	public synchronized int readUnsignedShort()
	{
		int outs = -1;
		byte buffer[] = new byte[2];
		try
		{
			if (cryptoReady)
			{
				input.readFully(buffer);
				byte[] dec = crypto.decrypt(buffer);
				for (int i = 1; i >= 0; --i)
					outs = ((outs << 8) + (dec[i] & 0xFF)) & 0xFFFF;
			}
			else
			{	
				input.readFully(buffer);
				for (int i = 1; i >= 0; --i)
					outs = ((outs << 8) + (buffer[i] & 0xFF)) & 0xFFFF;
			}
		}
		catch (IOException e)
		{
			AppLog.error(TAG, "readUnsignedShort Exception : " + e.toString());
		}
		return outs;
	}
	
	public synchronized void write(byte[] buffer)
	{
		try
		{
			if (cryptoReady)
			{
				// Locking output stops a concurrent writeFully, which does not lock this object,
				// from interleaving its header and payload with this write.
				synchronized(output)
				{
					output.write(crypto.encrypt(buffer));
					output.flush();
				}
			}
			else
			{
				output.write(buffer);
				output.flush();
				Log.e("Dorn","Write "+buffer.length+" bytes...");
			}
		}
		catch (Exception e)
		{
			AppLog.warn(TAG, e.toString());
		}
	}
	
	/**
	 * In encrypted mode sends the plaintext length as 4 little-endian bytes and then the
	 * ciphertext, the same header layout readFully parses; in plain mode it sends raw bytes, and
	 * errors are only logged.
	 */
	public void writeFully(byte[] buffer)
	{
		try
		{
			if (cryptoReady)
			{
				// 암호화 전 길이 쓰기
				int sz = buffer.length;
				
				// Holding the output lock across header and payload keeps the shared lenBuff and
				// the frame together on the wire.
				synchronized(output){
					lenBuff[3] = (byte)((sz >> 24) & 0xFF);
					lenBuff[2] = (byte)((sz >> 16) & 0xFF);
					lenBuff[1] = (byte)((sz >> 8) & 0xFF);
					lenBuff[0] = (byte)(sz & 0xFF);
				
					output.write(lenBuff);
					output.flush();
					byte[] enc = crypto.encrypt(buffer);	
					output.write(enc);		
					output.flush();
				}
			}
			else
			{
				output.write(buffer);
				output.flush();
			}
		}
		catch (Exception e)
		{
			Log.e("Dorn", "writeFully " + e.toString());
		}
	}
	
	/**
	 * Sends the value as two little-endian bytes, e.g. 333 becomes {0x4D, 0x01}, with no length
	 * header.
	 */
	public synchronized void writeShort(short value)
	{
		byte[] buffer = new byte[2];
		buffer[0] = (byte)(value & 0xFF);
		buffer[1] = (byte)((value >> 8) & 0xFF);
		try
		{
			if (cryptoReady)
			{
				synchronized(output)
				{
					byte[] enc = crypto.encrypt(buffer);
					output.write(enc);
					output.flush();
				}
			}
			else
			{
				output.write(buffer);
				output.flush();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "writeShort " + e.toString());
		}
	}
	
}
