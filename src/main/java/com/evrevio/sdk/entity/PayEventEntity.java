/*
 * Payment event with an id fixed at construction and public string fields. getParams turns some of
 * those fields into a JSON string.
 */
package com.evrevio.sdk.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayEventEntity {
	
	public static final String PAY_ACTION_PRESENT = "present";
	public static final String PAY_ACTION_NORMAL = "normalPay";
	public static final String PAY_ACTION_CYCLE = "cyclePay";
	public static final String PAY_ACTION_QUERY = "query";
	
	private String eventId = "";
	public String time = "";
	public String goodsId = "";
	public String calberioGid = "";
	public String orderId = "";
	public String price = "";
	public String count = "";
	public String openId = "";
	public String userId = "";
	public String currency = "";
	public String callbackUrl = "";
	public String privateInfo = "";
	public int payResult = 3;
	
	public PayEventEntity(String eventId){
		this.eventId = eventId;
	}
	
	public String getEventId(){
		return eventId;
	}
	
	/**
	 * Only eight fields are written; currency, callbackUrl, privateInfo and payResult are left
	 * out. When every written field is empty the result is "{}".
	 */
	public String getParams(){
		JSONObject json = new JSONObject();
		try {
			addJson(json, "time", time);
			addJson(json, "goodsId", goodsId);
			addJson(json, "calberioGid", calberioGid);
			addJson(json, "price", price);
			addJson(json, "count", count);
			addJson(json, "orderId", orderId);
			addJson(json, "openId", openId);
			addJson(json, "userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Null or empty values are skipped, so the key is absent rather than set to "".
	 */
	private void addJson(JSONObject json ,String key ,String value) throws JSONException{
		if(!TextUtils.isEmpty(value)){
			json.put(key, value);
		}
	}
	
}
