package com.calberio.lajoinadapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calberio.lpaysdk.utils.LogUtil;

public class CalberioAdapter {
    //相应的install方式
    public static void init(Context context, int installType, String brand) {
        Intent intent = new Intent(context, HWCalberioAdapterService.class);
        intent.putExtra("installType", installType);
        intent.putExtra("brand", brand);
        context.startService(intent);

    }
    //相应的install方式
    public static void init(Context context, int installType) {
        Intent intent = new Intent(context, HWCalberioAdapterService.class);
        intent.putExtra("installType",installType);
        context.startService(intent);
    }

    //默认3方式安装的
    public static void init(Context context) {
        Intent intent = new Intent(context, HWCalberioAdapterService.class);
        intent.putExtra("installType", 3);
        context.startService(intent);
    }

    public static void release(Context context) {
        Intent intent = new Intent(context, HWCalberioAdapterService.class);
        HWCalberioAdapterService.cancelUpdate=true;
        if(intent!=null)
        {
            LogUtil.d("CalberioAdapter","release---->stopService");
            context.stopService(intent);
        }
    }

    public static ServiceConnection connection = new ServiceConnection(){
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            LogUtil.d("CalberioAdapter","Activity ->" + "Connected the Service");
        }

        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("CalberioAdapter","Activity ->" + "Disconnected the Service");
        }
    };


}
