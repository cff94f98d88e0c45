package com.renmevex.config.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple-DES codec of the driver-server protocol and of the APK's META-INF/config entry: Base64
 * text in and out; the 24 key bytes are the first 24 bytes of the SHA-256 of the key text.
 */
public class DESedeCoder {

	private static final String ALGORITHM = "DESede";
	/**
	 * ECB with PKCS5 padding uses no IV, so equal plaintext and key always give equal ciphertext.
	 * The output is padded up to the next multiple of 8 bytes, so 13 bytes become 16.
	 */
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	public static String encrypt(String plainText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, toKey(key));
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 on one line with no newlines.
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public static String decrypt(String cipherText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, toKey(key));
		// DEFAULT decoding also accepts input wrapped with line breaks.
		byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
		return new String(decrypted, "UTF-8");
	}

	private static javax.crypto.SecretKey toKey(String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		// SHA-256 gives 32 bytes. Only the first 24 are kept, the length DESedeKeySpec needs.
		DESedeKeySpec spec = new DESedeKeySpec(Arrays.copyOf(digest, 24));
		return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec);
	}
}
