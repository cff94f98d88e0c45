/*
 * Holds the integer status codes for download, install and uninstall results. The groups share
 * values: 1 is success and -1 is failure in each group, and 0 stands for DOWNLOAD, INSTALL_ING,
 * UNINSTALL and UNINSTALL_ING. A status therefore only has meaning together with its operation.
 */
package com.renmevex.sdk.aidl;

public class Constant {
    /**
     * download
     **/
    //下载中/等待
    public static final int DOWNLOAD = 0;
    //下载成功
    public final static int DOWNLOAD_SUCCESS = 1;
    //下载失败
    public final static int DOWNLOAD_FAILURE = -1;
    //下载取消
    public final static int DOWNLOAD_CANCEL = -4;

    /**
     * install
     **/
    //安装中/等待
    public static final int INSTALL = 2;
    //安装成功
    public final static int INSTALL_SUCCESS = 1;
    //安装失败
    public final static int INSTALL_FAILURE = -1;
    //正在安装
    public static final int INSTALL_ING = 0;

    /**
     * uninstall
     **/
    //卸载中/等待
    public static final int UNINSTALL = 0;
    //卸载成功
    public final static int UNINSTALL_SUCCESS = 1;
    //卸载失败
    public final static int UNINSTALL_FAILURE = -1;
    //正在卸载
    public static final int UNINSTALL_ING = 0;

}
