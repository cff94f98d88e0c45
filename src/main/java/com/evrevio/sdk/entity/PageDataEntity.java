/*
 * Record of one page visit, filled by LDataCenter on resume and pause. Repeat visits are merged by
 * adding to count and to stayTime, which is in seconds.
 */
package com.evrevio.sdk.entity;

public class PageDataEntity {
	
	public String startTime = "0";
	public String endTime = "0";
	public long startT;
	public long endT;
	public String pageName = "0";
	public String className = "0";
	public int count = 1;
	public int stayTime = 0;

}
