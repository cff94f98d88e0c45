/*
 * Callback that reports whether an attempt to bind the service succeeded or failed.
 */
package com.renmevex.sdk.aidl;

/**
 * 服务绑定的完成或失败会有一个回调
 * 所有想要使用bindService的地方必须实现此接口做回调
 * 回调参数表示是否绑定成功
 */
public interface BindServiceCallbackListener {


    public void bindStateCallback(boolean bindState);
}
