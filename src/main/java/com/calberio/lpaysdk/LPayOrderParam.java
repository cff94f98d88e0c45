package com.calberio.lpaysdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单参数：getData() 返回 startPay 所需的订单 JSON
 */
public class LPayOrderParam {
	/**
	 * Strings start empty so getData() never writes a null for an unset field. count defaults to
	 * 0.
	 */
	private String appId = "";
	private String appKey = "";
	private String goodsId = "";
	private String price = "";
	private int count;
	private String orderId = "";

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setOrderId(String orderId) {
		// Sent under the key CPOrderId, not orderId.
		this.orderId = orderId;
	}

	public String getData() {
		JSONObject json = new JSONObject();
		try {
			// Setting a field to null drops its key from the JSON, because JSONObject.put with a
			// null value removes the mapping.
			json.put("appId", appId);
			json.put("appKey", appKey);
			json.put("goodsId", goodsId);
			json.put("price", price);
			json.put("count", count);
			json.put("CPOrderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
