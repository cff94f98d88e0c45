package com.renmevex.config.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回小写十六进制
 */
public class MD5Util {

	public static String Md5(String plainText) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(plainText.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// & 0xff maps a negative byte to 0..255, so each byte gives exactly two hex
				// digits. For example, -1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
