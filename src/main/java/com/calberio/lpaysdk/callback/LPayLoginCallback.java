package com.calberio.lpaysdk.callback;

/**
 * Sdk登录接口回调
 *
 */
public interface LPayLoginCallback {

    /** 登录
     * @param resultCode 登录结果码
     * @param message 返回错误及成功信息
     *
     */
    public void loginCallback(int resultCode,String message);
}
