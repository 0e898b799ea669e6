package com.lanvavio.ccia.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Field encryption of the protocol: RSA 1024 with PKCS1 padding, the text split into blocks,
 * the result as Base64 without line breaks. Returns null for null, or when the text can't be
 * handled.
 */
public class RSA {
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2z0nKv5G1t2cxaKjZHpYUpdzJqNr0FEMydTiXl6EvJnEXfplyq1qgbKr16UTbJMJqpQ2EmQz214lTjeYBf1FUEN+vnhqSK5gwviAPZcvLejp7lhCpHpOKFKGEdquE9MlDP0ae4c1jwU4x3t8vG/iF9fKrc+pSLRamkkyPFgGHWwIDAQAB";
	private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBALbPScq/kbW3ZzFoqNkelhSl3Mmo2vQUQzJ1OJeXoS8mcRd+mXKrWqBsqvXpRNskwmqlDYSZDPbXiVON5gF/UVQQ36+eGpIrmDC+IA9ly8t6OnuWEKkek4oUoYR2q4T0yUM/Rp7hzWPBTjHe3y8b+IX18qtz6lItFqaSTI8WAYdbAgMBAAECgYAJ5k3LsfYVDhqDfXRvVY2xDo5XSVKaFyLQb7Kh2u86m21SZWOv5wGgYGIdsQUujN4OYmPKA3PFRkTEhpGnERr5R8CC0ZOwU37YmBJCFPIpcahz7r+M7fd/CMQmdsbW9qsVDX73Pj3p0gbjO7jU+pTqhtb79+KsWI30muGlmmZK6QJBAPwBOiO/ghiil9+NEXtKJ55ge7Jvo0JOyT2Yf1jbouG0FBijnTylHJmfXgpEoZFsftqtEOXvhDsZNvVu61sWA2cCQQC5tTrT1g55Tby5uZJsVAYd7s2ri/u5eEGUFR8pZ08aXWjQzBGkyQ7Sza5+ZmwdIPl9slJuVtRZQz/M42AQ6PftAkBXVTWI3f1//BkV6BV+3JwOTvGPTREPEa68IfVAHh28imPMhicftTjMJGa6uD4l36u2rPOGPBNfR8W8GMyHrIFRAkA1OKkZWLlhLlQt7e72uMXgAjZTOZT0vHAe3kbF+OOErMyDOli8Hxrucx/U/clyN6cIzPguwxesVUeNkoRPlFSpAkB7YK91Np/fYMlyrAx22KzGCJsiyiABgtDdNdVprzWXJ/NkTAJsZlkIYF/hziGVr0of2XvfS1WAAzn+zj0NSA5V";
	/** Largest plain block for a 1024-bit key with PKCS1 padding, and the cipher block size. */
	private static final int PLAIN_BLOCK = 117, CIPHER_BLOCK = 128;

	public static String encoder(String text) {
		if (text == null) {
			return null;
		}
		try {
			Key key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
			byte[] out = crypt(Cipher.ENCRYPT_MODE, key, text.getBytes("UTF-8"), PLAIN_BLOCK);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decoder(String text) {
		if (text == null) {
			return null;
		}
		try {
			Key key = KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.NO_WRAP)));
			byte[] out = crypt(Cipher.DECRYPT_MODE, key, Base64.decode(text, Base64.NO_WRAP), CIPHER_BLOCK);
			return new String(out, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Runs the cipher over data block by block and joins the results. */
	private static byte[] crypt(int mode, Key key, byte[] data, int block) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}
}
