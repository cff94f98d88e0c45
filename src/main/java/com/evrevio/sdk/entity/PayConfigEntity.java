/*
 * String holder for payment configuration, passed unchanged to LDataCenter.addPayConfigData. Every
 * field defaults to empty.
 */
package com.evrevio.sdk.entity;

public class PayConfigEntity {
	
	public String appId = "";
	public String gameType = "";
	public String tryPlayTime = "";    // 试玩时长
	public String sdkType = "";
	public String payChannel = "";
	public String kidChannel = "";
	public String currency = "";	  // 适用币种  

}
