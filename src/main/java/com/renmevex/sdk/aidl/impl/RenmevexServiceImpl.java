/*
 * Wraps a bound AIDL connection to a service in the package com.renmevex.tv and exposes its remote
 * calls as plain methods. Each method returns a default value when no binder is held or a
 * RemoteException occurs. bindRenmevexService starts the bind, and the ServiceConnection then
 * stores the binder, registers the single RenmevexCallbackImpl on it and reports the bind state to
 * the BindServiceCallbackListener. A failed bind schedules up to restartTimes delayed messages on
 * the Handler. Each message unbinds if registered and binds again, but only while a bind listener
 * is set. The binder field is the shared state: the remote methods check it, the connection
 * callbacks set and clear it, and the unbind methods null it.
 */
package com.renmevex.sdk.aidl.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.renmevex.sdk.aidl.BindServiceCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexCallbackControlListener;
import com.renmevex.sdk.aidl.IRenmevexCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexPhoneCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexPolymerizationPayCallbackListener;
import com.renmevex.tv.aidl.IRenmevexBinder;

import org.json.JSONObject;

class RenmevexServiceImpl {

	/**
	 * Paired with setPackage below, so the bind resolves only to a service inside com.renmevex.tv.
	 */
	private final static String AIDL_ACTION = "com.renmevex.tv.aidl";
	
	private IRenmevexBinder binder;// aidl服务类对象
	private RenmevexCallbackImpl aidlCallback;// 注册到服务端的回调接口
	private BindServiceCallbackListener mBindServiceCallbackListener;
	private Context context;
	
	/**
	 * Counts scheduled rebinds; nothing in this class resets it, so at most restartTimes retries
	 * are scheduled over the object's lifetime.
	 */
	private int bindTimeCount = 0;
	/**
	 * Set after every non-null connection, whether or not registerCallback threw, and cleared only
	 * by unregisterDataSentByPhoneCallbackListener.
	 */
	private boolean isRegistered = false;
	private int restartTimes = 10;
	/**
	 * Delay in milliseconds before each retry; with 10 retries of 1000 ms, retrying stops after
	 * about ten seconds of failures.
	 */
	private int intervalTime = 1000;
	public final static int REBIND_RENMEVEX_SERVICE = 0x101;
	
	protected RenmevexServiceImpl(Context argContext){
		// aidlCallback has no initializer, so it is always null here and one callback object is
		// created, kept for the instance's life and registered again on each connection.
		this.context = argContext;
		Log.d("ddp", "---RenmevexServiceImpl构造器---aidlCallback is null : " + (aidlCallback == null));
		if(aidlCallback == null){
			aidlCallback = new RenmevexCallbackImpl();
		}
	}
	
	/** 设置手柄控制的回调接口*/
	public void setControlCallbackListener(IRenmevexCallbackControlListener argListener) {
		// The setters forward to aidlCallback, which exists from the constructor on, so they work
		// before or after binding.
		aidlCallback.setControlCallbackListener(argListener);
	}
	/** 设置游戏信息回调监听*/
	public void setIRenmevexCallbackListener(IRenmevexCallbackListener argIRenmevexCallbackListener) {
		aidlCallback.setIRenmevexCallbackListener(argIRenmevexCallbackListener);
	}
	
	/**设置服务器返回手机端的数据回调接口*/
	public void setIRenmevexPhoneCallbackListener(IRenmevexPhoneCallbackListener argIRenmevexPhoneCallbackListener){
		aidlCallback.setIRenmevexPhoneCallbackListener(argIRenmevexPhoneCallbackListener);
	}
	
	/**设置聚合支付相关的回调监听*/
	public void setIRenmevexPolymerizationPayCallbackListener(IRenmevexPolymerizationPayCallbackListener argIRenmevexPolymerizationPayCallbackListener){
		aidlCallback.setIRenmevexPolymerizationPayCallbackListener(argIRenmevexPolymerizationPayCallbackListener);
	}
	
	/**
	 * Binds only while no binder is held, so a call while connected does nothing. A false result
	 * from bindService schedules a delayed retry through rebindRenmevexService. Exceptions are
	 * logged and swallowed, so callers get no failure signal.
	 */
	public void bindRenmevexService(){
		Log.d("ddp", "---RenmevexServiceImpl bindRenmevexService---binder is null : " + (binder == null));
		try{
			if (binder == null) {
				Log.d("ddp", "---RenmevexServiceImpl start bindService--- ");
				Bundle args = new Bundle();
				Intent intent = new Intent(AIDL_ACTION);
				// An explicit package is needed because Android 5.0 and later reject implicit
				// intents in bindService with an exception, which the catch below would only log.
				intent.setPackage("com.renmevex.tv");
				intent.putExtras(args);
				// BIND_AUTO_CREATE starts the service if it is not running; a false result means
				// the system found nothing to bind.
				if(!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)){
					Log.d("ddp", "---绑定返回值为 false--- ");
					rebindRenmevexService();
				}
			}
		}catch (Exception e) {
			 Log.d("ddp", "---RenmevexServiceImpl bindRenmevexService---Exception "+e.getMessage());
		}
		
	}
	
	/**
	 * The no-argument Handler attaches to the Looper of the thread that builds this object, so
	 * retries run on that thread and construction needs a thread with a Looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REBIND_RENMEVEX_SERVICE:
				/**  只有之前绑定成功，才需要先解绑*/
				if(isRegistered){
					// Unbinding clears binder, which lets the null check in bindRenmevexService
					// pass so the bind is actually attempted.
					unregisterDataSentByPhoneCallbackListener();
				}
				/**重新绑定服务*/
				if(mBindServiceCallbackListener != null){
					Log.e("ddp", "重新绑定服务");
					bindRenmevexService();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			// Called when the service process goes away; Android keeps the binding and calls
			// onServiceConnected again if the service restarts, so no retry is scheduled here.
			Log.d("ddp", "---onServiceDisconnected---绑定失败，binder is null : " + (binder == null));
			binder = null;// 如果意外掉线或者断开绑定，binder至空
			if (mBindServiceCallbackListener != null) {
				mBindServiceCallbackListener.bindStateCallback(false);
			}
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface returns null for a null IBinder, which leads to the else branch.
			binder = IRenmevexBinder.Stub.asInterface(service);
			Log.d("ddp", "---onServiceConnected---binder is null : " + (binder == null));
			if (binder != null) {
				Log.d("ddp", "---onServiceConnected---binder 获取成功 ");
				try {
					// binder不为空，证明绑定成功，必须注册回调才能拿到数据
					if (aidlCallback != null) {
						binder.registerCallback(aidlCallback);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("ddp", "---注册回调发生异常--- ");
				}
				
				
				isRegistered = true;
				Log.d("ddp", "---onServiceConnected---回调至LPayCenter " + (mBindServiceCallbackListener == null));
				if (mBindServiceCallbackListener != null) {
					Log.d("ddp", "---绑定状态回调至LPayCenter--- ");
					mBindServiceCallbackListener.bindStateCallback(true);
				}
			} else {
				Log.d("ddp", "---onServiceConnected---binder 获取为空 ");
				// 重连
				rebindRenmevexService();
				if (mBindServiceCallbackListener != null) {
					mBindServiceCallbackListener.bindStateCallback(false);
				}
			}

		}
	};
	
	/**延时重新绑定服务，次数有上限*/
	private void rebindRenmevexService() {
		Log.d("ddp", "重新绑定－－－－－"+bindTimeCount);
		// With bindTimeCount at 0 through 9 a message is queued and the count rises, so at 10
		// calls do nothing.
		if(bindTimeCount < restartTimes){
			handler.sendEmptyMessageDelayed(REBIND_RENMEVEX_SERVICE, intervalTime);
			bindTimeCount++;
		}
	}
	
	/**
	 * Unbinds only while a binder is held and, on success, clears isRegistered and the binder, so
	 * that the next bindRenmevexService binds again.
	 */
	public void unregisterDataSentByPhoneCallbackListener(){
		if(binder != null){
			 try {
				 // unbindService throws if the connection is not bound; the catch then leaves
				 // binder and isRegistered unchanged.
				 context.unbindService(serviceConnection);
				 isRegistered = false;
				 binder = null;
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		 }
	}

	/** 解绑服务*/
	public void unbindRenmevexService() throws Exception{
		Log.d("ddp", "---RenmevexServiceImpl unbindRenmevexService---");
		 // 如果有对应aidl的服务，取消绑定
		 if (serviceConnection != null) {
			 // serviceConnection is set at field initialization, so this check always passes.
			 // Unlike the method above, this neither tests binder nor clears isRegistered. An
			 // exception from unbindService reaches the caller and leaves binder set.
			 context.unbindService(serviceConnection);
			 binder = null;
		 }
	 }
	
	public void setBindServiceCallbackListener(BindServiceCallbackListener listener){
		this.mBindServiceCallbackListener = listener;
	}
	
	public void stopService(){
		try{
			// 如果有对应aidl的服务，取消绑定
			if (serviceConnection != null && binder != null) {
				context.unbindService(serviceConnection);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			binder = null;
		}
	}
	
	public boolean hasRenmevexService() {
		// Reports only that a binder is held; isConnected below asks the remote side and gives
		// false when unbound or when the call fails.
		return binder != null;
	}
	
	public boolean isConnected(){
		boolean isConnected = false;
		try {
			if(binder != null){
				isConnected = binder.isConnected();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return isConnected;
	}
	
	public String getKey() {
		// Like the other string getters, this returns an empty string both when unbound and when
		// the remote call fails.
		String key = "";
		try {
			if(binder != null){
				key = binder.getKey();
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return key;
	}
	
	public String getChannelId() {
		String channelId = "";
		try {
			if(binder != null){
				channelId = binder.getChanneclId();
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return channelId;
	}
	
	public String getMacId() {
		String macId = "";
		try {
			if(binder != null){
				macId = binder.getMacId();
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return macId;
	}
	
	public String getUserOpenId() {
		String userOpenId = "";
		try {
			if(binder != null){
				userOpenId = binder.getUserOpenId();
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return userOpenId;
	}
	
	/**
	 * true only means the call reached the service without a RemoteException, not that the remote
	 * work succeeded; install, uninstall and openApplication follow the same rule.
	 */
	public boolean download(String argUrl, String argPackageName) {
		boolean flag = false;
		try {
			if(binder != null){
				binder.download(argUrl,argPackageName);
				flag = true;
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean install(String argFilePath, String argPackageName) {
		boolean flag = false;
		try {
			if(binder != null){
				binder.install(argFilePath,argPackageName);
				flag = true;
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean uninstall(String argPackageName) {
		boolean flag = false;
		try {
			if(binder != null){
				binder.uninstall(argPackageName);
				flag = true;
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean openApplication(String argPackageName) {
		boolean flag = false;
		try {
			if(binder != null){
				binder.openApplication(argPackageName);
				flag = true;
			}
		}catch (RemoteException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean sendMessageToPhone(String argMessage,int argType) {
		boolean flag = false;
		try {
			if(binder != null){
				// Unlike download, this returns the remote method's own result, or false when
				// unbound or on failure.
				flag = binder.gameSendMessageToPhone(argMessage, argType);
			}
		}catch (RemoteException e) {
			e.printStackTrace();
        }
		return flag;
	}
	
	/**向手机端发送支付信息*/
	public boolean sendPayMessageToPhone(String argMessage,int argType) {
		boolean flag = false;
		try {
			if(binder != null){
				flag = binder.gameSendPayMessageToPhone(argMessage, argType);
			}
		}catch (RemoteException e) {
			e.printStackTrace();
        }
		return flag;
	}

	public boolean sendScenesValueToServer(String channel,
			int scenesValue) {
		boolean flag = false;
		Log.e("bt", "send scenes value to server failed，binder is null...");
		try {
			// The scene value is stored in RenmevexManager before the binder check, so it is kept
			// even when the send cannot happen.
			RenmevexManager.setSceneValue(scenesValue);
			if(binder != null){
				binder.sendScenesValueToServer(channel, scenesValue);
				flag = true;
			}
		}catch (RemoteException e) {
			e.printStackTrace();
        }
		return flag;
	}

	public boolean sendScenesEventToServer(String channel,
			int scenarioKey, int eventKey) {
		boolean flag = false;
		
		if(binder == null){
			Log.e("ddp", "send scenes value to server failed，binder is null...");
		}else{
			try{
				JSONObject json = new JSONObject();
				json.put("scenarioKey", scenarioKey);
				json.put("eventKey", eventKey);
				// For scenarioKey 3, eventKey 7 and channel "tv" the message is
				// 20|{"scenarioKey":3,"eventKey":7}|tv, sent with type 5057; the broad catch also
				// covers JSONException from put.
				String message = "20"+"|"+json.toString()+"|"+channel;
				flag = binder.gameSendMessageToPhone(message, 5057);
			}catch(Exception e){
				Log.e("ddp", "phone is not connected...");
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	public void gameExit(String pkgName) {
		if(binder != null){
			try {
				// String.valueOf turns a null pkgName into "null", so the data is never null; for
				// "com.a.b" it is "com.a.b|0".
				String data = new StringBuilder(String.valueOf(pkgName)).append("|0").toString();
				binder.sendGameStartNoticeToServer(data);
				Log.d("ddp", "---gameExit---data =  "+data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
	}
	

	public boolean polymerizationPayInit(String argMessage) {
		if(binder != null){
			try {
				// The remote result is returned directly, so the later return false applies only
				// when unbound or when the call throws.
				return binder.polymerizationPayInit(argMessage);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
		return false;
	}

	public boolean sendPolymerizationPayToServer(String argMessage) {
		boolean flag = false;
		try{
			if(binder != null){
				flag = binder.sendPolymerizationPayToServer(argMessage);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return flag;
	}

	public boolean getPolymerizationPayOrderStatus(String argMessage) {
		boolean flag = false;
		try{
			if(binder != null){
				flag = binder.getPolymerizationPayOrderStatus(argMessage);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return flag;
	}


	public boolean getGoldStatus(String appId) {
		try{
			if(binder != null){
				return binder.getGoldStatus(appId);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return false;
	}

	public boolean goldCompleteChange(String argMessage) {
		try{
			if(binder != null){
				return binder.goldCompleteChange(argMessage);
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		return false;
	}

	public boolean gameLogin(String argMessage){
		try{
			if (binder != null) {
				return binder.gameLogin(argMessage);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getUserMessage(){
		try{
			if(binder != null){
				return binder.getUserMessage();
			}
		}catch(RemoteException e){
			e.printStackTrace();
		}
		// Returns null, not an empty string like the other getters, when unbound or on failure.
		return null;
	}

    public int gameIsCanPlay(String appId) {
        try {
            if (binder != null) {
                return binder.gameIsCanPlay(appId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
		// -1 marks no binder or a failed call and sits apart from the values the remote method
		// returns.
		return -1;
    }

    public boolean showTryPlayView(int type) {
        try {
            if (binder != null) {
                return binder.showTryPlayView(type);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
		return false;
    }

	public boolean referGiftStatus(String gameId){
		try {
			if(binder != null){
				return binder.referGiftStatus(gameId);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
}
