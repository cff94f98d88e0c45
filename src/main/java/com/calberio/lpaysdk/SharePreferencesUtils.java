package com.calberio.lpaysdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in the app's preferences file LPayCenter.SHARED_NAME.
 */
public class SharePreferencesUtils {

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(LPayCenter.SHARED_NAME, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously and blocks the calling thread until the file is saved. Its
		// boolean result is dropped.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static long getLong(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}

	/**
	 * Tells a stored value apart from one that merely equals the default given to a getter.
	 */
	public static boolean containsKey(Context context, String key) {
		return getPreferences(context).contains(key);
	}
}
