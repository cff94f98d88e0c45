/*
 * Installs and removes packages through the system package service and reports each outcome to the
 * Handler given at construction. The constructor fetches the service proxy once, and each public
 * method starts an asynchronous call and returns at once. A nested observer later posts
 * INSTALL_MESSAGE or DELETE_MESSAGE with the return code in arg1 and the package name in obj. A
 * RemoteException posts the same shape with arg1 set to 0.
 */
package com.zalrelio.packageinstaller;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.IPackageManager;
import android.content.pm.VerificationParams;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

public class ZalrelioPackageInstaller {
	/**
	 * Binder proxy shared by install, installSD and unInstall; it is set only in the constructor.
	 */
	private IPackageManager mpm;
	public final static int INSTALL_MESSAGE = 0x3E9;
	public final static int DELETE_MESSAGE = 0x3EA;
	/**
	 * Receivers compare arg1 against these; both are 1 and are told apart by msg.what, and a
	 * failed remote call reports 0.
	 */
	public final static int INSTALL_SUCCEEDED = 1;
	public final static int DELETE_SUCCEEDED = 1;
	private Handler myHandler;		
	public ZalrelioPackageInstaller(Handler mHandler){
		mpm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));	
		myHandler = mHandler;
	}
	public void install(Uri mPackageURI,String pkg){
		// 64 is ORed with the replace flag below, so the call receives 66.
		int installFlags = 64;
		// replace an existing installation
		installFlags |= 2;
		try{
			// No verification data is supplied: every Uri field is null and the originating uid is
			// NO_UID.
			VerificationParams verificationParams  = new VerificationParams(null, null, null, VerificationParams.NO_UID , null);	
			PackageInstallObserver observer = new PackageInstallObserver();
			// The trailing null leaves encryption parameters unset; the outcome arrives later
			// through observer.packageInstalled, not as a return value.
			mpm.installPackageWithVerificationAndEncryption(mPackageURI, observer, installFlags, pkg, verificationParams, null);
		}
		catch(RemoteException e){
			Message msg = new Message();
			msg.what = INSTALL_MESSAGE;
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
			VerificationParams verificationParams  = new VerificationParams(null, null, null, VerificationParams.NO_UID , null);	
			PackageInstallObserver observer = new PackageInstallObserver();
			mpm.installPackageWithVerificationAndEncryption(mPackageURI, observer, installFlags, pkg, verificationParams, null);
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
			// Removes the package for user 0 with no flags; the result comes later through
			// observer.packageDeleted.
			mpm.deletePackageAsUser(pkg, observer, 0, unInstallFlags);		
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
		 * Runs on a binder thread, so sending a Message moves the result onto the Handler's own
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
			Message msg = new Message();
			msg.what = DELETE_MESSAGE;
			msg.arg1 = returnCode;
			msg.obj = packageName;
			myHandler.sendMessage(msg);
		}
	}	
}
