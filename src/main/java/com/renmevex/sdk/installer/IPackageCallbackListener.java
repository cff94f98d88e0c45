package com.renmevex.sdk.installer;

/**
 * 安装与卸载apk文件的监听
 * 
 *
 */
public interface IPackageCallbackListener{
	
	public static final int INSTALL_ING = 0x0;
	public static final int INSTALL_SUCCESS = 0x1;
	/**
	 * 0xFFFFFFFF is -1 as an int. The ING value 0 and the SUCCESS value 1 are the same as the
	 * uninstall codes below.
	 */
	public static final int INSTALL_FAILURE = 0xFFFFFFFF;
	
	/**
	 * 该监听回调接口是 在通知栏显示安装提示，成功安装   
	 * @param packageName
	 */
	void onInstallSuccess(String packageName);
	
	/**
	 * 在通知栏显示安装提示——正在安装
	 * @param packageName
	 */
	void onInstalling(String packageName);
	
	/**
	 * 该回调接口是 在通知栏显示安装提示，安装出错
	 * @param installflag
	 * @param packageName
	 */
	void onInstallFailure(int installflag, String packageName);
	
	public static final int UNINSTALL_ING = 0x0;
	public static final int UNINSTALL_SUCCESS = 0x1;
	/**
	 * These match the install codes, so a flag value alone does not tell an install from an
	 * uninstall.
	 */
	public static final int UNINSTALL_FAILURE = 0xFFFFFFFF;
	
	/**
	 * 该监听回调接口是 在通知栏显示卸载提示，成功卸载   
	 * @param packageName
	 */
	void onUninstallSucces(String packageName);
	
	/**
	 * 在通知栏显示卸载提示——正在卸载
	 * @param packageName
	 */
	void onUninstalling(String packageName);
	
	/**
	 * 该回调接口是 在通知栏显示卸载提示，卸载出错
	 * @param uninstallflag
	 * @param packageName
	 */
	void onUninstallFailure(int uninstallflag, String packageName);
}
