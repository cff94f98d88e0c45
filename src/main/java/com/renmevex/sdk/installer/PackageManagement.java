/*
 * Wraps several ways to install and uninstall APKs and reports every step to one shared
 * IPackageCallbackListener. The silent methods hand the job to an installer class picked by SDK
 * version, and results come back as Messages on packageHandler. The CMD methods run PackageUtils
 * on a single-thread pool. installApplication and uninstallApplication open system screens, and
 * their outcome is learned only through PackageChangeReceiver once it is registered. Callbacks
 * therefore arrive on different threads: the pool thread, the handler's thread or the receiver's
 * thread.
 */
package com.renmevex.sdk.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.renmevex.sdk.installer.pm.PackageUtils;
import com.renmevex.sdk.installer.pm.ShellUtils;
import com.zalrelio.packageinstaller.ZalrelioPackageInstaller;
import com.zalrelio.packageinstaller.ZalrelioPackageInstaller_4_0;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装或者卸载apk文件的封装类
 * 
 *
 */
public class PackageManagement {
	private PackageChangeReceiver packageChangeReceiver;// 动态实例化一个广播类
	private static PackageManagement instance;
	/**
	 * Static and replaced on every getInstance call, so all paths report to whichever listener was
	 * passed last; getInstance must run before any other method, because each call site uses this
	 * field directly.
	 */
	private static IPackageCallbackListener callbackListener;
	/**
	 * One thread, so CMD jobs run one at a time in submit order; a slow install delays an
	 * uninstall submitted after it.
	 */
	private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
	
	
	private PackageManagement(){
		
	}
	
	/**
	 * The listener is replaced even when the instance already exists.
	 */
	public static PackageManagement getInstance(IPackageCallbackListener argCallbackListener){
		
		callbackListener = argCallbackListener;
		if(instance == null){
			 instance = new PackageManagement();
		}
		return instance;
	}
	
	/**
	 * 自定义一个类 接收安装广播
	 * 
	 */
	class PackageChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {// 接收安装广播
				// The data string has the form "package:com.example.app"; splitting on ':' gives
				// ["package", "com.example.app"], and index 1 is the name. The receiver fires for
				// every package change on the device, not only those started here.
				String packageName = intent.getDataString().split("\\:")[1];
				callbackListener.onInstallSuccess(packageName);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {// 接收卸载广播
				String packageName = intent.getDataString().split("\\:")[1];
				callbackListener.onUninstallSucces(packageName);
			}
		}
	}
	
	/**
	 * description:判断PM命令是否可用
	 * 
	 * @return
	 */
	public boolean pmIsAvailable() {
		// Runs "pm" without root; the command counts as available unless its output contains "not
		// found".
		ShellUtils.CommandResult commandResult = ShellUtils.execCommand("pm", false);
		return commandResult != null && !commandResult.successMsg.contains("not found");
	}
	
	/**
	 * 
	 * 通过系统PM模块进行安装<br>
	 * 静默安装
	 * 
	 * @param argFilePath
	 *            文件路径
	 * @param argPackageName
	 *            包名
	 */
	public void installSilent(Context argContext, String argFilePath, String argPackageName) {

		callbackListener.onInstalling(argPackageName);
		// API 17 and above uses ZalrelioPackageInstaller, and lower levels use the _4_0 variant;
		// the call returns before the install ends, and the result arrives later via
		// packageHandler.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			ZalrelioPackageInstaller installer = new ZalrelioPackageInstaller(packageHandler);
			installer.install(Uri.parse(argFilePath), null);
		}else{
			ZalrelioPackageInstaller_4_0 installer = new ZalrelioPackageInstaller_4_0(packageHandler);
			installer.install(Uri.parse(argFilePath), null);
		}
	}

	/**
	 * 通过系统PM模块进行卸载<br>
	 * 静默卸载
	 * 
	 * @param argPackageName
	 *            待卸载的APK包名
	 */
	public void uninstallSilent(Context argContext, String argPackageName) {
		callbackListener.onUninstalling(argPackageName);
		// This test is strictly greater, so on API 17 itself uninstall goes through the _4_0
		// variant, while installSilent uses the newer class there.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
			ZalrelioPackageInstaller installer = new ZalrelioPackageInstaller(packageHandler);
			installer.unInstall(argPackageName);
		}else{
			ZalrelioPackageInstaller_4_0 installer = new ZalrelioPackageInstaller_4_0(packageHandler);
			installer.unInstall(argPackageName);
		}
	}
	
	/**
	 * 命令行安装
	 * 
	 * @param argFilePath
	 *            将要被安装的文件完整路径
	 */
	public void installSilentByCMD(final Context argContext, final String argFilePath, final String argPackageName) {
		
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				callbackListener.onInstalling(argPackageName);
				// Runs on the pool thread, so onInstalling and the result callback fire there and
				// not on the caller's thread.
				int result = PackageUtils.installSilent(argContext, argFilePath);
				// Any result other than SUCCESS is passed on as the failure flag, with an empty
				// package name.
				if(result == PackageUtils.SUCCESS){
					callbackListener.onInstallSuccess(argPackageName);
				}else{
					callbackListener.onInstallFailure(result,"");
				}
			}
		});
	}

	/**
	 * 卸载APK
	 * 
	 * @param argPackageName
	 */
	public void uninstallSilentByCMD(final Context argContext, final String argPackageName) {
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				callbackListener.onUninstalling(argPackageName);
				int result = PackageUtils.uninstallSilent(argContext, argPackageName,false);
				if(result == PackageUtils.SUCCESS){
					callbackListener.onUninstallSucces(argPackageName);
				}else{
					// As with installs, the failure code is forwarded with an empty package name.
					callbackListener.onUninstallFailure(result,"");
				}
			}
		});
	}
	
	// 1001: 安装完成, 1002: 卸载完成; arg1 == 1 表示成功
	private Handler packageHandler = new Handler(){
		// The field initializer runs when getInstance first builds the object, so this no-argument
		// Handler binds to that thread's Looper, and that thread must have one.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case ZalrelioPackageInstaller.INSTALL_MESSAGE:
				// On success msg.obj carries the package name; on failure msg.arg2 becomes the
				// flag. Messages with any other what are ignored.
				if(msg.arg1 == ZalrelioPackageInstaller.INSTALL_SUCCEEDED){
					callbackListener.onInstallSuccess((String)msg.obj);
				}else{
					callbackListener.onInstallFailure(msg.arg2,"");
				}
				break;
			case ZalrelioPackageInstaller.DELETE_MESSAGE:
				if(msg.arg1 == ZalrelioPackageInstaller.DELETE_SUCCEEDED){
					callbackListener.onUninstallSucces((String)msg.obj);
				}else{
					callbackListener.onUninstallFailure(msg.arg2,"");
				}
				break;
			}
		}
	};
	
	/**
	 * 安装一个apk文件
	 * 
	 * @param argFilePath
	 *            将要安装的apk文件的路径
	 */
	public void installApplication(Context argContext, String argFilePath, String argPackageName) {

		callbackListener.onInstalling(argPackageName);

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这个必须加要判断来自那个activity，不然报错
		intent.setAction(Intent.ACTION_VIEW);
		// The file URI with the APK MIME type opens the system installer screen; onInstallSuccess
		// comes only from the receiver, and only if it is registered.
		intent.setDataAndType(Uri.fromFile(new File(argFilePath)), "application/vnd.android.package-archive");
		argContext.startActivity(intent);

	}

	/**
	 * 卸载一个apk
	 * 
	 * @param argPackageName
	 */
	public void uninstallApplication(Context argContext, String argPackageName) {

		callbackListener.onUninstalling(argPackageName);

		// Builds a URI such as "package:com.example.app", the form ACTION_DELETE needs to find the
		// app.
		Uri packageUri = Uri.parse("package:" + argPackageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		argContext.startActivity(uninstallIntent);
	}

	/**
	 * 动态注册一个广播
	 */
	public boolean registerPackageReceiver(Context argContext) {
		boolean result = false;
		try {
			// The null check keeps repeated calls from registering twice; the method still returns
			// true when a receiver is already registered, and false only if registerReceiver
			// throws.
			if (packageChangeReceiver == null) {
				packageChangeReceiver = new PackageChangeReceiver();
				IntentFilter packageIntentFilter = new IntentFilter();
				packageIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);// 注册安装广播
				packageIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);// 注册卸载广播
				packageIntentFilter.addDataScheme("package");
				argContext.registerReceiver(packageChangeReceiver, packageIntentFilter);
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 注销一个广播
	 * 
	 */
	public boolean unregisterPackageReceiver(Context argContext) {
		boolean result = false;
		try {
			if (packageChangeReceiver != null) {
				argContext.unregisterReceiver(packageChangeReceiver);
				// Cleared so that a later registerPackageReceiver can register again; the method
				// returns true when nothing was registered.
				packageChangeReceiver = null;
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
