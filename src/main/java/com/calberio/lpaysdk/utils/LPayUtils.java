/*
 * Static helpers that check the device before payment work: screen size, touch mode, phone radio,
 * language, network, whether one of three driver packages is installed, and whether a package has
 * a running service. They keep no state and query system services afresh from the Context they are
 * given. They also build time-stamped cycle order ids and launch the driver app, showing a toast
 * if that fails.
 */
package com.calberio.lpaysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LPayUtils {

    public static final String PKG_CALBERIO = "com.renmevex.tv";

    public static final String PKG_CALBERIO_KONKA = "com.renmevex.green";

    public static final String PKG_CALBERIO_HAIER2995 = "com.renmevex.tv.Haier2995";

    /**
     * Builds a throwaway TextView only to read the touch-mode state through it.
     */
    public static boolean isInTouchmode(Context context) {
        TextView tv = new TextView(context);
        return tv.isInTouchMode();
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout and treats large or xlarge screens as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTelephone(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // A phone type other than none means the device has a radio, so a TV or set-top box
        // returns false.
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Uses endsWith, so a language of "zh" gives true and "en" gives false. The test is run once
     * for the log and again for the return value.
     */
    public static boolean isZh(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        LogUtil.d("－－是否为中文环境－－" + language.endsWith("zh"));
        return language.endsWith("zh");
    }

    private static boolean isPackageExist(Context context, String pkg) {
        if (pkg == null || "".equals(pkg))
            return false;
        try {
            // The flag also finds packages that were uninstalled but kept their data; a missing
            // package throws and yields false.
            context.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The checks short-circuit in declaration order, so the result is true as soon as any one of
     * the three packages is found.
     */
    public static boolean isLPayExist(Context context) {
        if (isPackageExist(context, PKG_CALBERIO) || isPackageExist(context, PKG_CALBERIO_KONKA)
                || isPackageExist(context, PKG_CALBERIO_HAIER2995))
            return true;
        else
            return false;
    }

    /**
     * Only PKG_CALBERIO is launched. Any exception from fetching or starting its launch intent is
     * caught and shown as a long toast instead of being passed on.
     */
    public static void startService(Context context) {
        try {
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(PKG_CALBERIO);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "辣椒驱动未安装", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 周期性开通，生成当前订单号
     * @param app_num  appUser
     * @return app_num加上当前时间（yyyyMMddHHmm）
     */
    public static String createCycleOrderId(String app_num) {

        // Example: app_num "u42" gives "u42" followed by 12 digits for year, month, day, hour and
        // minute. Two calls in the same minute return the same id, and a null app_num becomes the
        // prefix "null".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        return app_num + formatter.format(new Date());
    }

    /**
     * 判断指定包名的服务是否开启
     *
     * @return 有该包名的运行中服务时为true
     */

    public static boolean isServiceStarted(Context mContext, String pkg) {
        LogUtil.d("--isServiceStarted  pkg--" + pkg);
        boolean isStarted = false;
        try {
            ActivityManager mActivityManager = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first 50 running services are checked, so a match beyond that cap reads as
            // not started.
            List<ActivityManager.RunningServiceInfo> mRunningService = mActivityManager
                    .getRunningServices(50);
            Iterator<ActivityManager.RunningServiceInfo> iterator = mRunningService.iterator();
            do {
                if (!iterator.hasNext())
                    break;
                ActivityManager.RunningServiceInfo amService = iterator.next();
                // A compareTo result of zero means an exact, case-sensitive package-name match. A
                // null pkg throws a NullPointerException here, which the SecurityException catch
                // does not handle.
                if (amService.service.getPackageName().compareTo(pkg) != 0)
                    continue;
                LogUtil.d("--isServiceStarted--"
                        + amService.service.getPackageName());
                isStarted = true;
                break;
            } while (true);
        } catch (SecurityException e) {
            e.printStackTrace();
            LogUtil.d("--isServiceStarted  SecurityException--");
        }
        LogUtil.d("--isServiceStarted  return--" + isStarted);
        return isStarted;
    }


    /**
     * 检测是否联网
     *
     * @param argContext
     * @return 当前网络可用且已连接时为true
     */
    public static boolean isNetworkAvailable(Context argContext) {
        boolean netStatus = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) argContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A null networkInfo means there is no active network. A network can also be available
            // but not connected, so all three checks are needed.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                netStatus = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return netStatus;
    }
}
