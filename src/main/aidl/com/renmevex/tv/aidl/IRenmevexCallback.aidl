package com.renmevex.tv.aidl;

/** What the middleware calls back on the game. */
interface IRenmevexCallback {
    void downloadCallback(String argPackageName, int argStatus, String argMessage);
    void installCallback(String argPackageName, int argStatus, String argMessage);
    void uninstallCallback(String argPackageName, int argStatus, String argMessage);
    boolean phoneSendMessageToGame(String argMessage);
    boolean sendMessageToGame(String argMessage);
    boolean phoneSendPayMessageToGame(String argMessage);
    int getCurSceneValue();
    void serverSendPolymerizationPayToGame(String argMessage);
    void serverSendCyclePayMessageToGame(String argMessage);
    void polymerizationPayInitCallBack(String InitCode);
    void gameisMonthlyByUserCallback(int IsMonthlyByUser);
    void getGoldStatusCallback(int status, int gold);
    void setGoldStatusCallback(int status, String message);
    void tryPlayTimeout();
    void tryPlayStart(int startGameTime);
    void queryOrderStatusCallback(int code, String msg);
    void setGiftData(String giftStatus);
}
