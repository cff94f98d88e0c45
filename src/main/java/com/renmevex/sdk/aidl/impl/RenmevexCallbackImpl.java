/*
 * Receives calls from the remote side through the IRenmevexCallback binder stub and passes each
 * one to one of four listeners that the game registers through the setters. If the matching
 * listener is still null, the call does nothing. Phone messages go to the phone listener and are
 * also parsed as JSON for game control commands, which reach the control listener. Server messages
 * go to the service listener, and the pay-related callbacks go to the polymerization pay listener.
 * The scene value is not stored here; it is read from RenmevexManager's static field.
 */
package com.renmevex.sdk.aidl.impl;

import android.os.RemoteException;
import android.util.Log;

import com.renmevex.sdk.aidl.IRenmevexCallbackControlListener;
import com.renmevex.sdk.aidl.IRenmevexCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexPhoneCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexPolymerizationPayCallbackListener;
import com.renmevex.tv.aidl.IRenmevexCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于游戏回调至云游戏
 */
class RenmevexCallbackImpl extends IRenmevexCallback.Stub {

    private static final String TAG = "RenmevexGameControlManager";

    /**
     * Stays null until setControlCallbackListener is called; while it is null,
     * phoneSendMessageToGame logs control commands, drops them and returns false.
     */
    private IRenmevexCallbackControlListener controlListener = null;
    private IRenmevexCallbackListener renmevexCallbackListener;
    private IRenmevexPhoneCallbackListener renmevexPhoneCallbackListener;
    /**
     * One listener receives every pay-related callback below that forwards anything, so replacing
     * it redirects them all and setting it to null silences them.
     */
    private IRenmevexPolymerizationPayCallbackListener renmevexPolymerizationPayCallbackListener;

    public RenmevexCallbackImpl() {
    }

    /**
     * 注册游戏控制指令回调监听
     *
     * @param listener
     */
    public void setControlCallbackListener(IRenmevexCallbackControlListener listener) {

        controlListener = listener;
    }

    public void setIRenmevexCallbackListener(IRenmevexCallbackListener argIRenmevexCallbackListener) {
        renmevexCallbackListener = argIRenmevexCallbackListener;
    }

    public void setIRenmevexPhoneCallbackListener(IRenmevexPhoneCallbackListener argIRenmevexPhoneCallbackListener) {
        renmevexPhoneCallbackListener = argIRenmevexPhoneCallbackListener;
    }

    public void setIRenmevexPolymerizationPayCallbackListener(IRenmevexPolymerizationPayCallbackListener argIRenmevexPolymerizationPayCallbackListener) {
        renmevexPolymerizationPayCallbackListener = argIRenmevexPolymerizationPayCallbackListener;
    }

    @Override
    public void downloadCallback(String argPackageName, int argStatus, String argMessage) throws RemoteException {

    }

    @Override
    public void installCallback(String argPackageName, int argStatus, String argMessage) throws RemoteException {

    }

    @Override
    public void uninstallCallback(String argPackageName, int argStatus, String argMessage) throws RemoteException {

    }

    @Override
    public boolean phoneSendMessageToGame(String argMessage) throws RemoteException {
        // Becomes true only when a complete control command reaches controlListener; forwarding to
        // the phone listener alone leaves it false.
        boolean controlLocalMessage = false;
        String gamePkgName = "";
        int controlType = -1;
        int cmdValue = -1;

        //客户端单发的消息，回调到gamecastPhoneCallbackListener
        if (renmevexPhoneCallbackListener != null) {
            // When the phone listener is set, it gets every message raw first, whether or not the
            // message later parses as a control command, and its boolean result is ignored.
            renmevexPhoneCallbackListener.getMessageFromPhone(argMessage);
        }
        Log.e(TAG, "phoneSendMessageToGame argMessage = " + argMessage);
        try {
            // Expected shape: {"gameControl":true,"controlContent":"[\"game.pkg\",3,7]"}.
            // controlContent is read as a string and parsed again as a JSON array, so this input
            // yields the call onGameCmdReceived("game.pkg",3,7) and a return value of true.
            JSONObject jsonObject = new JSONObject(argMessage);
            // 由手机端发过来的消息包含gameControl字段标记为true，表示为游戏控制信息

            if (jsonObject.getBoolean("gameControl")) {
                //游戏指定的控制信息参数识别
                JSONArray jsonArray = new JSONArray(jsonObject.getString("controlContent"));
                gamePkgName = jsonArray.getString(0);//游戏包名
                controlType = jsonArray.getInt(1);
                cmdValue = jsonArray.getInt(2);
            } else {
                Log.e(TAG, "not include -- gameControl --,  it's not game control cmd...");
            }
        } catch (Exception e) {
            // This is reached for non-JSON text, for a missing gameControl key (getBoolean
            // throws), and for a short or mistyped array. The variables keep their defaults, or
            // whatever was set before the failing read, so an incomplete command fails the check
            // below.
            Log.e(TAG, "the cmd from server is not jsonObject...");
        }

        if (controlListener != null) {
            // An empty package name counts as missing. A real type or value of -1 cannot be told
            // apart from a missing one and is dropped.
            if (!"".equals(gamePkgName) && controlType != -1 && cmdValue != -1) {
                // 回调给游戏处理该游戏指定的控制指令
                Log.e(TAG, "control cmd from phone: packageName = " + gamePkgName + ", controlType = " + controlType + ", cmdValue = " + cmdValue);
                controlLocalMessage = true;
                controlListener.onGameCmdReceived(gamePkgName, controlType, cmdValue);
            } else {
                Log.e(TAG, "the cmd from server is not game control cmd...");
            }
        } else {
            Log.e(TAG, "game didn't regist control cmd listener...");
        }

        return controlLocalMessage;
    }

    @Override
    public boolean sendMessageToGame(String argMessage) throws RemoteException {
        // True means a service listener was registered and called; the listener's own return value
        // is discarded.
        boolean comeMessage = false;
        if (renmevexCallbackListener != null) {
            renmevexCallbackListener.getMessageFromService(argMessage);
            comeMessage = true;
        } else {
            comeMessage = false;
        }
        return comeMessage;
    }

    @Override
    public boolean phoneSendPayMessageToGame(String argMessage) throws RemoteException {
        // Pay messages take the same getMessageFromPhone path as plain phone messages, but without
        // control parsing, so the listener sees nothing that tells the two kinds apart.
        boolean comeMessage = false;
        if (renmevexPhoneCallbackListener != null) {
            renmevexPhoneCallbackListener.getMessageFromPhone(argMessage);
            comeMessage = true;
        } else {
            comeMessage = false;
        }
        return comeMessage;
    }

    @Override
    public int getCurSceneValue() throws RemoteException {
        // Called by the remote side to read the scene last set through
        // RenmevexManager.setSceneValue. This is process-wide static state.
        return RenmevexManager.getSceneValue();
    }

    @Override
    public void serverSendPolymerizationPayToGame(String argMessage) throws RemoteException {
        if (renmevexPolymerizationPayCallbackListener != null) {
            // A null message maps to status 1 with an empty string, and any other message maps to
            // status 0 with its text, matching the listener's documented [0,1] codes; for example,
            // null gives getPolymerizationPayMessage(1, "").
            if (argMessage == null) {
                renmevexPolymerizationPayCallbackListener.getPolymerizationPayMessage(1, "");
            } else {
                renmevexPolymerizationPayCallbackListener.getPolymerizationPayMessage(0, argMessage);
            }
        }
    }

    @Override
    public void serverSendCyclePayMessageToGame(String argMessage) throws RemoteException {
        // Unlike the one-off pay path, a null message is not mapped to status 1; it is forwarded
        // as it is, with status 0.
        if (renmevexPolymerizationPayCallbackListener != null) {
            //正常情况合包支付Status是0
            renmevexPolymerizationPayCallbackListener.getCyclePayMessage(0, argMessage);

        }
    }

    @Override
    public void polymerizationPayInitCallBack(String initCode) throws RemoteException {
        // This method and the forwarding callbacks below pass their arguments through unchanged,
        // and the listener's boolean result is dropped because these binder methods return void.
        if (renmevexPolymerizationPayCallbackListener != null)
            renmevexPolymerizationPayCallbackListener.polymerizationPayInitCallBack(initCode);
    }

    @Override
    public void gameisMonthlyByUserCallback(int IsMonthlyByUser) throws RemoteException {
        if (renmevexPolymerizationPayCallbackListener != null)
            renmevexPolymerizationPayCallbackListener.gameisMonthlyByUserCallback(IsMonthlyByUser);
    }

    @Override
    public void getGoldStatusCallback(int status, int gold) throws RemoteException {
        if (renmevexPolymerizationPayCallbackListener != null)
            renmevexPolymerizationPayCallbackListener.getGoldStatusCallback(status, gold);
    }

    @Override
    public void setGoldStatusCallback(int status, String message) throws RemoteException {

    }

    @Override
    public void tryPlayTimeout() throws RemoteException {
        if (renmevexPolymerizationPayCallbackListener != null)
            renmevexPolymerizationPayCallbackListener.tryPlayTimeout();
    }

    @Override
    public void tryPlayStart(int startGameTime) throws RemoteException {
        if (renmevexPolymerizationPayCallbackListener != null)
            renmevexPolymerizationPayCallbackListener.tryPlayStart(startGameTime);
    }

    @Override
    public void queryOrderStatusCallback(int code, String msg) throws RemoteException {
        if (renmevexPolymerizationPayCallbackListener != null)
            renmevexPolymerizationPayCallbackListener.queryOrderStatusCallback(code, msg);
    }

    @Override
    public void setGiftData(String giftStatus) throws RemoteException {
        if (renmevexPolymerizationPayCallbackListener != null)
            renmevexPolymerizationPayCallbackListener.setGiftData(giftStatus);
    }
}
