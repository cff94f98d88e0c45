/*
 * Wraps the MD5Util and DESedeCoder helpers in static methods and pairs them with the fixed key
 * returned by createKey. ConfigUtils calls createKey and DESDecrypt to decode the packaged config.
 */
package com.calberio.httplib.config;

import android.annotation.SuppressLint;

import com.renmevex.config.utils.DESedeCoder;
import com.renmevex.config.utils.MD5Util;

public class Secret {
    /**
     * 创建key
     */
    @SuppressLint({"SimpleDateFormat", "DefaultLocale"})
    public static String createKey() {
        return "gamecastsdk";
    }

    /**
     * MD5加密
     */
    @SuppressWarnings("DefaultLocale")
    @SuppressLint("DefaultLocale")
    public static String MD5(String md5) {
        // Upper-cases the digest text that the helper returns.
        return MD5Util.Md5(md5).toUpperCase();
    }

    /**
     * DESedeCoder加密
     */
    public static String DESEncrypt(String src, String key) {
        String cipher = "";
        try {
            cipher = DESedeCoder.encrypt(src, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "" when encryption throws, whereas DESDecrypt passes its exception to the
        // caller.
        return cipher;
    }

    /**
     * DESDecrypt解密
     */
    public static String DESDecrypt(String dest, String key) throws Exception {
        return DESedeCoder.decrypt(dest, key);
    }
}
