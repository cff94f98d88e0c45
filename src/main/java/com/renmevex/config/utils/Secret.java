/*
 * Groups string helpers. createKey returns the constant key that ConfigUtils uses for decryption,
 * and MD5 upper-cases MD5Util's result. DESEncrypt returns "" on failure, while DESDecrypt passes
 * exceptions to its caller.
 */
package com.renmevex.config.utils;

import android.annotation.SuppressLint;

public class Secret {

	/**
	 * 产生key
	 * @return 解密配置文件所用的key
	 */
	@SuppressLint({"SimpleDateFormat",	"DefaultLocale" })
	public static String createKey(){
		return "gamecastsdk";
	}
	
	@SuppressLint("DefaultLocale")
	public static String MD5(String infos){
		return MD5Util.Md5(infos).toUpperCase();
	}
	
	public static String DESEncrypt(String plainText,String key){
		String res="";
		try {
			res = DESedeCoder.encrypt(plainText, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public static String DESDecrypt(String cipherText, String key) throws Exception {
		return DESedeCoder.decrypt(cipherText, key);
		
	}
}
