/*
 * Gathers device facts into public fields at construction: SDK level, manufacturer, model, brand,
 * Wi-Fi MAC, phone or TV type, telephony device id and root status. The first exception thrown
 * stops collection and is printed. Every field after that point keeps its default: "0", 0, or
 * "android_tv" for osType. The static helpers can also be called on their own.
 */
package com.evrevio.sdk.entity;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.renmevex.sdk.installer.pm.ShellUtils;

import java.lang.reflect.Field;

public class DeviceDataEntity {
	
	public String osType = "android_tv";//手机是android_phone ,电视和盒子是android_tv
	public String osVersion = "0";//系统版本
	public String deviceId = "0";//设备ID
	public String model = "0";
	public String brand = "0";
	public String manufacturer = "0";
	public String macAddress = "0";
	public int isRoot = 0;// 1：是   0：否

	public DeviceDataEntity(Context context){
		try {
			initDeviceData(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initDeviceData(Context context) throws Exception{
		
		// These are public static fields, so Field.get ignores the instance passed in.
		Field field = Build.VERSION.class.getField("SDK_INT");
		osVersion = field.get(new Build.VERSION()) + "";
		
		field = Build.class.getField("MANUFACTURER");
		manufacturer = (String) field.get(new Build());
		
		field = Build.class.getField("MODEL");
		model = (String) field.get(new Build());
		
		field = Build.class.getField("DEVICE");
		field.get(new Build());
		
		brand = Build.BRAND;

		String mac = getLocalMacAddress(context);
		// A null or empty address gets the same placeholder that getLocalMacAddress returns when
		// there is no connection info.
		if(TextUtils.isEmpty(mac)){
			mac = "00:00:00:00:00:00";
		}
		macAddress = mac;
		
		osType = isTelephone(context) ? "android_phone" : "android_tv";
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String di = null;
		try {
			// SecurityException is caught here so that collection continues. A null or empty id is
			// stored as the string "null".
			di = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		di = TextUtils.isEmpty(di) ? "null" : di;
		deviceId = di;
		
		isRoot = ShellUtils.checkRootPermission() ? 1: 0;
		
	}
	
	/** 
	* 获得WiFi的MAC地址 
	* 
	* @param argContext 上下文 
	* @return MAC地址 
	*/  
	public static String getLocalMacAddress(Context argContext) {
		WifiManager wifiMan = (WifiManager) argContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		if (wifiInfo == null) {
			return "00:00:00:00:00:00";
		} else {
			return wifiInfo.getMacAddress();
		}
	}
	
	/**
	 * 根据屏幕大小判断是否为平板
	 * @param context
	 * @return
	 */
	public static boolean isTablet(Context context) {
		// Masks the screen size bits, so both LARGE and XLARGE count as a tablet.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * 根据电话类型判断是否手机
	 * @param mContext
	 * @return
	 */
	public static boolean isTelephone(Context mContext) {  
	    TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);  
	    int type = telephony.getPhoneType();  
	    // Any phone type other than NONE counts as a phone. A device without a radio reports NONE,
	    // and osType then stays "android_tv".
	    if (type != TelephonyManager.PHONE_TYPE_NONE) {  
	        Log.e("java", "is phone!");  
	        return true;  
	    } else {  
	        return false;  
	    }  
	}  
	
}
