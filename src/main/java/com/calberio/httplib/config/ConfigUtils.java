/*
 * Loads the app's configuration from inside its own installed APK. getConfigToApk opens the APK at
 * the application's sourceDir as a zip file and takes the first entry whose name starts with
 * META-INF/ plus the given name. It reads that entry as UTF-8 text and decrypts it with Secret's
 * key. getConfigInfo then parses the text as JSON into a ConfigInfo and fills in defaults for
 * absent keys. A missing entry, empty text or malformed JSON yields null, so callers must check
 * the result.
 */
package com.calberio.httplib.config;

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

public class ConfigUtils {

    /**
     * A key that is present but has the wrong type also throws JSONException. For example,
     * installType given as "abc" makes the whole result null instead of falling back to the
     * default for that field.
     */
    public static ConfigInfo getConfigInfo(Context context) {
        ConfigInfo info = new ConfigInfo();
        // The name is matched as a prefix, so an entry such as META-INF/config.json would also be
        // picked.
        String configContent = getConfigToApk(context, "config");
        if(!TextUtils.isEmpty(configContent)) {
            JSONObject configJsonObject;
            try {
                configJsonObject = new JSONObject(configContent);

                if (configJsonObject.has("brand")) {
                    info.setBrand(configJsonObject.getString("brand"));
                } else {
                    info.setBrand("");
                }

                if (configJsonObject.has("wsUrl")) {
                    info.setWsUrl(configJsonObject.getString("wsUrl"));
                } else {
                    info.setWsUrl("");
                }

                if (configJsonObject.has("installType")) {
                    info.setInstallType(configJsonObject.getInt("installType"));
                } else {
                    info.setInstallType(0);
                }

                if (configJsonObject.has("isInvisibleDialog")) {
                    info.setInvisibleDialog(configJsonObject.getBoolean("isInvisibleDialog"));
                } else {
                    info.setInvisibleDialog(false);
                }
                if (configJsonObject.has("gameInfo")) {
                    // The value must be a JSON object, which is stored as re-serialized text. A
                    // string or array here throws and nulls the whole result.
                    info.setGameInfo(configJsonObject.getJSONObject("gameInfo").toString());
                } else {
                    info.setGameInfo("");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Fields already set before the failure are thrown away with the object.
                info = null;
            }
        } else {
            info = null;
        }

        return info;
    }

    /**
     * Returns null when no entry matches or the APK cannot be opened. If decryption throws, the
     * text as read from the entry is returned instead.
     */
    private static String getConfigToApk(Context context, String configFileName) {
        InputStream inputStream = null;
        String str = null;
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String path = "META-INF/" + configFileName;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Because of the break, only the first matching entry in zip order is used.
                if (entryName.startsWith(path)) {
                    inputStream = zipfile.getInputStream(entry);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            str = null;
        }
        else {
            // The entry is read before the ZipFile is closed below, because closing a ZipFile also
            // closes the streams it handed out.
            str = readInputStream(inputStream);
            try {
                String key = Secret.createKey();
                // On an exception, str keeps the text as read from the entry.
                str = Secret.DESDecrypt(str, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            if (zipfile != null) {
                zipfile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    private static int getAppVersionCode(Context context) {
        int appVersionCode = 0;
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersionCode;
    }

    /**
     * readLine strips line terminators and the lines are appended with no separator, so "ab\ncd"
     * becomes "abcd". On an IOException, whatever was read so far is returned.
     */
    private static String readInputStream(InputStream inStream){
        String readLine=null;
        StringBuffer strBuffer = new StringBuffer();
        try{
            InputStreamReader inputStreamReader = new InputStreamReader(inStream,"utf-8");
            BufferedReader bfReader = new BufferedReader(inputStreamReader);
            while((readLine = bfReader.readLine()) != null){
                strBuffer.append(readLine);
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return strBuffer.toString();
    }
}
