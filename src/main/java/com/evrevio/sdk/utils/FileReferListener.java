/*
 * Declares the callback that gets the server's reply after a stored data file is uploaded.
 */
package com.evrevio.sdk.utils;

public interface FileReferListener {
	
	/**上传文件到服务器中后的回调*/
	public void onResult(String value);
}
