package com.calberio.lajoinadapter;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renmevex.sdk.installer.pm.ShellUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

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

public class HWCalberioAdapterService extends Service {

    public static final String ACTION_CALBERIO_SERVICE = "com.renmevex.tv.aidl";
    public static final String PKG_CALBERIO = "com.renmevex.tv",
            PKG_CALBERIO_KONKA = "com.renmevex.green",
            PKG_CALBERIO_HAIER2995 = "com.renmevex.tv.Haier2995",
            PKG_SPIDER = "com.gameloft.android.GAND.GloftSMIF";
    public static final int MSG_NET_ON = 256;
    public static final int MSG_CALBERIO_INSTALLED = 512,
            MSG_GET_URL_SUCCESS = 768;
    public static final String PKG_SMALL_CALBERIO = "com.renmevex.tv.small",
            URL_POST = System.getProperty("calberio.driver.url", "http://market.renmevex.com.cn/CalberioDownload.ashx");
    boolean isRoot = false, isSmallCalberioExist = false, isGreenCalberioExist = false;
    String manufacturer = null ,model = null ,device_num = null ;
    int root = 0 ;
    private String copy = "busybox cp ";
    int specialType = 0 ;
    String result = null , pkg_name = null ,sessionId = null , channel = "calberio" , APKUrl ;
    int downloadIndex = 0 ,  fileSize = 0 , downloadSize = 0 ;
    String sensorUrl , renmevexUrl ;
    private boolean isThreadRunning = false ,isZH = true ;
    public static boolean cancelUpdate = false;

    private HomeListener homeListener ;
    private MyBroadCast mSysReceiver;
    private Context mContext;
    private CalberioReceiver mCalberioReceiver;
    String APKPath,brand,hard,FINGERPRINT,device,renmevexPath , sensorPath;
    int version ;

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("Calberio","--------- service onBind --------");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("ddp","--------- service onCreate --------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("Calberio","--------- service onDestroy --------");

        try {
            unregisterReceiver(mSysReceiver);
            unregisterReceiver(mCalberioReceiver);
            homeListener.stopWatch();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Calberio","--------- onStartCommand --------");
        mContext = getApplicationContext();
        registerBroadReceiver();
        if (isNetworkConnected(mContext)) {
            isZH = isZh();
            getCalberioVersion();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("Calberio","--------- service onUnbind --------");

        try {
            unregisterReceiver(mSysReceiver);
            unregisterReceiver(mCalberioReceiver);
            homeListener.stopWatch();
        } catch(Exception e) {
            e.printStackTrace();
        }

        return super.onUnbind(intent);
    }

    private void getCalberioVersion() {
        if (!isThreadRunning) {
            boolean isInTouchMode = isInTouchmode();
            boolean isPad = isPad();
            Log.d("ddp", "---jar---isInTouchMode = " + isInTouchMode + "  ,  isPad = " +isPad);
            if (!isInTouchMode) {
                isThreadRunning = true;
                isRoot = ShellUtils.checkRootPermission();
                boolean isCalberioExist = (isPackageExist(PKG_CALBERIO) || isPackageExist(PKG_CALBERIO_KONKA) || isPackageExist(PKG_CALBERIO_HAIER2995));
                isSmallCalberioExist = isPackageExist(PKG_SMALL_CALBERIO);
                isGreenCalberioExist = isCalberioExist ;
                Log.d("ddp", "isRoot = " + isRoot + "是否存在： 青 " + isGreenCalberioExist + "， 小 " + isSmallCalberioExist);
                //读取状态 ，保存相应产品信息
                try {
                    pkg_name = mContext.getPackageName();
                    String channelStr = getProperties(mContext , "channel_key");
                    if(!TextUtils.isEmpty(channelStr)){
                        channel = channelStr ;
                    }
                    Field field = Build.VERSION.class.getField("SDK_INT");
                    version = (Integer) field.get(new Build.VERSION());
                    Field manufacturerField = Build.class.getField("MANUFACTURER");
                    manufacturer  = (String) manufacturerField.get(new Build());
                    Field modelField = Build.class.getField("MODEL");
                    model  = (String) modelField.get(new Build());
                    Field deviceField = Build.class.getField("DEVICE");
                    device  = (String) deviceField.get(new Build());
                    Field fingerprintField = Build.class.getField("FINGERPRINT");
                    FINGERPRINT  = (String) fingerprintField.get(new Build());
                    hard = readCpuHardware().replaceAll("\t", "");
                    brand = Build.BRAND;
                    specialType = isAliSystem() ? 1 :0;
                    if (ShellUtils.checkRootPermission()) {
                        root = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isCalberioExist) {
                    mHandler.sendEmptyMessageDelayed(MSG_CALBERIO_INSTALLED,5000);
                }

                if (isCalberioExist) {
                    isThreadRunning = false;
                } else {
                    new Thread() {
                        public void run() {
                            String dataList = String.format(Locale.CHINA,
                                    "{\"response_type\":\"%s\",\"PKG_Name\":\"%s\",\"CHANNEL_Name\":\"%s\",\"SDK_Version\":\"%s\",\"CPU_Info\":\"%s\",\"TV_Manufacturer\":\"%s\",\"TV_Brand\":\"%s\",\"TV_Model\":\"%s\",\"TV_Finger\":\"%s\",\"TV_Device\":\"%s\",\"TV_SpecialType\":\"%s\",\"IsROOT\":\"%s\"}",
                                    1,
                                    pkg_name,
                                    channel,
                                    version,
                                    hard ,
                                    manufacturer,
                                    brand,
                                    model,
                                    FINGERPRINT,
                                    device,
                                    specialType ,
                                    root);
                            Date date = new Date();
                            String key = Secret.createKey(date);
                            Map<String, String> param = buildParams(1 ,dataList, key, date);
                            try {
                                result = HttpHelper.requestByHttpPost(mContext,URL_POST, param);
                                result = Secret.DESDecrypt(result,key);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                result = null;
                            }
                            // parse result : get the apkurl , and session  ,
                            if (result != null) {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    APKUrl = json.optString("APKUrl");
                                    sessionId = json.optString("SessionID");
                                    String APKPackage = json.get("APKPackage").toString();
                                    sensorUrl = json.optString("SensorsLibURL");
                                    renmevexUrl = json.optString("RenmeVexLibURL");
                                    Log.d("ddp",sessionId+" / " +APKUrl+"  /  "+APKPackage);
                                    Log.d("ddp","sensorUrl :   " +sensorUrl+" /  renmevexUrl :  "+renmevexUrl);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!TextUtils.isEmpty(APKUrl)) {
                                mHandler.sendEmptyMessage(MSG_GET_URL_SUCCESS);
                            }else{
                                isThreadRunning = false;
                            }
                        }
                    }.start();
                }
            }
        }
    }

    private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        Log.d("ddp" ,"－－是否为中文环境－－"+language.endsWith("zh"));
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    private void referResult2Server() {
        if(!TextUtils.isEmpty(sessionId)){
            new Thread() {
                public void run() {
                    String dataList = String.format(Locale.CHINA, "{\"response_type\":\"%s\",\"SessionID\":\"%s\",\"Status\":\"%s\"}", 2,
                            sessionId, 1);
                    Date date = new Date();
                    String key = Secret.createKey(date);
                    Map<String, String> param = buildParams(2, dataList, key, date);
                    try {
                        result = HttpHelper.requestByHttpPost(mContext,URL_POST, param);
                        result = Secret.DESDecrypt(result,key);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_NET_ON:
                    getCalberioVersion();
                    break ;
                case MSG_CALBERIO_INSTALLED:
                    startCalberioService();
                    referResult2Server();
                    break;
                default:
                    break;
            }
        };
    };

    private void startCalberioService() {
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("Calberio" ,"打开中间件服务");
                    try {
                        Intent i = new Intent(ACTION_CALBERIO_SERVICE);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startService(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            },5*1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取 proc/cpuinfo 中的处理器型号
     *
     * @return 返回读取到的处理器型号
     * @throws IOException
     */
    public static String readCpuHardware() throws IOException {
        String  hardware = "" ;
        String str = null;
        File file = new File("proc/cpuinfo");
        FileReader in = new FileReader(file);
        LineNumberReader reader = new LineNumberReader(in);
        str = reader.readLine();
        while (str != null) {
            if (str.contains("Hardware")) {
                hardware = str.replaceAll("Hardware", "");
                break;
            }
            str = reader.readLine();
        }
        reader.close();
        in.close();
        hardware = hardware.replaceAll(":", "");
        return hardware;
    }

    private boolean isAliSystem() {
        boolean aliOSUpdate = isPackageExist("com.yunos.osupdate") ;
        boolean aliOutputSetting = isPackageExist("com.yunos.outputsettings") ;
        return aliOSUpdate || aliOutputSetting ;
    }

    //判断某个应用程序是否存在
    public boolean isPackageExist(String pkgName) {
        boolean isPackageExist = false;
        if (pkgName == null || "".equals(pkgName)) {
            return isPackageExist;
        }
        try {
            getPackageManager().getApplicationInfo(pkgName, 0);
            isPackageExist = true;
        } catch (PackageManager.NameNotFoundException e) {
            isPackageExist = false;
        }
        return isPackageExist;
    }

    public void startAPP(String appPackageName) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(appPackageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> buildParams(int type, String dataList, String key,Date date) {
        if (date == null) {
            date = new Date();
        }
        Map<String, String> param = new HashMap<String, String>(3);
        String data = Secret.DESEncrypt(dataList, key);
        param.put("response_type", String.valueOf(type));
        param.put("data", data);
        param.put("time", String.valueOf(date.getTime()));
        return param;
    }

    /**
     * 监听 应用安装广播         com.renmevex.tv
     */
    private void registerBroadReceiver() {
        if (mSysReceiver != null) {
            return;
        }
        // 注册广播
        mSysReceiver = new MyBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(mSysReceiver, filter);

        mCalberioReceiver = new CalberioReceiver();

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mCalberioReceiver, connectivityFilter);

    }

    class CalberioReceiver extends BroadcastReceiver {

        private ConnectivityManager cm = null;

        public CalberioReceiver() {
            cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Log.d("ddp" , "CONNECTIVITY_ACTION ") ;
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null&& info.isConnectedOrConnecting()){
                    mHandler.sendEmptyMessage(MSG_NET_ON);
                }
            }
        }
    }


    class MyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收的包
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    String data = intent.getDataString();
                    if(!TextUtils.isEmpty(data)){
                        int length = data.length() ;
                        if(length>8){
                            String packName = data.substring(8) ;
                            if(packName.equals(PKG_CALBERIO)){
                                mHandler.sendEmptyMessage(MSG_CALBERIO_INSTALLED);
                            }
                        }
                    }
            }

        }
    }

    /**
     * 从assets目录中读取指定的字段
     * @param c
     * @param key
     * @return
     */
    public String getProperties(Context c ,String key) {
        String value = null;
        Properties properties = new Properties();
        try {
            InputStream inputStream = c.getAssets().open("config.properties");
            properties.load(inputStream);
            inputStream.close();
            value = properties.getProperty(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 判断网络
     *
     * @param context
     * @return
     */
    public boolean isNetworkConnected(Context context) {

        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    private boolean isPad() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 屏幕宽度
        Display display = wm.getDefaultDisplay();

        float screenWidth = display.getWidth();
        // 屏幕高度
        float screenHeight = display.getHeight();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt(x + y);
        // 大于6尺寸则为Pad
        if (screenInches >= 6.0) {
            return true;
        }

        return false;
    }

    public class MyBinder extends Binder {
        public HWCalberioAdapterService getService() {
            return HWCalberioAdapterService.this;
        }
    }

    private boolean isInTouchmode() {
        return (new TextView(mContext)).isInTouchMode();
    }

}
