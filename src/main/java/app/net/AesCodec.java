package app.net;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CFB without padding: the output is as long as the input, and every call starts afresh
 * from the key and IV (BlastSocket encrypts each message and each frame on its own).
 * Key and IV travel as 32 hex digits each.
 */
public class AesCodec
{
	private Cipher cipher;
	private byte[] key = new byte[16];
	private byte[] iv = new byte[16];

	public AesCodec() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		cipher = Cipher.getInstance("AES/CFB/NoPadding");
		SecureRandom random = new SecureRandom();
		random.nextBytes(key);
		random.nextBytes(iv);
	}

	public byte[] encrypt(byte[] data)
	{
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data)
	{
		return run(Cipher.DECRYPT_MODE, data);
	}

	private synchronized byte[] run(int mode, byte[] data)
	{
		try
		{
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getKey()
	{
		return HexUtils.toHexString(key);
	}

	public String getIv()
	{
		return HexUtils.toHexString(iv);
	}

	public synchronized void setKey(String keyPlusIv)
	{
		key = HexUtils.parseBytes(keyPlusIv.substring(0, 32), 16);
		iv = HexUtils.parseBytes(keyPlusIv.substring(32, 64), 16);
	}
}
