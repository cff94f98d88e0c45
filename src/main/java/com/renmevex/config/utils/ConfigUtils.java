/*
 * Loads app settings packaged inside the installed APK. getConfigToApk opens the APK at sourceDir
 * as a zip and takes the first entry whose name starts with "META-INF/config". It reads that entry
 * as UTF-8 text and decrypts it with Secret. getConfigInfo then parses the JSON into a ConfigInfo,
 * using defaults for absent keys. It returns null when no entry is found, when the text is empty,
 * or when parsing fails.
 */
package com.renmevex.config.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 用于加载和解析 file 信息
 * 
 */
public class ConfigUtils {

	public static ConfigInfo getConfigInfo(Context context) {

		ConfigInfo configInfo = new ConfigInfo();
		// Null or empty text, such as when no matching entry exists, yields null instead of a
		// default-filled ConfigInfo.
		String config = getConfigToApk(context, "config");
		
		if (TextUtils.isEmpty(config)) {
			return null;
		}
		// A present key of the wrong type, such as a non-numeric installType, throws JSONException
		// and discards the whole result.
		try {
			JSONObject configJsonObject = new JSONObject(config);
			if (configJsonObject.has("brand")) {
				configInfo.setBrand(configJsonObject.getString("brand"));
			} else {
				configInfo.setBrand("");
			}
			if (configJsonObject.has("wsUrl")) {
				configInfo.setWsUrl(configJsonObject.getString("wsUrl"));
			} else {
				configInfo.setWsUrl("");
			}
			if (configJsonObject.has("installType")) {
				configInfo.setInstallType(configJsonObject.getInt("installType"));
			} else {
				configInfo.setInstallType(0);
			}
			if (configJsonObject.has("isInvisibleDialog")) {
				configInfo.setInvisibleDialog(configJsonObject.getBoolean("isInvisibleDialog"));
			} else {
				configInfo.setInvisibleDialog(false);
			}
			if (configJsonObject.has("gameInfo")) {
				// The value must be a JSON object; for example, {"a":1} is stored as the string
				// {"a":1}.
				configInfo.setGameInfo(configJsonObject.getJSONObject("gameInfo").toString());
			} else {
				configInfo.setGameInfo("");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}

		return configInfo;
	}
	
	/**
	 * 获取apk包下的 配置文件信息 <br>
	 * 
	 * 1.apk包内读取 config 文件时，继续解密
	 * 
	 */

	private static String getConfigToApk(Context context, String configFileName) {

		// 获取当前apk 的包路径
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;

		// 在META-INF/ 文件中查找 config，并解析 config 文件

		String ret = "";
		// Matched as a prefix, so entries such as "META-INF/config.json" also qualify; the first
		// match in zip enumeration order wins.
		String ret_file = "META-INF/" + configFileName;

		InputStream is = null;
		ZipFile zipfile = null;
		try {

			zipfile = new ZipFile(sourceDir);

			Enumeration<? extends ZipEntry> entries = zipfile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();

				if (name.startsWith(ret_file)) {
					is = zipfile.getInputStream(entry);
					break;
				}
			}
		} catch (IOException e) {

			e.printStackTrace();
		}

		if (is == null) {
			closeZipFile(zipfile);
			return null;
		}

		// The entry is read completely before the zip is closed, because the stream comes from the
		// open ZipFile.
		ret = readInputStream(is);
		closeZipFile(zipfile);
		// If decryption throws, ret keeps the raw text read from the entry, and getConfigInfo then
		// tries to parse that as JSON.
		try {
			// ret 为加密数据，需要解析出来
			String key = Secret.createKey();
			ret = Secret.DESDecrypt(ret, key); 
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	/**
	 * Returns 0 when the package lookup fails.
	 */
	private static int getAppVersionCode(Context context) {

		int versioncode = 0;
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);

			versioncode = pi.versionCode;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();

		}

		return versioncode;
	}

	private static void closeZipFile(ZipFile zipfile) {
		try {
			if (zipfile != null) {
				zipfile.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab". On IOException, the text read
	 * so far is returned.
	 */
	private static String readInputStream(InputStream inputstream) {

		StringBuffer sb = new StringBuffer();
		String line = null;

		try {
			InputStreamReader reader = new InputStreamReader(inputstream,
					"utf-8");
			BufferedReader br = new BufferedReader(reader);
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {

			e.printStackTrace();
		}

		return sb.toString();

	}
}
