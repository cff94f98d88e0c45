/*
 * Connects a game to a payment service that runs in a separate package, reached through
 * RenmevexManager, and routes init, pay, order-query, cycle-pay and gift traffic to it. Public
 * entry points first call startCalberioService, then after one second check isSameBinder; if that
 * fails they call rebindService, which binds, posts MSG_INIT, sends the init JSON and, when the
 * init reply arrives, runs the one pending RebindCallback. Service callbacks in mCallback are
 * turned into mHandler messages, and the handler updates shared flags and calls the stored caller
 * callbacks. State is shared through the static callbacks, the flags isExecuting, isStartOnResume
 * and isDuringPay, and preference keys for the last order, whether its result was delivered, and
 * used try-play time. init must run before pay or query calls can succeed, and sdkType 2 makes
 * every pay-related method return at once.
 */
package com.calberio.lpaysdk;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renmevex.config.utils.ConfigInfo;
import com.renmevex.config.utils.ConfigUtils;
import com.renmevex.sdk.aidl.BindServiceCallbackListener;
import com.renmevex.sdk.aidl.IRenmevexPolymerizationPayCallbackListener;
import com.renmevex.sdk.aidl.impl.RenmevexManager;
import com.calberio.lajoinadapter.CalberioAdapter;
import com.calberio.lpaysdk.callback.LPayCyclePayCallback;
import com.calberio.lpaysdk.callback.LPayGiftCallback;
import com.calberio.lpaysdk.callback.LPayLoginCallback;
import com.calberio.lpaysdk.callback.LPayResultCallback;
import com.calberio.lpaysdk.utils.LPayUtils;
import com.calberio.lpaysdk.utils.LogUtil;
import com.calberio.lpaysdk.utils.StringUtils;
import com.evrevio.sdk.LDataCenter;
import com.evrevio.sdk.entity.PayConfigEntity;
import com.evrevio.sdk.entity.PayEventEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LPayCenter {

	/**
	 * Only written to the log by the constructor.
	 */
	private static final String SDK_VERSION = "2.0-20161220";

    /** Handler 消息类型 **/
	private static final int MSG_INIT = 0x100;
	/**
	 * Message codes for mHandler; the callback codes are posted from mCallback with the service's
	 * string in obj.
	 */
	private static final int MSG_INIT_CALLBACK = 0x300;
	private static final int MSG_PAY_CALLBACK = 0x400;
	private static final int MSG_QUERY_CALLBACK = 0x500;
	private static final int MSG_TRY_PLAY_START = 0x600;
	private static final int MSG_TRY_PLAY_TIMEOUT = 0x700;
	
	/**
	 * arg1 carries the service's code; success needs both it and the JSON iErrorCode to be 0.
	 */
	private static final int MSG_ORDER_STATUS_CALLBACK = 0x1000;
	/**
	 * Each run adds 10 000 ms to the stored used time and schedules itself again.
	 */
	private static final int MSG_SAVE_PLAY_TIME = 0x800;
	private static final int MSG_CYCLE_PAY_CALLBACK = 0x900;
	/**
	 * Handled by an explicit startService on the com.renmevex.tv service; startCalberioService
	 * queues it 200 ms ahead.
	 */
	private static final int MSG_XIAOMI_START_SERVICE = 0x1100;
	/**
	 * Queued for one minute before the free trial ends, counted from MSG_TRY_PLAY_START.
	 */
	private static final int MSG_TRY_PLAY_WARNING = 0x1200;
	private static final int MSG_GET_GIFT_DATA = 0x1300;

	/**
	 * Static and taken from the first getInstance call; used for toasts, preferences, broadcasts,
	 * service starts and the exit dialog.
	 */
	public static Context mContext;
	/**
	 * Set in the constructor and cleared by exit; most callers check it for null before use.
	 */
	private static RenmevexManager mRenmevexManager;
	private static LPayCenter instance;
	
	/**
	 * Set by init; sent in the init message and in every order query.
	 */
	private static String mAppId = "";
	private static String mAppKey = "";
	/**
	 * JSON from ConfigInfo, parsed by parseGameInfo and also forwarded unchanged as "gameInfo" in
	 * the init message.
	 */
	private static String mGameInfo = "";

	public static int PLATFORM_TYPE = 0;

	/**
	 * Static; each pay, query or deferred onResume replaces mLPayResultCallback, so only the
	 * latest caller receives the next pay or query result.
	 */
	static LPayResultCallback mLPayResultCallback;
	static LPayCyclePayCallback mLPayCyclePayCallback;
	static LPayGiftCallback mGiftCallback;
	
	private boolean hasSendLogin = false;
	/**
	 * Set to true only in polymerizationPayInitCallBack; init, sendInitMsg and exit reset it. It
	 * gates queryOrderStatus, referGiftStatus and whether onResume runs now or waits.
	 */
	private boolean hasFinishInit = false;
	
	/**
	 * Taken from the init reply's "gamemonthly" and set to true by a cycle-pay reply whose
	 * iErrorCode is 0.
	 */
	private boolean isGameMonthly = false;
	
	/**
	 * Set when onResume arrives before init has finished; MSG_INIT_CALLBACK then replays onResume
	 * with the stored callback.
	 */
	private boolean isNeedOnResume = false;
	/**
	 * True from functionQuery until the order-status reply or the 8 s timer; while true, startPay
	 * rejects with -2.
	 */
	private boolean isExecuting = false;
	
	/**
	 * Keeps a missed-order check from starting twice; it is cleared, and KEY_HAD_CALLBACK set to
	 * true, by the reply or by the 8 s timer.
	 */
	private boolean isStartOnResume = false;
	/**
	 * True for 10 s after a pay call that needed a rebind; onResume returns at once during that
	 * window.
	 */
	private boolean isDuringPay = false;
	
	/**
	 * Filled from the init reply's "Username".
	 */
	private String mUserName = "";

	/**
	 * Defaults only; parseGameInfo overwrites these in the constructor, before init reads them.
	 */
	private boolean isCycleGame = false;
	/**
	 * Minutes of free play; parseGameInfo subtracts whole minutes of stored used time from it.
	 */
	private int tryPlayTime = 10;
	private int sdkType = SDK_TYPE_NORMAL;
	
	/**
	 * Controls the "com.renmevex.game.open" broadcast and the gameExit call in exit.
	 */
	private boolean isNoticeOpen = true;
	/**
	 * When false, startPay rejects every order with -4.
	 */
	private boolean isSupportNormalPay = true;

	/**
	 * 支付成功
	 */
	public final static int CODE_PAY_SUCCESS = 0;
	/**
	 * 支付失败
	 */
	public final static int CODE_PAY_FAILED = 1;
	/**
	 * 支付频繁
	 */
	public final static int CODE_PAY_FREQUENT = 2;

	/**
	 * 普通模式
	 */
	private final static int SDK_TYPE_NORMAL = 1;
    /**
     * 不使用支付功能
     */
	private final static int SDK_TYPE_WITHOUT_PAY = 2;
    /**
     * 不初始化 CalberioAdapter
     */
	private final static int SDK_TYPE_WITHOUT_ADAPTER = 3;
	
	//字段----------------
	private final static String KEY_LAST_ORDER = "last_order";
	/**
	 * Cleared when an order is sent and set once its result is delivered or a missed-order check
	 * ends; MSG_PAY_CALLBACK delivers only while it is false, so each order reaches the caller at
	 * most once.
	 */
	private final static String KEY_HAD_CALLBACK = "has_execute";
	/**
	 * Milliseconds of try-play time kept across launches, grown in 10 s steps by
	 * MSG_SAVE_PLAY_TIME.
	 */
	private final static String KEY_PLAY_USED_TIME = "try_play_used_time";
	
	/**
	 * 私有构造
	 * @param context
	 */
	private LPayCenter(Context context){
		// mContext is set first because LDataCenter, the language flag and the manager all use it;
		// parseGameInfo runs last so the mode flags are set before any public call.
		mContext = context;
		LDataCenter.getInstance(mContext).init();
		StringUtils.isZh = LPayUtils.isZh(mContext);
		
		LogUtil.d("SDK_VERSION = "+ SDK_VERSION);
        mRenmevexManager = RenmevexManager.getInstance(mContext);

		ConfigInfo info = ConfigUtils.getConfigInfo(mContext);
		// With no ConfigInfo, brand stays null and mGameInfo stays "", so parseGameInfo changes
		// nothing and the defaults remain.
		if( info != null){
			brand = info.getBrand();
			mGameInfo = info.getGameInfo();
		}
		parseGameInfo(mGameInfo);
	}

	/**
	 * Lazy singleton with no synchronization; the Context from the first call is kept, and
	 * contexts passed later are ignored.
	 */
	public static LPayCenter getInstance(Context context) {
		if(instance == null){
			instance = new LPayCenter(context);
		}
		return instance;
	}
	
	public void init(String appId,String appKey,LPayGiftCallback callBack){
		// A null callback keeps any gift callback stored earlier.
		if (callBack != null) {
			mGiftCallback = callBack;
		}
		init(appId,appKey);
	}

    /**
     * 初始化
     *
     * @param appId
     * @param appKey
     */
	public void init(String appId,String appKey) {
		boolean isTouchMode = LPayUtils.isInTouchmode(mContext);
		boolean isTablet = LPayUtils.isTablet(mContext);
		boolean isTelephone = LPayUtils.isTelephone(mContext);

		mAppId = appId;
		mAppKey = appKey;
		
		// Records the pay configuration with LDataCenter; sdkType and tryPlayTime are sent as
		// strings.
		PayConfigEntity payConfig = new PayConfigEntity();
		payConfig.appId = mAppId;
		payConfig.currency = currency;
		payConfig.gameType = isCycleGame?"cycleGmae":"normalGame";
		payConfig.sdkType = sdkType+"";
		payConfig.tryPlayTime = tryPlayTime+"";
		LDataCenter.getInstance(mContext).addPayConfigData(payConfig);
		
		LDataCenter.getInstance(mContext).setAppConfig(mAppId, brand, "");
		// Reports a page resume under the context's class names; exit reports the matching
		// pagePause.
		LDataCenter.getInstance(mContext).pageResume(mContext.getClass().getSimpleName(),mContext.getClass().getName());
		
		LogUtil.d("isTouchMode = "+isTouchMode + " , isTablet = "+isTablet+" , isTelephone = "+isTelephone);

		// On a telephone device only a toast is shown; no service is started or bound, so
		// hasFinishInit stays false and queries keep showing the waiting toast.
		if (isTelephone) {
			Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_TELEPHONE), Toast.LENGTH_LONG).show();
		}else{
			boolean isLPayServerExist = LPayUtils.isLPayExist(mContext);//中间件不存在时，无回调
			LogUtil.d("-- isLPayServerExist -- " + isLPayServerExist);

			LogUtil.d("-- init -- sdkType = "+ sdkType);
            // The adapter is set up even when the service package is missing; only sdkType 3 skips
            // it.
            if( sdkType != SDK_TYPE_WITHOUT_ADAPTER){
				LogUtil.d("-- CalberioAdapter init -- ");
				CalberioAdapter.init(mContext);
			}

			if( !isLPayServerExist){
				Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_NO_SERVER), Toast.LENGTH_LONG).show();
			}else{
				startCalberioService();

				// Reset so the one-second check below rebinds unless an init reply has come in
				// first. A rebind started there binds after another second, then sends the init
				// message 2 s after binding succeeds.
				hasFinishInit = false;
				LogUtil.d("-- start init -- ");
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isSameBinder() || !hasFinishInit) {//未绑定branche 需要绑定
							rebindService(null);
						}
					}
				}, 1000);
			}
		}
	}
	
	public RenmevexManager getRenmevexManager(){
		return mRenmevexManager;
	}

    /**
     * hasFinishInit is reset before sending and becomes true only when the service answers through
     * polymerizationPayInitCallBack. useableTime is 0 unless parseGameInfo computed it for a cycle
     * game.
     */
    private void sendInitMsg() {
        LogUtil.d("--sendInitMsg-- " + mAppId);
        JSONObject params = new JSONObject();
        try {
            params.put("appId", mAppId);
            params.put("appKey", mAppKey);
            params.put("pkgName", mContext.getPackageName());
            params.put("isCycleGame", isCycleGame);
            params.put("useableTime", useableTime);
            params.put("currency", currency);
            params.put("gameInfo", mGameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hasFinishInit = false;
        if (mRenmevexManager != null) {
            LogUtil.d("--sendInitMsg-- pkgName = " + mContext.getPackageName());
            mRenmevexManager.PolymerizationPayInit(params.toString());
        }
    }

	/**
	 * 游戏中间件登录
	 * @param callback
	 */

    public void login(LPayLoginCallback callback) {
        // Only sdkType 2 answers login; in any other mode the callback is not called.
        if (sdkType == SDK_TYPE_WITHOUT_PAY) {
            functionLogin(callback);
        }
    }
	
	/**
	 * A null manager or an empty user message gives code 1 with "", otherwise code 0 with the
	 * message. The callback must not be null.
	 */
	private void functionLogin(LPayLoginCallback callback){
		String userMessage = mRenmevexManager == null ? null : mRenmevexManager.getUserMessage();
		if (TextUtils.isEmpty(userMessage)) {
			callback.loginCallback(1, "");
		} else {
			callback.loginCallback(0, userMessage);
		}
	}
	
	
	/**
	 * Checks run in this order: pay disabled, normal pay unsupported (-4), 5 s repeat (-1), query
	 * in progress (-2), no network (-3). Each rejection calls back with getErrorJson carrying the
	 * same code.
	 */
	public void startPay(final String orderParams,final LPayResultCallback callback){
		if (sdkType == SDK_TYPE_WITHOUT_PAY ){
			return;
		}
		
		String orderId = "";
		try {
			JSONObject jsonObject = new JSONObject(orderParams);
			// The order id is read only for error replies; bad JSON leaves it "".
			orderId = jsonObject.optString("CPOrderId");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (!isSupportNormalPay) {
			Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_CYCLE_GAME), Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.orderResultCallback(-4, getErrorJson(-4, orderId, StringUtils.getString(StringUtils.STR_CYCLE_GAME)));
			}
			return;
		}
		
		/** 检查是否最近已经支付过   -- 5秒内防止重复支付 **/
		long nowTime = System.currentTimeMillis();
		// With the last accepted call at 10 000 ms, a call at 14 999 ms (gap 4 999) is rejected
		// and one at 15 001 ms passes. The initial 0 lets the first call through.
		if (nowTime - lastPayTime <= 5000) {
			Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_WAIT), Toast.LENGTH_SHORT).show();

			if (callback != null) {
				callback.orderResultCallback(-1, getErrorJson(-1, orderId, StringUtils.getString(StringUtils.STR_WAIT)));
			}
			return;
		}
		// Recorded before the later checks, so a call rejected for a running query or no network
		// still starts the 5 s window.
		lastPayTime = nowTime;
		
		/** 检查是否在查询中 **/
		if (isExecuting) {
			if (callback != null) {
				callback.orderResultCallback(-2, getErrorJson(-2, orderId, StringUtils.getString(StringUtils.STR_ONRESUME)));
			}
			return;
		}
		
		/** 检查网络是否可用 **/
		LogUtil.d("--LPayCenter  startPay--" + orderParams);
		boolean isNet = LPayUtils.isNetworkAvailable(mContext);
		if (!isNet) {
			Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_NET_ERROR), Toast.LENGTH_SHORT).show();

			if (callback != null) {
				callback.orderResultCallback(-3, getErrorJson(-3, orderId, StringUtils.getString(StringUtils.STR_NET_ERROR)));
			}
			return;
		}
		
		startCalberioService();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSameBinder()) {//未绑定branche 需要绑定
                    LogUtil.d("startPay---rebind first");
                    // Blocks onResume for 10 s so a missed-order check does not start while this
                    // pay is waiting on the rebind.
                    isDuringPay = true;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d("---撤销因为调起支付对onResume的限制---");
                            isDuringPay = false;
                        }
                    }, 10000);

                    // The pay is sent only after the init reply runs this callback in
                    // MSG_INIT_CALLBACK; if binding fails, the order is not sent and the callback
                    // is not called.
                    rebindService(new RebindCallback() {
                        @Override
                        public void rebindSuccess() {
                            functionPay(orderParams, callback);
                        }
                    });
                }else{//已绑定branche版本，直接支付
                    LogUtil.d("startPay---go on");
                    functionPay(orderParams, callback);
                }
            }
        }, 1000);
	}
	
	/**
	 * Reports the order to LDataCenter as a "normalPay" event; bad JSON skips the event.
	 */
	private void savePayData(String orderParams,String action){
		try {
			JSONObject param = new JSONObject(orderParams);

			PayEventEntity pay = new PayEventEntity("normalPay");
			pay.goodsId = param.optString("goodsId");
			pay.currency = currency;
			pay.count = param.optString("count");
			pay.price = param.optString("price");
			pay.time = LDataCenter.getCurrentTime();
			pay.orderId = param.optString("CPOrderId");
			pay.callbackUrl = param.optString("callbackUrl");
			pay.privateInfo = param.optString("privateInfo");

			LDataCenter.getInstance(mContext).addPayEventData(pay);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The order id is stored and KEY_HAD_CALLBACK cleared before the send, so if no result is
	 * delivered, a later onResume finds this order and queries it.
	 */
	private void functionPay(final String orderParams,LPayResultCallback callback){
		LogUtil.d("----functionPay----"+orderParams);
		savePayData(orderParams,"normalPay");
		
		try {
			JSONObject jsonObject = new JSONObject(orderParams);
			String cpOrder = jsonObject.optString("CPOrderId");
			SharePreferencesUtils.putString(mContext, KEY_LAST_ORDER, cpOrder);
			SharePreferencesUtils.putBoolean(mContext, KEY_HAD_CALLBACK, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLPayResultCallback = callback;
		
		if (mRenmevexManager != null) {
			mRenmevexManager.sendPolymerizationPayToServer(orderParams);
		}
	}
	
	/**
	 * Looks for a stored order whose result was never delivered and queries it. It returns early
	 * when pay is disabled, a check is running, the pay window is open, no order is stored, the
	 * result was delivered, or the network is down.
	 */
	public void onResume(final LPayResultCallback callback){
		if(sdkType == SDK_TYPE_WITHOUT_PAY ){
			return;
		}
		
		LogUtil.d("----onResume----OnResume is running= "+isStartOnResume);
		
		if(isStartOnResume){//只处理一次当前调用时的orderId
			return;
		}
		
		if(isDuringPay){
			return;
		}
		
		final String orderId = SharePreferencesUtils.getString(mContext, KEY_LAST_ORDER, "");
		boolean hadCallback = SharePreferencesUtils.getBoolean(mContext, KEY_HAD_CALLBACK, false);
		LogUtil.d("----onResume----orderId = " + orderId +" , hadCallback = "+hadCallback);

        if (TextUtils.isEmpty(orderId) || hadCallback) {
            return;
        }
        /** 检查网络是否可用 **/
        boolean isNet = LPayUtils.isNetworkAvailable(mContext);
        if (!isNet) {
            Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_NET_ERROR), Toast.LENGTH_SHORT).show();
            return;
        }

        // The callback is kept and the check is replayed by MSG_INIT_CALLBACK once init answers.
        if (!hasFinishInit) {
            isNeedOnResume = true;
            mLPayResultCallback = callback;
            return;
        }

		// Set before the delay so further onResume calls during the wait return at once.
		isStartOnResume = true;

        LogUtil.d("----onResume----漏单查询开始 : isNeedOnResume = " + isNeedOnResume);

		startCalberioService();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSameBinder()) {//未绑定branche 需要绑定
                    rebindService(new RebindCallback() {
                        @Override
                        public void rebindSuccess() {
                            Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_ONRESUME), Toast.LENGTH_SHORT).show();
                            functionQuery(orderId, callback);
                        }
                    });
                }else{//已绑定branche版本，直接处理onResume
                    Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_ONRESUME), Toast.LENGTH_SHORT).show();
                    functionQuery(orderId, callback);
                }
            }
        }, 1000);
	}

	/**
	 * The callback is stored only after the binder check or a successful rebind; until then any
	 * earlier callback still receives cycle-pay messages.
	 */
	public void setCyclePayCallback(final LPayCyclePayCallback callback) {
		if (sdkType == SDK_TYPE_WITHOUT_PAY ){
			return;
		}

        startCalberioService();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSameBinder()) {//未绑定branche 需要绑定
                    rebindService(new RebindCallback() {
                        @Override
                        public void rebindSuccess() {
                            functionSetCyclePayCallback(callback);
                        }
                    });
                }else{//已绑定branche版本，直接设置回调
                    functionSetCyclePayCallback(callback);
                }
            }
        }, 1000);
	}

	private void functionSetCyclePayCallback(LPayCyclePayCallback callback) {
		mLPayCyclePayCallback = callback;
	}

	public void referGiftStatus(String giftId) {
		if (sdkType == SDK_TYPE_WITHOUT_PAY ){
			return;
		}

		// Without a finished init this only shows a toast; the request is not queued.
		if (!hasFinishInit) {
			Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_INIT_WAITING), Toast.LENGTH_SHORT).show();
			return;
		}

		if (mRenmevexManager != null) {
			mRenmevexManager.referGiftStatus(giftId);
		}
	}
	
	/**
	 * 游戏中间件查询订单
	 * @param orderId
	 * @param callback
	 */
	public void queryOrderStatus(final String orderId,final LPayResultCallback callback) {
		if (sdkType == SDK_TYPE_WITHOUT_PAY ){
			return;
		}
		// Unlike onResume this does not wait for init; it shows a toast and returns without
		// calling back.
		if (!hasFinishInit) {
			Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_INIT_WAITING), Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isNet = LPayUtils.isNetworkAvailable(mContext);
		if (!isNet) {
			Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_NET_ERROR), Toast.LENGTH_SHORT).show();
			return;
		}

        startCalberioService();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isSameBinder()) {//未绑定branche 需要绑定
                    rebindService(new RebindCallback() {
                        @Override
                        public void rebindSuccess() {
                            functionQuery(orderId, callback);
                        }
                    });
                }else{//已绑定branche版本，直接查询
                    functionQuery(orderId, callback);
                }
            }
        }, 1000);
	}
	
	/**
	 * Sets isExecuting and sends the query; the reply arrives later as MSG_ORDER_STATUS_CALLBACK.
	 */
	private void functionQuery(final String orderId,final LPayResultCallback callback) {
		mLPayResultCallback = callback;
		isExecuting = true;
		JSONObject params = null;
		try {
			params = new JSONObject();
			params.put("orderId", orderId);
			params.put("appId", mAppId);
			params.put("appKey", mAppKey);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (mRenmevexManager != null) {
			mRenmevexManager.getPolymerizationPayOrderStatus(params.toString());
		}
		
		//一段时间后 执行回调   防止因为未返回而导致的无反应
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("－－已等待8s，自动回调－－");
				isExecuting = false;
				if (isStartOnResume) {
					isStartOnResume = false;
					isNeedOnResume = false;
					SharePreferencesUtils.putBoolean(mContext, KEY_HAD_CALLBACK, true);
				}
			}
		}, 8 * 1000);
	}
	
    /**
     * brand comes from ConfigInfo and goes to LDataCenter.setAppConfig. currency defaults to "RMB"
     * and feeds the pay config, the init message and pay events.
     */
    private String brand;
    private String childChannel = "";
    public static String currency = "RMB";
	
	/**
	 * Runs once from the constructor. An empty string, or JSON that fails to parse as an object,
	 * leaves every default in place because the opt reads come after the parse.
	 */
	private void parseGameInfo(String str){
		Log.d("LPayCenter", "---parseGameInfo---"+str);
		if (!TextUtils.isEmpty(str)) {
			try {
				JSONObject json = new JSONObject(str);
				isCycleGame = json.optBoolean("isCycleGame");
				tryPlayTime = json.optInt("tryPlayTime", 10);
				currency = json.optString("currency", "RMB");
				
				// sdkType 1 is normal, 2 disables all pay calls, and 3 skips CalberioAdapter init.
				sdkType = json.optInt("sdkType", SDK_TYPE_NORMAL);
				
				isNoticeOpen = json.optBoolean("isNoticeOpen", true);
				isSupportNormalPay = json.optBoolean("isSupportNormalPay", true);
				
				if (json.optBoolean("isDebug")) {
					LogUtil.isDebug = true;
				} else {
					LogUtil.isDebug = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// With tryPlayTime 10 and a stored usedTime of 250 000 ms, 250 000 / 1000 / 60
			// truncates to 4, so useableTime is 6 minutes.
			if (isCycleGame && tryPlayTime > 0) {
				usedTime = SharePreferencesUtils.getLong(mContext, KEY_PLAY_USED_TIME, 0);
				useableTime = tryPlayTime - (int)(usedTime / 1000 / 60);
				LogUtil.d("tryPlayTime = "+ tryPlayTime + ", usedTime = "+ usedTime + " , useableTime = "+useableTime);
			}
		}
	}
	
	public String getCurrency() {
		return currency;
	}
	
	/**
	 * usedTime is in milliseconds and useableTime in minutes; useableTime stays 0 unless a cycle
	 * game has a positive tryPlayTime.
	 */
	private long usedTime = 0;
	
	private int useableTime = 0;
	
	public void showExitDlg() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setMessage(StringUtils.getString(StringUtils.STR_EXIT));
		// The positive button carries the cancel text and only dismisses; the negative button
		// carries the OK text and calls exit.
		dialog.setPositiveButton(StringUtils.getString(StringUtils.STR_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(StringUtils.getString(StringUtils.STR_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
			}
		});
		dialog.create().show();
	}

    /**
     * Clears the manager and init state, then ends the process after 300 ms to let pending cleanup
     * and the pause event run; any method called after this finds mRenmevexManager null.
     */
    public void exit() {
		LogUtil.d("---- LPayCenter exit() ----mRenmevexManager is null: " + (mRenmevexManager == null));
		LDataCenter.getInstance(mContext).pagePause();
        if (mRenmevexManager != null) {
            try {
				// gameExit is sent only when notices are on, matching the open broadcast; errors
				// from it or clean are caught so the rest of the shutdown still runs.
				if( isNoticeOpen ){
					mRenmevexManager.gameExit(mContext.getPackageName());
				}
                mRenmevexManager.clean();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mRenmevexManager = null;
        CalberioAdapter.release(mContext);
        hasFinishInit = false;
        //延迟结束进程
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        }, 300);

    }

	/**
	 * Created without a Looper, so it uses the looper of the thread that constructs LPayCenter;
	 * the field initializer runs as part of the constructor.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                // If the service is connected the init message goes out at once; otherwise it goes
                // out after binding, and a failed bind sends nothing.
                case MSG_INIT:
                    if (mRenmevexManager != null) {
                        if (mRenmevexManager.hasRenmevexService()) {//如果有，直接init发
                            sendInitMsg();
                        } else {//如果没有，绑定
                            mRenmevexManager.bindRenmevexService(new BindServiceCallbackListener() {
                                @Override
                                public void bindStateCallback(boolean bindState) {
                                    if (bindState) {
                                        sendInitMsg();
                                    }
                                }
                            });
                        }
                    }
					break;
				// A reply that fails to parse shows a toast, yet the start time is still saved and
				// the pending callback still runs.
				case MSG_INIT_CALLBACK:
					String initMsg = (String) msg.obj;
					try {
						JSONObject json = new JSONObject(initMsg);
						mUserName = json.optString("Username");
						isGameMonthly = json.optBoolean("gamemonthly");
						payBrand = json.optString("payBrand");
						Log.d("LPayCenter", "初始化成功");
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, StringUtils.getString(StringUtils.STR_INIT_FAILED), Toast.LENGTH_SHORT).show();
					}

					// Saves the service's current start time; isSameBinder compares later readings
					// with this value.
					SharePreferencesUtils.putString(mContext, SHARED_KEY, getServerStartTime());
					if(mRebindCallback != null){
                        mRebindCallback.rebindSuccess();
                    }
                    LogUtil.d("--初始化回调之后 isNeedOnResume --"+isNeedOnResume +", onResumeCallback = null: "+(mLPayResultCallback == null));

					if (isNeedOnResume && mLPayResultCallback != null) {
						LogUtil.d("--初始化之后执行 onResume--");
						onResume(mLPayResultCallback);
					}
					break;
				// arg1 holds the service code, but only the JSON resultCode decides the result
				// passed on.
				case MSG_PAY_CALLBACK:
					String payMsg = (String) msg.obj;
					
					// Missing, empty or unparsable messages fall back to CODE_PAY_FAILED.
					int resultCode = CODE_PAY_FAILED;
					
					String data = "";
					if (!TextUtils.isEmpty(payMsg)) {
						try {
							JSONObject jsonobj = new JSONObject(payMsg);
							resultCode = jsonobj.optInt("resultCode", CODE_PAY_FAILED);
							data = jsonobj.optString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if (mLPayResultCallback != null) {

						// Sets the delivered flag before calling back, so repeat messages for the
						// same order are dropped and onResume no longer queries it.
						boolean hadExecuted = SharePreferencesUtils.getBoolean(mContext, KEY_HAD_CALLBACK, false);
						if (!hadExecuted) {
							SharePreferencesUtils.putBoolean(mContext, KEY_HAD_CALLBACK, true);
							mLPayResultCallback.orderResultCallback(resultCode, data);
						}
					}
					break;
				// The raw message goes to the cycle-pay callback before parsing; an iErrorCode of
				// 0, or no iErrorCode at all since optInt returns 0, marks the game as monthly.
				case MSG_CYCLE_PAY_CALLBACK:
					String cyclePayMsg = (String) msg.obj;
					JSONObject jsonObjPay = null;
					if (!TextUtils.isEmpty(cyclePayMsg)) {
						if (mLPayCyclePayCallback != null) {
							mLPayCyclePayCallback.cyclePayCallback(cyclePayMsg);
						}

						try {
							jsonObjPay = new JSONObject(cyclePayMsg);
							if (jsonObjPay.optInt("iErrorCode") == 0) {//支付成功
								isGameMonthly = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				// The gift callback is called only with a non-empty list; parse failures that
				// return null are dropped.
				case MSG_GET_GIFT_DATA:
					String giftData = (String) msg.obj;
					List<GiftEntity> parseGifts = parseGifts(giftData);
					if (mGiftCallback != null && parseGifts != null) {
						if (parseGifts.size() > 0) {
							mGiftCallback.cyclePayCallback(parseGifts);
						}
					}
					break;
				// The lastTime in obj is not read; the warning uses useableTime. For 6 minutes it
				// fires after 5 × 60 000 = 300 000 ms, and time saving starts 10 s after the trial
				// starts.
				case MSG_TRY_PLAY_START:
					/** 游戏开始 启动定时免费倒计时 **/
					//剩余一分钟时发送警告
					int remainTime = useableTime - 1;
					sendEmptyMessageDelayed(MSG_TRY_PLAY_WARNING, remainTime * 60 * 1000);
					
					sendEmptyMessageDelayed(MSG_SAVE_PLAY_TIME, 10 * 1000);
					
					break;
				case MSG_SAVE_PLAY_TIME:
					usedTime = SharePreferencesUtils.getLong(mContext, KEY_PLAY_USED_TIME, 0);
					SharePreferencesUtils.putLong(mContext, KEY_PLAY_USED_TIME, usedTime + 1000 * 10);
					sendEmptyMessageDelayed(MSG_SAVE_PLAY_TIME, 10 * 1000);
					break;
				// Exits one second later, and exit ends the process 300 ms after that.
				case MSG_TRY_PLAY_TIMEOUT:
					/** 游戏免费时间到了  退出游戏 **/
					LogUtil.d("-- MSG_TRY_PLAY_TIMEOUT --");
					
					postDelayed(new Runnable() {
						@Override
						public void run() {
							exit();
						}
					}, 1000);
					break;
				// Both arg1 and iErrorCode must be 0 for CODE_PAY_SUCCESS; for example, arg1 0
				// with iErrorCode 3 gives CODE_PAY_FAILED. The raw JSON is passed through either
				// way.
				case MSG_ORDER_STATUS_CALLBACK:
					LogUtil.d("--漏单回调完成--");
					String queryStatusMsg = (String) msg.obj;
					int codeCallback = msg.arg1;
					int code = CODE_PAY_FAILED;
					try {
						JSONObject jsonobj = new JSONObject(queryStatusMsg);
						int iErrorCode = jsonobj.optInt("iErrorCode");
						if (codeCallback == 0 && iErrorCode == 0) {
							code = CODE_PAY_SUCCESS;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if (isStartOnResume) {
						isStartOnResume = false;
						isNeedOnResume = false;
						SharePreferencesUtils.putBoolean(mContext, KEY_HAD_CALLBACK, true);
					}
					
					isExecuting = false;
					
					if (mLPayResultCallback != null) {
						mLPayResultCallback.orderResultCallback(code, queryStatusMsg);
					}
					break;
				case MSG_XIAOMI_START_SERVICE:
					/** 启动中间件 **/
					LogUtil.d("------打开中间件服务");
					Intent serviceIntent = new Intent();
					ComponentName component = new ComponentName("com.renmevex.tv","com.renmevex.tv.RenmevexService");
					serviceIntent.setComponent(component);
					serviceIntent.setPackage("com.renmevex.tv");
					serviceIntent.setAction("com.renmevex.tv.aidl");
					mContext.startService(serviceIntent);
					break;
				case MSG_TRY_PLAY_WARNING:
					/** 剩余一分钟 notice **/
					if (mRenmevexManager != null) {
						mRenmevexManager.showTryPlayView(0);
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Returns null for an empty array or input that is not a JSON array. If an element fails to
	 * parse partway through, the gifts read before it are returned.
	 */
	private List<GiftEntity> parseGifts(String json){
		List<GiftEntity> lists = null;

		try {
			JSONArray jsonArr = new JSONArray(json);
			if (jsonArr.length() < 1) {
				return lists;
			}
			lists = new ArrayList<GiftEntity>();
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonobj = jsonArr.getJSONObject(i);
				
				GiftEntity gift = new GiftEntity();
				
				gift.setGiftId(jsonobj.optString("giftId"));
				gift.setGiftName(jsonobj.optString("name"));
				gift.setGiftType(jsonobj.optString("presentType"));
				gift.setGiftContent(jsonobj.optString("presentedContents"));

				lists.add(gift);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lists;
	}
	
	
	/**
	 * Registered with the manager in rebindService; each method passes its data to mHandler as a
	 * message and returns false.
	 */
	IRenmevexPolymerizationPayCallbackListener mCallback = new IRenmevexPolymerizationPayCallbackListener() {

		@Override
		public boolean polymerizationPayInitCallBack(String result)
				throws RemoteException {
			LogUtil.d("--polymerizationPayInitCallBack  msg--"+result);
			Message msgInit= mHandler.obtainMessage();
			msgInit.what = MSG_INIT_CALLBACK;
			msgInit.obj = result;
			mHandler.sendMessage(msgInit);
			// Set directly in the callback, not in the handler, after the init message is queued.
			hasFinishInit = true;
			return false;
		}

		@Override
		public boolean getPolymerizationPayMessage(int code,String result)
				throws RemoteException {
			LogUtil.d("--getPolymerizationPayMessage  msg -- "+ code +" / " + result);
			Message msgPay = mHandler.obtainMessage();
			msgPay.what = MSG_PAY_CALLBACK;
			msgPay.obj = result;
			msgPay.arg1 = code;
			mHandler.sendMessage(msgPay);
			return false;
		}

		@Override
		public boolean getCyclePayMessage(int code, String argMessage)
				throws RemoteException {
			LogUtil.d("--getCyclePayMessage  msg -- "+ argMessage);
			Message message = mHandler.obtainMessage();
			message.what = MSG_CYCLE_PAY_CALLBACK;
			message.obj = argMessage;
			mHandler.sendMessage(message);
			return false;
		}

		// Only logged; monthly status is taken from the init and cycle-pay replies instead.
		@Override
		public boolean gameisMonthlyByUserCallback(int status)
				throws RemoteException {
			LogUtil.d("--gameisMonthlyByUserCallback  msg-- "+ status);
			
			return false;
		}

		@Override
		public boolean getGoldStatusCallback(int code, int status)
				throws RemoteException {
			LogUtil.d("--getGoldStatusCallback  msg-- "+ code +" / " + status);
			
			return false;
		}

		@Override
		public boolean setGoldStatusCallback(int code, String status)
				throws RemoteException {
			LogUtil.d("--setGoldStatusCallback  msg-- "+ code +" / " + status);
			return false;
		}

		@Override
		public boolean tryPlayStart(int lastTime) throws RemoteException {
			LogUtil.d("-- tryPlayStart -- "+ lastTime);
			
			Message message = mHandler.obtainMessage();
			message.what = MSG_TRY_PLAY_START;
			message.obj = lastTime;
			mHandler.sendMessage(message);
			return false;
		}

		@Override
		public boolean tryPlayTimeout() throws RemoteException {
			LogUtil.d("-- tryPlayTimeout -- ");
			
			Message message = mHandler.obtainMessage();
			message.what = MSG_TRY_PLAY_TIMEOUT;
			mHandler.sendMessage(message);
			
			return false;
		}

		@Override
		public boolean queryOrderStatusCallback(int code,String json)
				throws RemoteException {
			LogUtil.d("--queryOrderStatusCallback  -- code = " + code +" , json = "+json);
			
			Message message = mHandler.obtainMessage();
			message.what = MSG_ORDER_STATUS_CALLBACK;
			message.obj = json;
			message.arg1 = code;
			mHandler.sendMessage(message);
			return false;
		}

		@Override
		public boolean setGiftData(String json) throws RemoteException {
			LogUtil.d("--setGiftData  --  json = " + json);
			
			Message message = mHandler.obtainMessage();
			message.what = MSG_GET_GIFT_DATA;
			message.obj = json;
			mHandler.sendMessage(message);
			
			return false;
		}
	};

    /**
     * A single pending action run after the next init reply. mRebindCallback is static and holds
     * only the latest, so a second rebind before that reply replaces the first action.
     */
    interface RebindCallback {
        public void rebindSuccess();
    }

    static RebindCallback mRebindCallback;

    /**
     * Waits 1 s, registers mCallback, then binds; on success, MSG_INIT follows 2 s later except in
     * sdkType 2. A failed bind runs nothing and leaves the pending callback waiting.
     */
    private void rebindService(RebindCallback callback) {
        mRebindCallback = callback;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("LPayCenter", "开始初始化...");
                mRenmevexManager.setIRenmevexPolymerizationPayCallbackListener(mCallback);
                mRenmevexManager.bindRenmevexService(new BindServiceCallbackListener() {
                    @Override
                    public void bindStateCallback(boolean bindState) {
                        LogUtil.d("----bindStateCallback---- isConnected = " + bindState);
                        if (bindState && sdkType != SDK_TYPE_WITHOUT_PAY) {//直接sendmsg再执行init
                            mHandler.sendEmptyMessageDelayed(MSG_INIT, 2000);
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Time in milliseconds of the last pay call that passed the 5 s check.
     */
    long lastPayTime = 0;

    /**
     * SHARED_NAME names the preference file read from the service package; SHARED_KEY is used as
     * the key there and also in this app's own store.
     */
    public static final String SHARED_NAME = "sharedForLPay";
    public static final String SHARED_KEY = "startTime";

    /**
     * Filled from the init reply's "payBrand".
     */
    private static String payBrand = "";

    /**
     * Builds the payload for local rejections; iErrorCode repeats the negative status given as the
     * callback's first argument.
     */
    private String getErrorJson(int status, String orderId, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("strCPOrderId ", orderId);
            json.put("strErrorMsg ", msg);
            json.put("iErrorCode", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static final String DEVICE_CONNECT_FLAG = "com.device.connect.flag";

    /**
     * Only schedules work: an explicit service start and two broadcasts, each 200 ms later.
     * Callers wait one second before checking the binder so these have run.
     */
    private void startCalberioService() {
        try {
            mHandler.sendEmptyMessageDelayed(MSG_XIAOMI_START_SERVICE, 200);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent startIntent = new Intent(DEVICE_CONNECT_FLAG);
                    mContext.sendBroadcast(startIntent);

                    if (isNoticeOpen) {
                        LogUtil.d("发送 com.renmevex.game.open" );
                        Intent openInt = new Intent("com.renmevex.game.open");
                        openInt.putExtra("packageName", mContext.getPackageName());
                        mContext.sendBroadcast(openInt);//发送游戏打开的消息
                    }else{
                        LogUtil.d("不发送 game.open" );
                    }

                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the start time the com.renmevex.tv package stores in its own shared preferences;
     * returns "none" when that package is not installed or the key is absent, which isSameBinder
     * treats as never matching.
     */
    private String getServerStartTime() {
        String time = "none";
        try {
            SharedPreferences pre = mContext.createPackageContext("com.renmevex.tv", Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences(SHARED_NAME, Context.MODE_MULTI_PROCESS);
            time = pre.getString(SHARED_KEY, "none");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d("----getServerStartTime----" + time);
        return time;
    }

    /**
     * Returns false when no start time has been saved (no init reply yet) or the saved value is
     * "none". Otherwise it compares the saved value with the service's current one: saved "123"
     * against a current "456" gives false and forces a rebind.
     */
    private boolean isSameBinder() {
        boolean isSameBinder = false;
        if (!SharePreferencesUtils.containsKey(mContext, SHARED_KEY)) {
            LogUtil.d("isSameBinder:  " + "未保存serverStartTime（maybe初始化无回调）");
            return isSameBinder;
        }
        if ("none".equals(SharePreferencesUtils.getString(mContext, SHARED_KEY, "no time"))) {
            LogUtil.d("isSameBinder:  " + "保存的serverStartTime = none（中间件版本过旧）");
            return isSameBinder;
        }
        String saveStartTime = SharePreferencesUtils.getString(mContext, SHARED_KEY, "no time");
        String serverStartTime = getServerStartTime();
        LogUtil.d("isSameBinder: " + "savedTime = " + saveStartTime + "  ,  serverStartTime = " + serverStartTime);
        isSameBinder = saveStartTime.equals(serverStartTime);
        return isSameBinder;
    }
}
