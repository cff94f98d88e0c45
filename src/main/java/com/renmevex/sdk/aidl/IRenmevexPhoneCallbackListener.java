package com.renmevex.sdk.aidl;

/**
 * 由云游戏调用此接口返回消息,通知游戏
 */
public interface IRenmevexPhoneCallbackListener {

    /**
     * 游戏由云游戏得到云游戏返回的消息
     *
     * @param argMessage 接收到的消息
     * @return
     */
    boolean getMessageFromPhone(String argMessage);
}
