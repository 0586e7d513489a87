package com.nhn.util;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts the DES-encrypted audio files (the content server encrypts them with the same key).
 */
public class DesEncrypter {
	private Cipher dcipher;

	public DesEncrypter(SecretKey key) throws Exception {
		dcipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		dcipher.init(Cipher.DECRYPT_MODE, key);
	}

	public static SecretKey gernerateKey() throws Exception {
		return SecretKeyFactory.getInstance("DES").generateSecret(
				new DESKeySpec("phrasebk".getBytes("UTF-8")));
	}

	/**
	 * Writes the plain bytes of in to out and closes out. Returns false when anything fails.
	 */
	public boolean decrypt(InputStream in, OutputStream out) {
		try {
			InputStream cin = new CipherInputStream(in, dcipher);
			byte[] buf = new byte[4096];
			int n;
			while ((n = cin.read(buf)) >= 0) {
				out.write(buf, 0, n);
			}
			out.flush();
			out.close();
			cin.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
