package com.calberio.lpaysdk.callback;

/**
 * 周期性支付回调函数接口
 *
 */
public interface LPayCyclePayCallback {

    /** 周期性支付请求,为APP提供回调反馈
     * @param result 支付结果
     */
    public void cyclePayCallback(String result);
}
