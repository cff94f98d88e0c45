/*
 * Reacts to installer callbacks by showing a wait dialog while a package installs and closing it
 * when the install ends. Each install callback only posts a message to the handler, so the dialog
 * work runs on the handler's thread whichever thread the installer calls from. When the invisible
 * flag is set, or the brand equals one of two fixed values, the callbacks return early and no UI
 * appears. The uninstall callbacks do nothing.
 */
package com.calberio.lajoinadapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmevex.sdk.installer.IPackageCallbackListener;

import java.io.IOException;
import java.io.InputStream;

public class PackageCallbackImpl implements IPackageCallbackListener {
	
	private static final int WHAT_INSTALL_ING = 1;
	private static final int WHAT_INSTALL_SUCCESS = 2;
	private static final int WHAT_INSTALL_FAILURE = 3;
	private Context mContext;
	private Dialog waitDlg;
	private boolean invisibleDialog;
	private String brand;
	
	
	/**
	 * brand is compared by exact, case-sensitive equality in each install callback.
	 */
	public PackageCallbackImpl(Context context,boolean invisibleDialogFlag,String brand){
		this.mContext=context;
		this.invisibleDialog = invisibleDialogFlag;
		this.brand = brand;
	}
	
	@Override
	public void onInstalling(String argPackageName) {
		if(invisibleDialog || "hubei".equals(brand) || "skyworth".equals(brand)){
			return;
		}
		handler.sendMessage(handler.obtainMessage(WHAT_INSTALL_ING,argPackageName));
	}
	
	@Override
	public void onInstallSuccess(String argPackageName) {
		if(invisibleDialog || "hubei".equals(brand) || "skyworth".equals(brand)){
			return;
		}
		handler.sendMessage(handler.obtainMessage(WHAT_INSTALL_SUCCESS,argPackageName));
	}
	
	@Override
	public void onInstallFailure(int argErrorCode, String argErrorMsg) {
		if(invisibleDialog || "hubei".equals(brand) || "skyworth".equals(brand)){
			return;
		}
		// The error code travels boxed as msg.obj, the error text is dropped, and the handler does
		// not read obj.
		handler.sendMessage(handler.obtainMessage(WHAT_INSTALL_FAILURE, argErrorCode));
	}

	@Override
	public void onUninstalling(String argPackageName) {
	}

	@Override
	public void onUninstallSucces(String argPackageName) {
	}

	@Override
	public void onUninstallFailure(int argErrorCode, String argErrorMsg) {
	}
	
	/**
	 * Runs on the looper of the thread that constructed this object, which is where showWaitDialog
	 * and dismiss take effect.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_INSTALL_ING:
				//显示等待提示框
				if(null==waitDlg || !waitDlg.isShowing()){
					showWaitDialog();
				}
				break;
			case WHAT_INSTALL_SUCCESS:
				waitDlg.dismiss();
				break;
			case WHAT_INSTALL_FAILURE:
				Toast.makeText(mContext, "安装失败！", Toast.LENGTH_LONG).show();
				waitDlg.dismiss();
				break;
			}
		}
		
	};
	/**
	 * Builds the content in code and sizes the window to half the display in each dimension; for
	 * example, a 1920×1080 display gives a 960×540 dialog.
	 */
	private void showWaitDialog(){
		WindowManager windowManager=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display=windowManager.getDefaultDisplay();
		int width=display.getWidth();
		int height=display.getHeight();
		waitDlg=new AlertDialog.Builder(mContext).create();
		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setBackgroundColor(Color.parseColor("#66ffffff"));
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		TextView textView = new TextView(mContext);
		textView.setText("游戏适配完成,请稍候...");
		textView.setTextSize(22);
		textView.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams textviewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textviewParams.setMargins(0, 50, 0, 20);
		linearLayout.addView(textView,textviewParams);
		
		ProgressBar pb = new ProgressBar(mContext, null,
				android.R.attr.progressBarStyleLargeInverse);
		LinearLayout.LayoutParams animlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		animlp.setMargins(0, 20, 0, 50);
		linearLayout.addView(pb, animlp);
		
		// Android requires the SYSTEM_ALERT_WINDOW permission for this window type, which lets the
		// dialog appear over other apps from a non-activity context.
		waitDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	
		waitDlg.setCanceledOnTouchOutside(true);
		// Returning false leaves every key, Back included, to default dialog handling.
		waitDlg.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
			
		});
		// The size and the content view are applied after show(); the content replaces the
		// window's own layout with the one built above.
		waitDlg.show();
		WindowManager.LayoutParams p = waitDlg.getWindow().getAttributes();
		p.height = (int)(height * 0.5);
		p.width = (int)(width *0.5);
		waitDlg.getWindow().setAttributes(p);
		waitDlg.getWindow().setContentView(linearLayout);
	}
	
	/**
	 * Loads an image from assets, returning null for an empty or null name or when the read fails.
	 */
	private BitmapDrawable getAssetsPng(String png){
		BitmapDrawable pngBitmap = null;
		if("".equals(png) || png== null){
			pngBitmap = null;
		}else{
			try {
				InputStream is = mContext.getAssets().open(png);
				pngBitmap = new BitmapDrawable(is);
				return pngBitmap;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
