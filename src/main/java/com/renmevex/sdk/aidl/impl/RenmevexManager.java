/*
 * Keeps one process-wide RenmevexServiceImpl behind a lazily created singleton that the game uses
 * to bind the remote service, register its callback listeners and send login, scene, message and
 * pay requests. The expected order of calls is getInstance, then the listener setters and
 * bindRenmevexService, then the requests. The scene value is a static field separate from the
 * instance: the game sets it, RenmevexCallbackImpl.getCurSceneValue reads it back, and clean()
 * does not reset it.
 */
package com.renmevex.sdk.aidl.impl;

import android.content.Context;
import android.util.Log;

import com.renmevex.sdk.aidl.BindServiceCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexCallbackControlListener;
import com.renmevex.sdk.aidl.IRenmevexCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexPhoneCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexPolymerizationPayCallbackListener;

/**
 * Process-wide singleton in front of RenmevexServiceImpl. After clean(), every method without a
 * null check throws NullPointerException until getInstance is called again.
 */
public class RenmevexManager {

    /**
     * Created once in the constructor and set to null by clean(); afterwards, the methods that
     * null-check it return false, null or -1, or do nothing, instead of throwing.
     */
    private RenmevexServiceImpl renmevexServiceImpl;
    private static RenmevexManager instance;
    /**
     * Because it is static, clean() leaves it unchanged; any int is stored, not only the SCENE_
     * values, and the initial 0 equals SCENE_NONE.
     */
    private static int sceneValue = 0;
    public static final int SCENE_NONE = 0;
    public static final int SCENE_GAME = 1;
    public static final int SCENE_MENU = 2;
    public static final int SCENE_PAY = 3;

    /**
     * The listener setters forward straight to the impl with no null check, so they have to be
     * called between getInstance and clean().
     */
    public void setIRenmevexCallbackListener(IRenmevexCallbackListener argIRenmevexCallbackListener) {
        renmevexServiceImpl.setIRenmevexCallbackListener(argIRenmevexCallbackListener);
    }

    public void setControlCallbackListener(IRenmevexCallbackControlListener listener){
        renmevexServiceImpl.setControlCallbackListener(listener);
    }

    public void setIRenmevexPhoneCallbackListener(IRenmevexPhoneCallbackListener argIRenmevexPhoneCallbackListener) {
        renmevexServiceImpl.setIRenmevexPhoneCallbackListener(argIRenmevexPhoneCallbackListener);
    }

    public void  setIRenmevexPolymerizationPayCallbackListener(IRenmevexPolymerizationPayCallbackListener argIRenmevexPolymerizationPayCallbackListener){
        renmevexServiceImpl.setIRenmevexPolymerizationPayCallbackListener(argIRenmevexPolymerizationPayCallbackListener);
    }

    private RenmevexManager(Context argContext) {
        Log.d("ddp", "---RenmevexManager构造器---" + (renmevexServiceImpl == null));
        if (renmevexServiceImpl == null) {
            // The impl is built with the Context passed to the first getInstance call.
            renmevexServiceImpl = new RenmevexServiceImpl(argContext);
        }

    }

    /**
     * 单例模式初始化
     *
     * @param argContext
     * @return
     */
    public static RenmevexManager getInstance(Context argContext) {
        // Only the first call's Context is used; later calls return the same instance and ignore
        // their argument until clean() clears it.
        if (instance == null) {
            instance = new RenmevexManager(argContext);
        }
        return instance;
    }

    /**
     * 清除引用
     */
    public void clean() {
        // Clearing the static instance makes the next getInstance build a new manager and impl; no
        // unbind or stop is issued here, because those are the separate unbindRenmevexService and
        // stopService calls.
        instance = null;
        renmevexServiceImpl = null;
    }

    public void gameExit(String data) {
        Log.d("ddp", "---gameExit---data =  " + data);
        // Because of the null check, a call made after clean() is skipped silently.
        if (renmevexServiceImpl != null) {
            renmevexServiceImpl.gameExit(data);
        }
    }

    //与服务进行绑定，回调类型为BindServiceCallbackListener。
    public void bindRenmevexService(BindServiceCallbackListener listener) {
        if (renmevexServiceImpl != null) {
            //避免重复绑定
            if (!hasRenmevexService()) {
                // When a service is already held, the new listener is neither stored nor called,
                // so a second bind request gets no bind-state callback; after clean() the listener
                // is never called either.
                renmevexServiceImpl.setBindServiceCallbackListener(listener);
                renmevexServiceImpl.bindRenmevexService();
            }
        }
    }

    /**
     * Declared to throw Exception, so anything the impl throws while unbinding reaches the caller.
     */
    public void unbindRenmevexService() throws Exception {
        if (renmevexServiceImpl != null) {
            renmevexServiceImpl.unbindRenmevexService();
        }
    }

    /**
     * stopService, hasRenmevexService, isConnected and the getters below have no null check. After
     * clean() they throw.
     */
    public void stopService() {
        renmevexServiceImpl.stopService();
    }

    public boolean hasRenmevexService() {
        return renmevexServiceImpl.hasRenmevexService();
    }

    public boolean isConnected() {
        return renmevexServiceImpl.isConnected();
    }

    //得到应用Key
    public String getKey() {
        return renmevexServiceImpl.getKey();
    }

    //获取渠道号
    public String getChannelId() {
        return renmevexServiceImpl.getChannelId();
    }

    //得到MacID
    public String getMacId() {
        return renmevexServiceImpl.getMacId();
    }

    //得到UserOpenId
    public String getUserOpenId() {
        return renmevexServiceImpl.getUserOpenId();
    }

    //下载
    private boolean download(String argUrl, String argPackageName) {
        return renmevexServiceImpl.download(argUrl, argPackageName);
    }

    //安装
    private boolean install(String argFilePath, String argPackageName) {
        return renmevexServiceImpl.install(argFilePath, argPackageName);
    }

    //卸载
    private boolean uninstall(String argPackageName) {
        return renmevexServiceImpl.uninstall(argPackageName);
    }

    //打开应用
    private boolean openApplication(String argPackageName) {
        return renmevexServiceImpl.openApplication(argPackageName);
    }

    //发送消息给手机
    public boolean sendMessageToPhone(String argMessage, int argPort) {
        return renmevexServiceImpl.sendMessageToPhone(argMessage, argPort);
    }

    public boolean sendPayMessageToPhone(String argMessage, int argPort) {
        return renmevexServiceImpl.sendPayMessageToPhone(argMessage, argPort);
    }

    public boolean sendMessageToPhone(String argMessage) {
        // Behaves like the two-argument form with argPort fixed at 5057.
        return renmevexServiceImpl.sendMessageToPhone(argMessage, 5057);
    }

    //使用此方法，游戏可以快速的通知服务端，切换到对应场景；服务端通过约定好的字段，处理服务端对应的逻辑；
    public boolean sendScenesValueToServer(String argPackageName, int argValue) {
        Log.d("ddp", "sendScenesValueToServer----argPackageName = " + argPackageName + " , argValue = " + argValue);
        // Only sends the value; the static sceneValue that getCurSceneValue reports changes only
        // through setSceneValue.
        return renmevexServiceImpl.sendScenesValueToServer(argPackageName, argValue);
    }

    //    游戏->服务端 应用主动发送事件到服务端;
    public boolean sendScenesEventToServer(String argPackageName, int argScenarioValue, int argEventValue) {
        return renmevexServiceImpl.sendScenesEventToServer(argPackageName, argScenarioValue, argEventValue);
    }

    public static void setSceneValue(int argValue) {
        // The remote side reads this back through RenmevexCallbackImpl.getCurSceneValue; nothing
        // here validates the value.
        sceneValue = argValue;
    }

    public static int getSceneValue() {
        return sceneValue;
    }

    /*初始化合包支付api
     * 结果回调到IRenmevexPolymerizationPayCallbackListener里的polymerizationPayInitCallBack（）方法
     * */
    public boolean PolymerizationPayInit(String argMessage) {
        // This method and the request methods below return false after clean(); otherwise they
        // return whatever the impl returns.
        if (renmevexServiceImpl != null) {
            Log.d("ddp", "sendInitmessageToServer----argMessage = " + argMessage);
            return renmevexServiceImpl.polymerizationPayInit(argMessage);
        }
        return false;
    }


    /*向服务端发送合包支付api
     * 结果回调到IRenmevexPolymerizationPayCallbackListener里的getPolymerizationPayMessage（）方法
     * */
    public boolean sendPolymerizationPayToServer(String argMessage) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.sendPolymerizationPayToServer(argMessage);
        }
        return false;
    }


    /*
     * 支付状态查询方法
     * */
    public boolean getPolymerizationPayOrderStatus(String argMessage) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.getPolymerizationPayOrderStatus(argMessage);
        }
        return false;
    }

    /*
     * 查询金币状态
     * */
    public boolean getGoldStatus(String argMessage) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.getGoldStatus(argMessage);
        }
        return false;
    }

    public boolean goldCompleteChange(String argMessage) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.goldCompleteChange(argMessage);
        }
        return false;
    }

    //通知服务器发送sdk初始化标志
    public boolean gameLogin(String argMessage) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.gameLogin(argMessage);
        }
        return false;
    }

    //通知服务器发送用户登录名和用户信息
    public String getUserMessage() {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.getUserMessage();
        }
        // Null also stands for a manager that has been cleaned up.
        return null;
    }

    public int gameIsCanPlay(String argPackageName) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.gameIsCanPlay(argPackageName);
        }
        // Returns -1 after clean(); if the impl also returns -1, a caller cannot tell the two
        // cases apart.
        return -1;
    }

    public boolean showTryPlayView(int view_Status) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.showTryPlayView(view_Status);
        }
        return false;
    }

    /*
     * 点击礼包按钮调用，返回礼包内容
     * */
    public boolean referGiftStatus(String argMessage) {
        if (renmevexServiceImpl != null) {
            return renmevexServiceImpl.referGiftStatus(argMessage);
        }
        return false;
    }

}
