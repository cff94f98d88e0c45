/*
 * Custom analytics event. Its id is fixed at construction, and params holds a caller-supplied JSON
 * string; the object is handed to LDataCenter.addEventData.
 */
package com.evrevio.sdk.entity;

public class EventDataEntity {
	
	private String eventId = "0";
	private String params = "0";
	
	public EventDataEntity(String eventId){
		this.eventId = eventId;
	}
	
	/**
	 * 设置参数的值(json格式)
	 * @param json  <br> {"key1":"value1","key2":"value2"}
	 */
	public void setParams(String json){
		params = json;
	}
	
	public String getParams(){
		return params;
	}
	
	public String getEventId(){
		return eventId;
	}
	
}
