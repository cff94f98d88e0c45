/*
 * Static helpers for the request encryption: a key string built from a timestamp, an upper-cased
 * MD5, and triple-DES encrypt and decrypt that delegate to DESedeCoder.
 */
package com.calberio.lajoinadapter;

import android.annotation.SuppressLint;

import com.renmevex.config.utils.DESedeCoder;
import com.renmevex.config.utils.MD5Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Secret {
	/**
	 * 创建一个时间密钥
	 * @return calberioVersion + yyyy:MM:dd#HH-mm-ss
	 */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public static String createKey(Date date){
		if(null == date) date = new Date();
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd#HH-mm-ss");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08"));
		
		String timeEncryptKey = "" ;
					
		timeEncryptKey += "calberioVersion";
		timeEncryptKey += dateFormat.format(date);
		
		return timeEncryptKey ;
	}
	
	@SuppressLint("DefaultLocale")
	public static String MD5(String plaintext){
		return MD5Util.Md5(plaintext).toUpperCase();
	}

    /**
     * Encryption errors are swallowed and an empty string is returned, whereas DESDecrypt lets its
     * exception reach the caller.
     */
    public static String DESEncrypt(String plaintext, String key){
    	String ciphertext = "";
    	try {
			ciphertext = DESedeCoder.encrypt(plaintext, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return ciphertext;
    }
    
    public static String DESDecrypt(String ciphertext, String key) throws Exception {
    	return DESedeCoder.decrypt(ciphertext, key);
    }
}
