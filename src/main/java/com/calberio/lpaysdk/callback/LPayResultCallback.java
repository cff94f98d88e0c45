package com.calberio.lpaysdk.callback;

/**
 * 支付结果统一回调接口
 *
 */
public interface LPayResultCallback {

    /** 回调函数
     * @param resultCode 处理结果码
     * @param message 结果信息
     *
     */
    public void orderResultCallback(int resultCode,String message);
}
