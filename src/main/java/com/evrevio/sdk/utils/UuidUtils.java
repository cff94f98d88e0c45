/*
 * Returns a lasting user identifier. It looks first in the "ldata" SharedPreferences (the same
 * file JsonFileUtils uses), then in a hidden file at the root of external storage. If neither has
 * one, it generates a new one and saves it to both. An ID found only in the file is returned but
 * not copied into the preferences, so later calls read the file again.
 */
package com.evrevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.calberio.lpaysdk.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**获取用户标识符：uuid 的工具类*/
public class UuidUtils {
	
	private static final String SP_NAME = "ldata";

	private static final String KEY_UUID= "uuid";
	
	private static final String DEVICE_UUID_FILE_NAME = ".dev_data_id.txt";

	/**
	 * 获取用户以前安装本App获取的UUID
	 * 	1. 优先使用已存储的SharedPreferences，
	 * 	2. 其次是使用SD卡存储的，
	 * 	3. 要是都没有，就重新随机生成一个
	 */
	public static String getUUID(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		String uuid = mSharedPreferences.getString(KEY_UUID, "");
		
        // Both null and "" count as missing, so an empty file on external storage also leads to a
        // new ID.
        if(TextUtils.isEmpty(uuid)){
        	uuid = getUuidFromSD();
        }
        
        if(TextUtils.isEmpty(uuid)){   //第一次启动应用
        	uuid = getNewUuid();
        	
        	 mSharedPreferences.edit().putString(KEY_UUID, uuid).commit();
        	 saveUuidToSD(uuid);
        }
        
        return uuid;
	}
	
	/**
	 * 本地没有存储时，重新随机生成一个新的UUID（去掉其中的 "-"）
	 */
	private static String getNewUuid() {
		
		UUID uuid = UUID.randomUUID();
        String uid = uuid.toString();
        
        // Drops the hyphens at positions 8, 13, 18 and 23 of the 36-character UUID text, leaving
        // 32 hex characters. For example, "123e4567-e89b-12d3-a456-426614174000" becomes
        // "123e4567e89b12d3a456426614174000".
        uid = uid.substring(0,8)+uid.substring(9,13)+uid.substring(14,18)+uid.substring(19,23)+uid.substring(24);
        Log.d(JsonFileUtils.TAG, "--getNewUuid-- " + uid);
        return uid;
	}
	
	/**
     * 在SD卡中保存UUID
     */
    private static void saveUuidToSD(String uuid) {
        OutputStreamWriter osw;
        // Writes to the same path that getUuidFromSD reads. Errors are printed and not rethrown,
        // so a failed save only means the next lookup falls back to the preferences.
        String sdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(sdRootPath, DEVICE_UUID_FILE_NAME);

        try {
           if(!file.exists()) file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (file != null) {
            try {
                // Creating the output stream truncates any existing content, so the file holds
                // only the latest ID, encoded as UTF-8.
                osw = new OutputStreamWriter(new FileOutputStream(file), "utf-8");

                try {
                    osw.write(uuid);
                    osw.flush();
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * 尝试从SD卡中获取了uuid
	 */
	private static String getUuidFromSD() {
		
		// Returns null when the storage root or the file does not exist, or when any exception is
		// thrown. Otherwise it returns the file's content unchanged.
		String uuid = null;

		LogUtil.d(JsonFileUtils.TAG, "--UuidUtils getUuidFromSD-- ");
		
        try { 
        	String sdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            File rootFile = new File(sdRootPath);
            File file = new File(rootFile, DEVICE_UUID_FILE_NAME);

            if (!rootFile.exists()) { //根路径不存在
            	return null;
            } else {
                if (!file.exists()) {
                	return null;
                } else {
                    FileReader fr = new FileReader(file);
                    int size = -1;
                    StringBuilder sb = new StringBuilder();
                    char[] temp = new char[100];
                    // Reads in chunks of up to 100 characters. read returns -1 at the end of the
                    // file, which ends the loop.
                    while ((size = fr.read(temp)) > 0) {
                        sb.append(temp, 0, size);
                    }
                    fr.close();

                    LogUtil.d(JsonFileUtils.TAG, "--getUuidFromSD-- "  + sb.toString());
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uuid;
    }
}
