/*
 * Snapshot of the host app's identity: package, version name and code, label, a system-app flag
 * and the UUID held by LDataCenter. The constructor fills it through PackageManager. If the
 * package lookup fails, fields already set keep their values and the rest stay "0".
 */
package com.evrevio.sdk.entity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrevio.sdk.LDataCenter;

public class AppDataEntity {
	
	public String appID = "0";
	public String appName = "0";
	public String versionCode = "0";
	public String versionName = "0";
	public String appPkg = "0";
	public String configChannelID = "0";
	public String channelID = "0";
	public String uuid = "0";
	public int isSysApp = 0;// 1：是系统应用  0：非系统应用
	
	public AppDataEntity(Context context){
		initAppData(context);
	}
	
	private void initAppData(Context context){
		PackageInfo pInfo ;
		ApplicationInfo aInfo;
		try {
			// Reads the static value, which is "" until an LDataCenter instance has been created.
			uuid = LDataCenter.uuid;
			
			appPkg=context.getPackageName();//获取包名
			PackageManager mPackageManager =  context.getPackageManager();
			pInfo=mPackageManager.getPackageInfo(appPkg, 0);
			aInfo=mPackageManager.getApplicationInfo(appPkg, 0);
			
			versionName = pInfo.versionName;//版本名称
			versionCode = pInfo.versionCode + "";//版本号
			
			appName  = (String) mPackageManager.getApplicationLabel(aInfo);
			// Set to 1 when either the system flag or the updated-system-app flag is present.
			isSysApp = isSystemApp(pInfo) || isSystemUpdateApp(pInfo) ? 1 : 0;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSystemApp(PackageInfo pInfo) {    
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}    
    
	public boolean isSystemUpdateApp(PackageInfo pInfo) {    
		return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}    
	

}
