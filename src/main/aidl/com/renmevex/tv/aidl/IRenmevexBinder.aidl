package com.renmevex.tv.aidl;

import com.renmevex.tv.aidl.IRenmevexCallback;

/** What the game calls on the middleware's service. */
interface IRenmevexBinder {
    void registerCallback(IRenmevexCallback callback);
    boolean isConnected();
    String getKey();
    String getChanneclId();
    String getMacId();
    String getUserOpenId();
    void download(String argUrl, String argPackageName);
    void install(String argFilePath, String argPackageName);
    void uninstall(String argPackageName);
    void openApplication(String argPackageName);
    boolean gameSendMessageToPhone(String argMessage, int argType);
    boolean gameSendPayMessageToPhone(String argMessage, int argType);
    void sendScenesValueToServer(String channel, int scenesValue);
    void sendGameStartNoticeToServer(String data);
    boolean polymerizationPayInit(String argMessage);
    boolean sendPolymerizationPayToServer(String argMessage);
    boolean getPolymerizationPayOrderStatus(String argMessage);
    boolean getGoldStatus(String appId);
    boolean goldCompleteChange(String argMessage);
    boolean gameLogin(String argMessage);
    String getUserMessage();
    int gameIsCanPlay(String appId);
    boolean showTryPlayView(int type);
    boolean referGiftStatus(String giftId);
}
