/*
 * User account event. The action string fixed at construction serves as its event id, and the
 * other public fields default to "0". The ACTION_ constants are action values, and the LOGIN_TYPE_
 * constants are values for logintype.
 */
package com.evrevio.sdk.entity;

public class UserDataEntity {
	
	public static final String ACTION_QUICK_LOGIN = "quick_login";
	public static final String ACTION_INPUT_LOGIN = "input_login";
	public static final String ACTION_SET_PASSWORD = "set_pwd";
	public static final String ACTION_REGISTER = "register";
	public static final String ACTION_GET_VERIFYCODE = "request_code";
	public static final String ACTION_REFSET_PASSWORD = "reset_pwd";
	
	public static final String LOGIN_TYPE_AUTHORITY = "authority";
	public static final String LOGIN_TYPE_WECHAT = "wechat_code";
	public static final String LOGIN_TYPE_CALBERIO = "calberio_code";
	public static final String LOGIN_TYPE_PHONE = "input_phone";
	public static final String LOGIN_TYPE_PUSH = "push_phone";
	
	private String action = "0";
	public String userID = "0";
	public String userName = "0";
	public String time = "0";
	public String logintype = "0"; //登录类型，取值见 LOGIN_TYPE_* 常量
	public String userChannel = "0";
	
	public UserDataEntity(String action){
		this.action = action;
	}
	
	/**
	 * The event id is the action passed to the constructor.
	 */
	public String getEventId(){
		return action;
	}
	
	

}
