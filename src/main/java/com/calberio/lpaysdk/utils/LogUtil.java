package com.calberio.lpaysdk.utils;

import android.util.Log;

/**
 * Debug log of the SDKs; writes only while isDebug is set.
 */
public class LogUtil {

	public static final String TAG = "LPaySDK";

	/**
	 * Public and mutable. Tests switch it on to capture output.
	 */
	public static boolean isDebug = false;

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			// String.valueOf logs a null message as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}
}
