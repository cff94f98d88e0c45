package com.renmevex.sdk.aidl;

import android.os.RemoteException;

/**
 * 由云游戏调用此接口返回消息,通知游戏
 */
public interface IRenmevexCallbackListener {

    /**
     * 得到云游戏返回的消息
     * @param argMessage 接收到的消息
     * @return
     * @throws RemoteException
     */
    public boolean getMessageFromService(String argMessage)throws RemoteException;
}
