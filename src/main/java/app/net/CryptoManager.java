/*
 * A thin facade that BlastSocket uses for the key exchange and for its traffic. RSA key generation
 * and string encryption go to JniRSA, and byte encryption and decryption go to an AesCodec.
 * getSessionKey joins the codec's key and IV strings, and setKey installs the key string that the
 * handshake settled on.
 */
package app.net;

import com.velsalix.manager.kms.JniRSA;

import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

public class CryptoManager 
{
	private JniRSA rsa;
	private AesCodec aesCodec;

	public CryptoManager() throws NoSuchAlgorithmException, NoSuchPaddingException
	{
		aesCodec = new AesCodec();
		rsa = new JniRSA();
	}
	
	public byte[] decrypt(byte[] txt)
	{
		return aesCodec.decrypt(txt);
	}
	
	public byte[] encrypt(byte[] origin)
	{
		return aesCodec.encrypt(origin);
	}
	
	public String getPublicKey()
	{
		return rsa.getPublicKey();
	}
	
	public String getEncodedKey()
	{
		return rsa.getEncodedKey();
	}
	
	public void generateKey()
	{
		rsa.generateKey();
	}

	public String rsaDecrypt(String key, String txt)
	{
		return rsa.RSADecrypt(key, txt);
	}
	
	public String rsaEncrypt(String key, String origin)
	{
		return rsa.RSAEncrypt(key, origin);
	}

	public String getSessionKey()
	{
		return aesCodec.getKey() + aesCodec.getIv();
	}
	
	public void setKey(String key)
	{
		aesCodec.setKey(key);	
	}

}
