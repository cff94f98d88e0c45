/*
 * Maps a few integer message codes to a Chinese or English prompt string, chosen by the static
 * isZh flag at call time. With the flag left at its default of true, Chinese text comes back. Each
 * lookup logs the flag and the result under the tag "ddp".
 */
package com.calberio.lajoinadapter;

import android.util.Log;

public class StringUtil {
	/**
	 * Static and unsynchronized, so every caller shares the last value written; nothing in this
	 * class assigns it, so callers must set it before a lookup.
	 */
	public static boolean isZh = true;
	
	/**
	 * Codes 9 and 10 mean different texts here than the same numbers in StringUtils, so each code
	 * only has meaning with its own class.
	 */
	public static final int STR_NO_SERVER = 5;
	public static final int STR_NET_ERROR = 6;
	public static final int STR_INSTALL_DRIVER = 9;
	public static final int STR_PROMPT = 10;
	public static final int STR_OK = 11;
	public static final int STR_CANCEL = 12;
	
	
    public static String getString(int type) {
    	Log.d("ddp", "getString--- isZh = " + isZh);
        String result = "";
        switch (type) {
        case STR_NO_SERVER:
            if (isZh) {
                result = "\t\t您的设备暂未匹配到可用的驱动我们正在努力适配中，敬请期待！";
            } else {
                result = "This device is not supported Renmevex driver!";
            }
            break;
            
        case STR_NET_ERROR:
            if (isZh) {
                result = "网络异常，请先检查您的网络设置!";
            } else {
                result = "Network error, check your network settings!";
            }
            break;

        case STR_INSTALL_DRIVER:
            if (isZh) {
                result = "游戏正在自动适配硬件中...\n驱动安装完成后请重启游戏！";
            } else {
                result = "Downloading Calberio Driver in background.\n Please restart this game later...";
            }
            break;
            
        case STR_PROMPT:
            if (isZh) {
                result = "提示";
            } else {
                result = "Prompting";
            }
            break;
            
        case STR_OK:
            if (isZh) {
                result = "确认";
            } else {
                result = "OK";
            }            
            break;
            
        case STR_CANCEL:
            if (isZh) {
                result = "取消";
            } else {
                result = "Cancel";
            }              
            break;
            
        // An unknown code, such as 1, returns the empty string, and that empty result is still
        // logged.
        default:
            break;
        }
        Log.d("ddp", "getString--- result = " + result);
        return result;
    }	
	
}
