/*
 * Installs and removes packages through the system package service and turns each outcome into a
 * Message for the Handler given at construction. Each public method starts an asynchronous call
 * and returns. A nested observer later posts INSTALL_MESSAGE or DELETE_MESSAGE with the return
 * code in arg1 and the package name in obj. A RemoteException posts the same message with arg1 set
 * to 0.
 */
package com.zalrelio.packageinstaller;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * Same Handler message contract as ZalrelioPackageInstaller, built on the older
 * installPackageWithVerification and deletePackage calls.
 */
public class ZalrelioPackageInstaller_4_0 {
	/**
	 * Fetched once in the constructor and reused by every operation.
	 */
	private IPackageManager mpm;
	public final static int INSTALL_MESSAGE = 0x3E9;
	public final static int DELETE_MESSAGE = 0x3EA;
	public final static int INSTALL_SUCCEEDED = 1;
	public final static int DELETE_SUCCEEDED = 1;
	private Handler myHandler;		
	public ZalrelioPackageInstaller_4_0(Handler mHandler){
		mpm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));		
		myHandler = mHandler;
	}
	public void install(Uri mPackageURI,String pkg){
		// Starts from 0 rather than 64, so the call receives only the replace flag, value 2.
		int installFlags = 0;
		// replace an existing installation
		installFlags |= 2;			
		try{
			PackageInstallObserver observer = new PackageInstallObserver();
			// The two trailing nulls leave the verification URI and manifest digest unset; the
			// result arrives later through packageInstalled.
			mpm.installPackageWithVerification(mPackageURI, observer, installFlags, pkg, null, null);
		}
		catch(RemoteException e){
			Message msg = new Message();
			msg.what = INSTALL_MESSAGE;
			// 0 never equals INSTALL_SUCCEEDED, so the Handler sees a failed call to the service
			// as a failed install for pkg.
			msg.arg1 = 0;	
			msg.obj = pkg;
			myHandler.sendMessage(msg);
			
		}
	}
	public void installSD(Uri mPackageURI,String pkg){
		IPackageManager.Stub.asInterface(ServiceManager.getService("package"));		
		int installFlags = 0;
		// install to external storage
		installFlags |= 8;			
		try{
			PackageInstallObserver observer = new PackageInstallObserver();
			mpm.installPackageWithVerification(mPackageURI, observer, installFlags, pkg, null, null);
		}
		catch(RemoteException e){
			Message msg = new Message();
			msg.what = INSTALL_MESSAGE;
			msg.arg1 = 0;
			msg.obj = pkg;			
			myHandler.sendMessage(msg);

		}
	}

	public void unInstall(String pkg){
		int unInstallFlags = 0;
		PackageDeleteObserver observer = new PackageDeleteObserver();
		try{
			// Flags are 0; the outcome arrives later through packageDeleted.
			mpm.deletePackage(pkg, observer, unInstallFlags);	
		}
		catch(RemoteException e){
			Message msg = new Message();
			msg.what = DELETE_MESSAGE;
			msg.arg1 = 0;
			msg.obj = pkg;			
			myHandler.sendMessage(msg);
		}
	}

	class PackageInstallObserver extends IPackageInstallObserver.Stub {
		/**
		 * Runs on a binder thread; posting the Message hands the return code to the Handler's
		 * thread.
		 */
		public void packageInstalled(String packageName, int returnCode) {		
			Message msg = new Message();		
			msg.what = INSTALL_MESSAGE;
			msg.arg1 = returnCode;
			msg.obj = packageName;
			myHandler.sendMessage(msg);
		}
	}

	class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
		@Override
		public void packageDeleted(String packageName, int returnCode) {
			// The service's return code is passed unchanged in arg1, where DELETE_SUCCEEDED, value
			// 1, marks success.
			Message msg = new Message();
			msg.what = DELETE_MESSAGE;
			msg.arg1 = returnCode;
			msg.obj = packageName;
			myHandler.sendMessage(msg);
		}
	}	
}
