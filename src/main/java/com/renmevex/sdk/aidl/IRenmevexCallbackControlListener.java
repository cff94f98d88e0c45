package com.renmevex.sdk.aidl;

/**
 * Only called when the phone message parsed into a package name, type and value, none of them -1
 * or empty.
 */
public interface IRenmevexCallbackControlListener {

    /**
     * 收到手游发送的游戏控制指令
     *
     * @param packageName 游戏包名
     * @param controlType 游戏指定的控制指令参数
     * @param cmdValue    游戏指定的控制指令数值
     */
    void onGameCmdReceived(String packageName, int controlType, int cmdValue);
}
