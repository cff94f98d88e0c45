/*
 * Maps the integer message codes 1 through 12 to Chinese or English text for initialization,
 * device, driver, network, purchase, missing-order, rate-limit and exit prompts. The language
 * comes from the static isZh flag at the moment of each call.
 */
package com.calberio.lpaysdk.utils;

public class StringUtils {

    /**
     * Defaults to true, so Chinese is returned until a caller sets it to false. It is static and
     * unsynchronized, so one assignment changes the language for every later call.
     */
    public static boolean isZh = true;

    /**
     * Codes 5, 6, 11 and 12 mean the same as in StringUtil, but 9 and 10 mean different texts
     * there, so each code must go to its own class.
     */
    public static final int STR_INIT_SUCCESS = 1;
    public static final int STR_INIT_FAILED = 2;
    public static final int STR_INIT_WAITING = 3;
    public static final int STR_TELEPHONE = 4;
    public static final int STR_NO_SERVER = 5;
    public static final int STR_NET_ERROR = 6;
    public static final int STR_CYCLE_GAME = 7;    
    public static final int STR_ONRESUME = 8;
    public static final int STR_WAIT = 9;
    public static final int STR_EXIT = 10;
    public static final int STR_OK = 11;
    public static final int STR_CANCEL = 12;
    
    
    /**
     * Each case chooses between its two literals when it is called, so changing isZh between calls
     * changes the output. For example, getString(10) returns the Chinese exit question by default
     * and "Exit the game?" once isZh is false.
     */
    public static String getString(int code) {
        String str = "";
        // There is no default branch, so a code outside 1–12, such as 0, returns the empty string
        // and never null.
        switch (code) {
            case STR_INIT_SUCCESS:
                if (isZh) {
                    str = "初始化成功!";
                } else {
                    str = "Initialize  succeed!";
                }
                break;

            case STR_INIT_FAILED:
                if (isZh) {
                    str = "初始化失败!";
                } else {
                    str = "Initialize failed!";
                }
                break;

            case STR_INIT_WAITING:
                if (isZh) {
                    str = "请等待初始化完成";
                } else {
                    str = "Please wait for initialization";
                }
                break;

            case STR_TELEPHONE:
                if (isZh) {
                    str = "当前为手机设备，暂不支持使用!";
                } else {
                    str = "Mobile phone is not supported!";
                }
                break;

            case STR_NO_SERVER:
                if (isZh) {
                    str = "辣椒驱动不存在，请先安装";
                } else {
                    str = "Renmevex driver is not on your TV, please install";
                }
                break;
                
            case STR_NET_ERROR:
                if (isZh) {
                    str = "网络异常，请先检查您的网络设置!";
                } else {
                    str = "Network error, check your network settings!";
                }
                break;
                
            case STR_CYCLE_GAME:
                if (isZh) {
                    str = "抱歉，此游戏不支持内购点支付!";
                } else {
                    str = "App purchase is not allowed!";
                }       
                break;
                
            case STR_ONRESUME:
                if (isZh) {
                    str = "正在查询漏单信息";
                } else {
                    str = "earching for imformation of missing order";
                }       
                break;
                
            case STR_WAIT:
                if (isZh) {
                    str = "操作过于频繁，请稍后再试";
                } else {
                    str = "Operation is too frequent, please try again later";
                }       
                break;
                
            case STR_EXIT:
                if (isZh) {
                    str = "确认要退出游戏吗？";
                } else {
                    str = "Exit the game?";
                }       
                break;
                
            case STR_OK:
                if (isZh) {
                    str = "确认";
                } else {
                    str = "OK";
                }            
                break;
                
            case STR_CANCEL:
                if (isZh) {
                    str = "取消";
                } else {
                    str = "Cancel";
                }              
                break;
        }

        return str;
    }
}
