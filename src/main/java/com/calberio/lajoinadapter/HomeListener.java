package com.calberio.lajoinadapter;

/**
 * Home 键监听；适配服务退出时停止监听
 */
public class HomeListener {

	/**
	 * Does nothing, so callers may invoke it any number of times.
	 */
	public void stopWatch() {
	}
}
