package com.renmevex.sdk.aidl;

import android.os.RemoteException;

/**
 * Only the two pay message methods add a status code: 1 for a null server message, with an empty
 * string, and 0 otherwise.
 */
public interface IRenmevexPolymerizationPayCallbackListener {
    /**
     * get a message callback from server by polymerizationPayManager.
     *
     * @param statusCode  the code of status, value = [0,1].
     * @param argMessage the message from server, it is a json string if statusCode is 0.
     * @return true is success, otherwise is false.
     */
    boolean getPolymerizationPayMessage(int statusCode, String argMessage) throws RemoteException;

    /**
     * get a message callback from server by polymerizationPayManager which is produced by cyclePayOrder when a payment of a month is over.
     *
     * @param statusCode  the code of status, value = [0,1].
     * @param argMessage the message from server, it is a json string if statusCode is 0.
     * @return true is success, otherwise is false.
     */
    boolean getCyclePayMessage(int statusCode, String argMessage) throws RemoteException;
    /**
     * initStatus is passed through as the service sent it, with no status code added.
     */
    boolean polymerizationPayInitCallBack(String initStatus) throws RemoteException;
    boolean gameisMonthlyByUserCallback(int IsMonthlyByUser) throws RemoteException;
    boolean getGoldStatusCallback(int status, int gold) throws RemoteException;
    boolean setGoldStatusCallback(int status, String message) throws RemoteException;
    boolean tryPlayTimeout() throws RemoteException;
    /**
     * lastTime is passed through unchanged as the service's start time value.
     */
    boolean tryPlayStart(int lastTime) throws RemoteException;
    boolean queryOrderStatusCallback(int code, String json) throws RemoteException;
    boolean setGiftData(String giftStatus) throws RemoteException;
}
