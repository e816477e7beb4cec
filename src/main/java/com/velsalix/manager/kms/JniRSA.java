package com.velsalix.manager.kms;

import app.net.HexUtils;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * The RSA half of the channel's key exchange (app.net.CryptoManager), written in Java.
 * RSA-1024, PKCS#1 v1.5. A public key is 256 hex digits of the modulus followed by 64 hex digits
 * of the exponent (320 characters); a ciphertext is 256 hex digits.
 */
public class JniRSA
{
	private String encodedKey = "";
	private PrivateKey privateKey;

	public String getEncodedKey()
	{
		return encodedKey;
	}

	public void generateKey()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair pair = generator.generateKeyPair();
			RSAPublicKey pub = (RSAPublicKey)pair.getPublic();
			privateKey = pair.getPrivate();
			encodedKey = hex(pub.getModulus(), 256) + hex(pub.getPublicExponent(), 64);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getPublicKey()
	{
		return encodedKey;
	}

	/** Decrypts with the private key of this key pair; the key argument names the pair. */
	public String RSADecrypt(String key, String cipherText)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return new String(cipher.doFinal(HexUtils.parseBytes(cipherText.trim(), 16)), "US-ASCII");
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String RSAEncrypt(String peerKey, String plain)
	{
		try
		{
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(peerKey.substring(0, 256), 16),
					new BigInteger(peerKey.substring(256, 320), 16));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
			return HexUtils.toHexString(cipher.doFinal(plain.getBytes("US-ASCII")));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String hex(BigInteger value, int digits)
	{
		String s = value.toString(16);
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}
}
