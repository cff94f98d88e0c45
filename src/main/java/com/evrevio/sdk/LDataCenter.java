/*
 * Collects app analytics (page visit times, payment config, payment events and custom events) and
 * hands each record to the JsonFileUtils singleton. One lazily created instance stores the device
 * UUID and its own start time when it is built. init starts a tick timer and asks JsonFileUtils to
 * refer and create its file; a reply whose Status is not 1 is reported through the handler.
 * pageResume and pagePause are meant to be called in pairs. Resume stores a shared current page
 * and starts a ten-second loop that calls updateRunJson. Pause computes the stay time and either
 * merges it into the last record for that class or adds a new record.
 */
package com.evrevio.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evrevio.sdk.entity.EventDataEntity;
import com.evrevio.sdk.entity.PageDataEntity;
import com.evrevio.sdk.entity.PayConfigEntity;
import com.evrevio.sdk.entity.PayEventEntity;
import com.evrevio.sdk.utils.FileReferListener;
import com.evrevio.sdk.utils.JsonFileUtils;
import com.calberio.lpaysdk.utils.LogUtil;
import com.evrevio.sdk.utils.UuidUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LDataCenter {

	public static final String TAG = "LDataCenter";
	
	/**
	 * Created on the first getInstance call. Later calls ignore their Context and return this same
	 * object.
	 */
	private static LDataCenter mInstance ;
	private Context mContext;
	
	public static final int MSG_GET_UUID = 0x100;
	public static final int MSG_REFER_FAILED = 0x200;
	public static final int MSG_REFRESH_TIME = 0x300;
	
	/**
	 * The page most recently resumed. It is static, so one value is shared; each pageResume
	 * replaces it and pagePause reads it.
	 */
	private static PageDataEntity pageEntity;
	/**
	 * Holds the last written record for each class name and is created on the first recorded
	 * pause. pagePause uses it to merge repeat visits.
	 */
	private HashMap<String , PageDataEntity> mPageMap;
	/**
	 * Set by the first init, but init still runs again while JsonFileUtils.filePath is empty.
	 */
	boolean hasInit = false;
	
	public static String uuid = "";
	
	/**
	 * Incremented by the startTimer task every two seconds, so it counts ticks rather than
	 * seconds: ten seconds after init it holds 5.
	 */
	public static int secondCount = 0;
	Timer timer ;
	TimerTask task;
	
	/**
	 * Local time at which the singleton was constructed, as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String appStartTime ;
	
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that creates this
	 * instance, and the refer callback posts its failure here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_TIME:
				JsonFileUtils.getInstance(mContext).updateRunJson();
				// Drops the pending delayed refresh before queueing the next one. A pageResume
				// during the loop therefore restarts it rather than adding a second parallel loop.
				this.removeMessages(MSG_REFRESH_TIME);
				this.sendEmptyMessageDelayed(MSG_REFRESH_TIME, 10000);
				break;
			case MSG_REFER_FAILED:
				LogUtil.d("---数据上传失败---");
				break;
			}
		}
	};
	
	public static LDataCenter getInstance(Context context){
		if(mInstance == null){
			mInstance = new LDataCenter(context);
		}
		return mInstance;
	}
	
	private LDataCenter(Context context){
		mContext = context;
		getUUID(context);
		appStartTime = getCurrentTime();
	}
	
	/**
	 * 数据初始化
	 */
	public void init(){
		// Runs again if the file path is still empty even after a previous init; each run
		// replaces the Timer of the one before.
		if(!hasInit || TextUtils.isEmpty(JsonFileUtils.filePath)){
			// startTimer cancels any earlier Timer first, so repeated init calls keep one counter
			// running.
			startTimer();
			try{
				JsonFileUtils.getInstance(mContext).referAndCreate(new FileReferListener() {
					@Override
					public void onResult(String result) {
						try{
							JSONObject jo = new JSONObject(result);
							// optInt gives 0 when "Status" is missing, so such a reply counts as a
							// failure. A reply that is not valid JSON fails in the catch below.
							int status = jo.optInt("Status");
							if(status != 1){
								mHandler.sendEmptyMessage(MSG_REFER_FAILED);
							}
						}catch(Exception e){
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_REFER_FAILED);
						}
					}
				});
			}catch(Exception e){
				e.printStackTrace();
				LogUtil.d("------ createRootFile  ERROR ---  ");
			}
			// Set even when referAndCreate throws. Whether init runs again then depends only on
			// filePath being empty.
			hasInit = true;
		}
	}
	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentTime(){
		// Uses the default time zone with a 24-hour clock. A new formatter is made on every call.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		long now = System.currentTimeMillis();
        return df.format(new Date(now));
	}
	
	/**
	 * 将时间转换成字符串格式
	 * @param time
	 * @return
	 */
	private String getTime(long time){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		return df.format(new Date(time));
	}
	
	/**
	 * 计算时间差
	 * @param start
	 * @param end
	 * @return
	 */
	private int getTimeCount(long start ,long end ){
		long count = end - start;
		// Durations of up to one second, including negative ones, become 0; longer ones are whole
		// seconds rounded down. For example, 1000 ms gives 0, 1001 ms gives 1 and 2999 ms gives 2.
		return count <= 1000 ? 0 : (int)(count/1000);
	}
	
	public void setDebugModel(boolean isDebug){
		JsonFileUtils.getInstance(mContext).setDebug(isDebug);
	}
	
	/**
	 * 设置平台数据
	 * @param appId
	 * @param configChannelID
	 * @param channelID
	 */
	public void setAppConfig(String appId ,String configChannelID, String channelID){
		// Null and empty values are both replaced: appId becomes "0" and each channel becomes
		// "none".
		if(TextUtils.isEmpty(appId)){
			appId = "0";
		}
		if(TextUtils.isEmpty(configChannelID)){
			configChannelID = "none";
		}
		if(TextUtils.isEmpty(channelID)){
			channelID = "none";
		}
		JsonFileUtils.getInstance(mContext).setAppConfig(appId ,configChannelID, channelID);
	}
	
	private void getUUID(Context context){
		uuid = UuidUtils.getUUID(context);
	}
	
	public void pageResume(String pageName , String className){
		LogUtil.d("--pageResume--"+pageName +" / "+className);
		pageEntity = new PageDataEntity();
		pageEntity.startT = System.currentTimeMillis();
		pageEntity.pageName = pageName;
		pageEntity.className = className;
		pageEntity.startTime = getTime(pageEntity.startT);
		
		// Starts the ten-second refresh loop, or restarts it if it is already running.
		mHandler.sendEmptyMessage(MSG_REFRESH_TIME);
	}
	public void pagePause(){
		LogUtil.d("--pagePause--");
		if(pageEntity != null){
			pageEntity.endT = System.currentTimeMillis();
			pageEntity.endTime = getTime(pageEntity.endT);
			int stayTime = getTimeCount(pageEntity.startT ,pageEntity.endT);
			// A visit of about one second or less writes nothing. pageEntity stays set, so a
			// second pause without a resume measures again from the same start.
			if(stayTime < 1){
				return;
			}
			pageEntity.stayTime = stayTime;
			pageEntity.count = 1;
			PageDataEntity temp ;
			if(mPageMap == null){
				mPageMap = new HashMap<String, PageDataEntity>();
			}
			temp = mPageMap.get(pageEntity.className);
			if(temp != null){
				// Measures from the stored record's start, not its end. If that visit began 31
				// minutes ago, 1860 s exceeds 1800 and a new record replaces it. Otherwise counts
				// and stay times are added: a stored stayTime of 40 with count 1, plus a stay of
				// 20, becomes 60 with count 2.
				int timeMin = getTimeCount(temp.startT ,System.currentTimeMillis());
				if(timeMin > 30*60){
					JsonFileUtils.getInstance(mContext).addPage(pageEntity);
					mPageMap.put(pageEntity.className, pageEntity);
				}else{
					temp.endTime = pageEntity.endTime;
					temp.count = temp.count + 1;
					temp.stayTime = temp.stayTime + stayTime;
					JsonFileUtils.getInstance(mContext).updatePage(temp);
				}
			}else{
				JsonFileUtils.getInstance(mContext).addPage(pageEntity);
				mPageMap.put(pageEntity.className, pageEntity);
			}
			// Run data is written after every pause that records a visit.
			JsonFileUtils.getInstance(mContext).updateRunJson();
			LogUtil.d("--pagePause--" + pageEntity.className + "  /  " + "startT = " + pageEntity.startTime + "  /  endT = " + pageEntity.endTime );
		}
	}
	
	public void addPayConfigData(PayConfigEntity entity){
		JsonFileUtils.getInstance(mContext).addPayConfig(entity);
	}
	
	public void addPayEventData(PayEventEntity entity){
		JsonFileUtils.getInstance(mContext).addPayEvent(entity);
	}
	
	public void addEventData(EventDataEntity entity){
		JsonFileUtils.getInstance(mContext).addEvent(entity);
	}
	
	private void startTimer(){
		if(timer != null){
			timer.cancel();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				secondCount ++;
			}
		};
		timer = new Timer();
		// The first tick comes after 2000 ms, then one every 2000 ms, on the Timer's own thread.
		timer.schedule(task, 2000, 2000);
	}

	
	
}
