/*
 * Decides whether a companion service package is already installed and, if not, asks a remote
 * endpoint for a download URL. getCalberioVersion checks for known packages and root access and
 * reads device fields into instance state. If a package is found, it schedules the service start
 * through mHandler. Otherwise a worker thread builds a JSON description of the device, encrypts it
 * with a time-based key from Secret, posts it via HttpHelper, then decrypts and parses the reply.
 * Results reach the caller through mHandler, and a call made while isThreadRunning is set returns
 * at once.
 */
package com.calberio.lajoinadapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renmevex.sdk.installer.pm.ShellUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class CalberioDriverUtil {
	public final static String TAG = "Calberio";
	public final static String PKG_CALBERIO = "com.renmevex.tv" ;
	public final static String PKG_CALBERIO_KONKA = "com.renmevex.green"; //如果存在则认为支持
	public final static String PKG_CALBERIO_HAIER2995 = "com.renmevex.tv.Haier2995"; //如果存在则认为支持
	public final static String PKG_SMALL_CALBERIO = "com.renmevex.tv.small" ;
	public final static String PKG_SPIDER = "com.gameloft.android.GAND.GloftSMIF";
	public final static String ACTION_CALBERIO_SERVICE = "com.renmevex.tv.aidl";

	/**
	 * The endpoint can be replaced through the calberio.driver.url system property; without it the
	 * built-in address is used.
	 */
	public final static String URL_POST = System.getProperty("calberio.driver.url", "http://203.0.113.10:8081/CalberioDownload.ashx");
	private Context mContext ;
	private boolean isThreadRunning = false ;
	boolean isRoot = false;
	boolean isSmallCalberioExist = false ;
	boolean isGreenCalberioExist = false;
	String manufacturer = null ;
	String model = null ;
	
	String APKUrl;
	String renmevexUrl ;
	String sensorUrl ;
	String renmevexPath ;
	String sensorPath ;
	String APKPath ;
	String device_num = null ;
	int version ;
	String hard ;
	String FINGERPRINT ;
	String brand ;
	/**
	 * root and specialType are sent in the request as 0 or 1.
	 */
	int root = 0;
	private String copy = "busybox cp ";
	int specialType = 0;
	/**
	 * Holds the raw reply and then the decrypted reply; it is written on the worker thread.
	 */
	String result = null ;
	
	String pkg_name = null ;
	String sessionId = null ;
	String channel = "calberio";
	
	/**
	 * Message codes for mHandler; the two URL codes are sent from the worker thread so that the
	 * listener runs on the handler's thread.
	 */
	public final static int MSG_CALBERIO_INSTALLED = 0x200 ;
	public final static int MSG_GET_URL_SUCCESS = 0x300 ;
	public final static int MSG_GET_URL_FAILED = 0x400 ;
	

	
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that constructs this object; APKUrl is read here after the worker has set it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALBERIO_INSTALLED:
				startCalberioService();
				break;
			case MSG_GET_URL_FAILED:
				if(mListener!=null){
					mListener.getDriverUrlFailed();
				}
				break;
			case MSG_GET_URL_SUCCESS:
				if(mListener!=null){
					mListener.getDriverUrlSuccess(APKUrl);
				}
				break;
			default:
				break;
			}
		};
	};
	

	public CalberioDriverUtil(Context context) {
		this.mContext  = context ;
		
	}
	/**
	 * The listener is stored before the running check, so a repeated call still replaces the
	 * listener that later results go to, even when it starts nothing new.
	 */
	public void getCalberioVersion(CalberioDriverListener listener){
		this.mListener = listener ;
		if(isThreadRunning) return ;
		isThreadRunning = true ;
		isRoot = ShellUtils.checkRootPermission();
		// Any one of these three package names counts as an installed service.
		boolean isExist = isPackageExist(PKG_CALBERIO)||isPackageExist(PKG_CALBERIO_KONKA)|| isPackageExist(PKG_CALBERIO_HAIER2995) ;
		isSmallCalberioExist = isPackageExist(PKG_SMALL_CALBERIO);
		isGreenCalberioExist = isExist;
		Log.d(TAG,"isRoot = "+isRoot+"是否存在： 青 "+isGreenCalberioExist+"， 小 "+isSmallCalberioExist) ;
        try{
        	pkg_name = mContext.getPackageName();
        	String channelStr = getProperties(mContext,"channel_key");
        	if(!TextUtils.isEmpty(channelStr)){
        		channel = channelStr ;
        	}
            // Build values are read by reflection. A failure anywhere in this block is caught
            // below and leaves the later fields at null or 0, and the request is still sent.
            Field field = android.os.Build.VERSION.class.getField("SDK_INT");
            version = (Integer) field.get(new android.os.Build.VERSION());
            
            Field manu_field = android.os.Build.class.getField("MANUFACTURER");
            manufacturer = (String) manu_field.get(new android.os.Build());
            
            Field model_field = android.os.Build.class.getField("MODEL");
            model = (String) model_field.get(new android.os.Build());
            
            Field devid_field = android.os.Build.class.getField("DEVICE");
            device = (String) devid_field.get(new android.os.Build());
            
            Field finger_field = android.os.Build.class.getField("FINGERPRINT");
            FINGERPRINT = (String) finger_field.get(new android.os.Build());
            
            // readCpuHardware strips the label and colon, and tabs are removed here while spaces
            // stay; for the line "Hardware\t: X" the result is " X".
            hard = readCpuHardware().replaceAll("\t", "");
            
            brand = android.os.Build.BRAND;
            specialType = isAliSystem()?1:0;
            boolean isRoot = ShellUtils.checkRootPermission();
            if(isRoot){
            	root = 1;
            }
        }catch (Exception e) {
			e.printStackTrace();
		}
        if(isExist){
        	// When a package is installed, the service start waits 5 s here and another 5 s inside
        	// startCalberioService, about 10 s in all.
        	mHandler.sendEmptyMessageDelayed(MSG_CALBERIO_INSTALLED, 5000); //延迟5秒
        }
        if(!isExist){
        	new Thread(){
        		@Override
        		public void run() {
        			// Every value, numeric ones included, is written as a JSON string;
        			// response_type 1 matches the type passed to buildParams.
        			String dataList = String.format(Locale.CHINA,
							"{\"response_type\":\"%s\",\"PKG_Name\":\"%s\",\"CHANNEL_Name\":\"%s\",\"SDK_Version\":\"%s\",\"CPU_Info\":\"%s\",\"TV_Manufacturer\":\"%s\",\"TV_Brand\":\"%s\",\"TV_Model\":\"%s\",\"TV_Finger\":\"%s\",\"TV_Device\":\"%s\",\"TV_SpecialType\":\"%s\",\"IsROOT\":\"%s\"}",
							1, pkg_name,channel,version,hard,manufacturer,brand,model,FINGERPRINT,device,specialType,root);

					Log.d(TAG, "--dataList--" + dataList);

					// One Date feeds both the key and the "time" parameter, so the two always
					// describe the same instant.
					Date date = new Date();

					String key = Secret.createKey(date);

					Map<String, String> paramMap = buildParams(1, dataList, key, date);

					try {
						result = HttpHelper.requestByHttpPost(mContext, URL_POST, paramMap);
						// The reply is decrypted with the same key; a network or decrypt exception
						// sets result to null, which leads to the failure message.
						result = Secret.DESDecrypt(result, key);
					} catch (Exception e) {
						e.printStackTrace();
						result = null;
					}
					if (result != null) {
						try {
								JSONObject json = new JSONObject(result);
								APKUrl = json.optString("APKUrl");
								sessionId = json.optString("SessionID");
								
								// json.get throws if APKPackage is absent; that is caught below,
								// but APKUrl and sessionId have already been set by then.
								Object apk = json.get("APKPackage");
								String APKPackage = apk.toString();
								sensorUrl = json.optString("SensorsLibURL");
								renmevexUrl = json.optString("RenmeVexLibURL");
								Log.d(TAG, sessionId+" / "+APKUrl+"  /  "+APKPackage );
								Log.d(TAG, "sensorUrl :   "+sensorUrl+" /  renmevexUrl :  "+renmevexUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Success depends only on APKUrl being non-empty; the running flag is cleared
					// on this thread only on the failure branch.
					if(!TextUtils.isEmpty(APKUrl)){
						mHandler.sendEmptyMessage(MSG_GET_URL_SUCCESS);
					}else{
						mHandler.sendEmptyMessage(MSG_GET_URL_FAILED);
						isThreadRunning = false ;

					}
        		}
        	}.start();
        }else {
        	isThreadRunning = false;
        }
	}
	
	/**
	 * Packs the request: the JSON is encrypted with the key, and "time" is epoch milliseconds. If
	 * encryption fails, Secret.DESEncrypt returns an empty string, which is sent as data.
	 */
	private Map<String, String> buildParams(int type, String dataList, String key, Date date) {
		if(null == date) date = new Date();

		Map<String, String> paramMap = new HashMap<>(3);

		String data = Secret.DESEncrypt(dataList, key);
		paramMap.put("response_type", String.valueOf(type));
		paramMap.put("data", data);
		paramMap.put("time", String.valueOf(date.getTime()));
		return paramMap;
	}
	
	/**
	 * 通过packagename判断应用是否存在
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean isPackageExist(String packageName) {
		// Null or empty names return false at once; otherwise presence depends on whether
		// PackageManager throws NameNotFoundException.
		if (null == packageName || "".equals(packageName))
			return false;
		try {
			mContext.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Posts the start 5 s later. The intent carries only an action and a flag, and a startService
	 * failure is only logged.
	 */
	private void startCalberioService(){
		try{
			mHandler.postDelayed(new Runnable(){
                public void run() {
                	
                	try{
                		Intent i = new Intent(ACTION_CALBERIO_SERVICE);
                		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                		mContext.startService(i);
                	}catch(Exception e){
                		e.printStackTrace();
                	}
                }
                    
            },5000);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Reads lines until the first one containing "Hardware" and returns it with every "Hardware"
	 * and ":" removed. It returns an empty string if no line matches, and throws IOException if
	 * the file cannot be opened.
	 */
	public static String readCpuHardware() throws IOException {
		File file = new File("proc/cpuinfo");
		FileReader in = new FileReader(file);
		LineNumberReader reader = new LineNumberReader(in);
		String s = reader.readLine();
		while (s != null) {
			
			if (s.contains("Hardware")) {
				String str = s.replaceAll("Hardware","");
				
				reader.close();
				in.close();
				return str.replaceAll(":","");
			} else {
				s = reader.readLine();
			}
		}
		reader.close();
		in.close();
		return "";
	}
	/**
	 * Reads one key from assets/config.properties. A missing file or key yields null, and
	 * getCalberioVersion then keeps the default channel.
	 */
	public String getProperties(Context c, String key) {
        String keyWord = null;
        Properties properties = new Properties();
        try {
            InputStream inputStream = c.getAssets().open("config.properties");
            properties.load(inputStream);
            inputStream.close();
            keyWord = properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyWord;
    }
	
	/**
	 * True when either of two system package names is present; the result is sent as
	 * TV_SpecialType 1.
	 */
	private boolean isAliSystem(){
		boolean issystem = isPackageExist("com.yunos.osupdate");
		boolean issetting = isPackageExist("com.yunos.outputsettings");
		if(issystem || issetting){
			return true;
		}
		return false;
	}
	/**
	 * Set on every getCalberioVersion call and read only on the handler's thread.
	 */
	private CalberioDriverListener mListener ;
	/**
	 * At most one method is called per request sent to the server; when a service package is
	 * already installed, neither is called.
	 */
	public interface CalberioDriverListener{
		/**
		 * 获取驱动下载地址成功
		 */
		public void getDriverUrlSuccess(String driverUrl);
		/**
		 * 获取驱动下载地址失败
		 */
		public void getDriverUrlFailed();
	}
	/**
	 * Holds the Build.DEVICE value read by getCalberioVersion.
	 */
	String device;
}
