/*
 * Starts a background service through an implicit intent with the action "com.renmevex.tv.aidl",
 * using whatever Context the caller passes in.
 */
package com.calberio.lpaysdk.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 开启辣椒后台helper
 *
 */
public class CalberioServerUtil {


    /***
     * 开启辣椒后台
     *@param context
     */
    public static void startCalberioServer(Context context) {

        Intent intent = new Intent("com.renmevex.tv.aidl");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startService(intent);
    }
}
