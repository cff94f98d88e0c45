/*
 * String holder for the app's background and foreground run totals and this launch's start time.
 * Every field defaults to "0".
 */
package com.evrevio.sdk.entity;

public class RunDataEntity {
	
	public String backgroundTimeCount = "0";  //应用后台运行总时长
	public String foregroundTimeCount = "0";  //应用前台运行总时长
	public String localStartTime = "0";   //本次打开应用的时间
	public String sign = "0";

}
