/*
 * Keeps collected statistics (run timing, app and device data, pages, events, pay config) as one
 * JSON document in one of two alternating files in the app's private files directory, and posts
 * the previous run's file to a server on a background thread. referAndCreate must run first: it
 * sets dirPath, oldFile and filePath, and before that filePath is empty, so the write methods fail
 * inside their catch blocks. Each add, update or set method reads the whole current file, parses
 * it, changes the object under KEY_ROOT and rewrites the whole file. The single instance keeps the
 * first Context it was given. The static runEntity carries run timing from createJson to
 * updateRunJson.
 */
package com.evrevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calberio.lajoinadapter.HttpHelper;
import com.calberio.lpaysdk.utils.LogUtil;
import com.evrevio.sdk.LDataCenter;
import com.evrevio.sdk.entity.AppDataEntity;
import com.evrevio.sdk.entity.DeviceDataEntity;
import com.evrevio.sdk.entity.EventDataEntity;
import com.evrevio.sdk.entity.PageDataEntity;
import com.evrevio.sdk.entity.PayConfigEntity;
import com.evrevio.sdk.entity.PayEventEntity;
import com.evrevio.sdk.entity.RunDataEntity;
import com.renmevex.config.utils.MD5Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileUtils {

	/**
	 * UuidUtils also uses this as its log tag.
	 */
	public static final String TAG = "JsonFileUtils";
	
	//交替使用的数据文件名
	public static final String FILE_DATA_JSON1 = "calberio_data_1.json";
	/**
	 * Only these two names are ever used, so the files directory holds at most two data files.
	 */
	public static final String FILE_DATA_JSON2 = "calberio_data_2.json";
	
	//数据上传地址
	private static final String URL_REFER = System.getProperty("evrevio.statistics.url", "https://statistics.example/index.php");
	
	//内存中json文件中的Key
	public static final String KEY_ROOT = "CalberioStatistics";
	
	//内存中键值对中的 key
	public static final String KEY_DEBUG = "isDebug";
	public static final String KEY_PAGE_ITEM = "page";
	
	/**
	 * Key in the "ldata" SharedPreferences under which the name of this run's data file is saved,
	 * so the next run knows which file to upload.
	 */
	public static final String KEY_FILE_NAME = "data_file";
	
	public static final String KEY_PAGES = "pages";
		public static final String KEY_PAGES_NAME = "pageName";
		public static final String KEY_PAGES_STARTTIME = "startTime";
		public static final String KEY_PAGES_ENDTIME = "endTime";
	
	public static final String KEY_RUN = "run";
	public static final String KEY_EVENTS = "events";
	public static final String KEY_APP = "app";
	public static final String KEY_DEVICE = "device";
	public static final String KEY_PAY_CONFIG = "payconfig";
	
	/**
	 * Set by referAndCreate. getJsonData reads dirPath and oldFile later, from the upload thread.
	 */
	private static String dirPath = "";
	public static String filePath = "";
	private static String oldFile = "";
	/**
	 * Holds the last server response; a failed request sets it to null, which the listener gets.
	 */
	static String result = "";
	/**
	 * Created on the first getInstance call. Later calls return it and ignore the Context they
	 * pass.
	 */
	private static JsonFileUtils mInstance;
	/**
	 * Replaced by each createJson call. updateRunJson does nothing while it is null.
	 */
	private static RunDataEntity runEntity;
	
	private Context context;
	
	public static JsonFileUtils getInstance(Context context){
		if(mInstance == null){
			mInstance = new JsonFileUtils(context);
		}
		return mInstance;
	}
	
	private JsonFileUtils(Context _context){
		context = _context;
	}
	
	/**
	 * 存在旧的数据文件时，将其提交到服务器；
	 * 然后创建新的本地存储数据的文件。
	 * @throws Exception
	 */
	public void referAndCreate(FileReferListener referListener) throws  Exception {
		
		// Files here are private to the app.
		dirPath = context.getFilesDir().getPath();//存储到  data/data/包名/files 目录下
		
		SharedPreferences sp = context.getSharedPreferences("ldata", Context.MODE_PRIVATE);
		// Gives "" on the first run, so nothing is uploaded then.
		oldFile = sp.getString(KEY_FILE_NAME, "");
		
		// refer2Server returns at once. The upload reads the old file on its own thread while this
		// method goes on to write the other file.
		if(!TextUtils.isEmpty(oldFile)){
			//存在之前老的的文件，向服务器提交数据
			refer2Server(oldFile, referListener);
		}
		
		//本次要使用的数据文件
		String fileName;
		// Alternates names: if the last file was calberio_data_1.json this run uses
		// calberio_data_2.json, and any other stored value, including empty, selects
		// calberio_data_1.json. This keeps the file being uploaded from being the one about to be
		// overwritten.
		if(oldFile.equals(FILE_DATA_JSON1)){
			fileName = FILE_DATA_JSON2;
		}else{
			fileName = FILE_DATA_JSON1;
		}
		
		File dataFile = new File(dirPath, fileName);
		// commit writes the preference before returning, so the next run uploads this file even if
		// the app stops soon after.
		sp.edit().putString(KEY_FILE_NAME, fileName).commit();
		// If the file is left over from two runs ago, it is kept here but overwritten by
		// createJson. For example, run 1 writes _1, run 2 uploads _1 and writes _2, and run 3
		// uploads _2 and rewrites _1.
		if(!dataFile.exists()){
			dataFile.createNewFile();
		}
		
		filePath = dataFile.getPath();
		
		createJson(filePath);
	}
	
	/** 设置是否输出log */
	public void setDebug(boolean flag){
		// If the file is missing or empty, readJson gives "". Parsing "" throws, the exception is
		// caught, and nothing is written.
		String oldJsonString = readJson(filePath);
		try {
			JSONObject root = new JSONObject(oldJsonString);
			JSONObject calberio = root.getJSONObject(KEY_ROOT);
			// Stored as the int 1 or 0, the same form createJson uses for the default.
			calberio.put(KEY_DEBUG, flag ? 1: 0);
			
			saveJSON(root.toString(), filePath);
			
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	/** 配置参数 */
	public void setAppConfig(String _appid, String _configChannelID, String _channelID){
		// Overwrites the appID and channelID that createAppJson took from AppDataEntity, and adds
		// configChannelID.
		String oldJsonString = readJson(filePath);
		try {
			JSONObject root = new JSONObject(oldJsonString);
			JSONObject calberio = root.getJSONObject(KEY_ROOT);
			JSONObject app = calberio.getJSONObject(KEY_APP);
			
			app.put("appID", _appid);
			app.put("configChannelID", _configChannelID);
			app.put("channelID", _channelID);
			
			saveJSON(root.toString(), filePath);
			
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建新的json 文件，并写入 基础数据（写入当前的 filePath）。
	 * @param _filePath
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void createJson(String _filePath) throws  FileNotFoundException, IOException{
		LogUtil.d("start craete  JSON: ---  " + _filePath);
		try {
			
			JSONObject root = new JSONObject();
			
			// The new run record starts from LDataCenter.appStartTime. The sign is the MD5 of
			// "calberio" followed by that start time.
			runEntity = new RunDataEntity();
			runEntity.localStartTime = LDataCenter.appStartTime;
			runEntity.sign =MD5Util.Md5("calberio"+ LDataCenter.appStartTime);
			root.put(KEY_RUN, createRunJson(runEntity));
			root.put(KEY_APP,  createAppJson(new AppDataEntity(context)));
			root.put(KEY_DEVICE,  createDeviceJson(new DeviceDataEntity(context)));
			root.put(KEY_DEBUG,  0);//默认不输出日志
			root.put(KEY_PAGES, new JSONArray());
			root.put(KEY_EVENTS, new JSONArray());
			
			JSONObject calberio = new JSONObject();
			// Resulting layout: {"CalberioStatistics": {run, app, device, isDebug, pages, events}}.
			// All readers look up KEY_ROOT first.
			calberio.put(KEY_ROOT, root);
			
			saveJSON(calberio.toString(), filePath);
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	/**将json文件中的内容保存到文件*/
	private void saveJSON(String data, String _filePath) throws  FileNotFoundException, IOException{
		// FileWriter truncates the file before writing. Errors from opening or writing are printed
		// and not rethrown, so callers get no sign that a save failed.
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(_filePath)); 
			writer.write(data);
		}catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(writer != null){
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**读取本地文件的数据*/
	public static String readJson(String _filePath){
		// Lines are joined without separators. For JSON this only drops whitespace between tokens.
		// A missing file gives "".
		File file =  new File(_filePath);
		BufferedReader reader = null;
		StringBuffer content = new StringBuffer();
		try {  
			reader = new BufferedReader(new FileReader(file));  
			String tempString = null;  
			
			while( (tempString = reader.readLine()) != null){  
				content.append(tempString);
			}  
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {  
			e.printStackTrace(); 
		}finally{
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content.toString();
	}
	
	/**
	 * 创建app json数据
	 */
	private JSONObject createAppJson(AppDataEntity _AppDataBean){
		// If a put throws, the object is returned with only the fields added before the failure.
		LogUtil.d("start createAppJson ---  ");
		JSONObject appJson = new JSONObject();
		try {
			appJson.put("appID", _AppDataBean.appID);
			appJson.put("appPkg", _AppDataBean.appPkg);
			appJson.put("appName", _AppDataBean.appName);
			appJson.put("versionCode", _AppDataBean.versionCode);
			appJson.put("versionName", _AppDataBean.versionName);
			appJson.put("channelID", _AppDataBean.channelID);
			appJson.put("uuid", _AppDataBean.uuid);
			appJson.put("isSysApp", _AppDataBean.isSysApp);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return appJson;
	}
	
	/** 更新 Run Json */
	public void updateRunJson(){
		
		if(runEntity != null){
			String jsonString = readJson(filePath);
			try {
				JSONObject root = new JSONObject(jsonString);
				JSONObject calberio = root.getJSONObject(KEY_ROOT);
				JSONObject run = calberio.getJSONObject(KEY_RUN);
				// The stored value is LDataCenter.secondCount doubled and turned into text, so a
				// count of 30 is saved as "60".
				runEntity.foregroundTimeCount =LDataCenter.secondCount*2+"";
				
				// backgroundTimeCount is written as the entity holds it. No shown code changes it
				// after creation.
				run.put("backgroundTimeCount", runEntity.backgroundTimeCount);
				run.put("foregroundTimeCount", runEntity.foregroundTimeCount);
				run.put("localStartTime", runEntity.localStartTime);
				run.put("sign", runEntity.sign);
				
				saveJSON(root.toString(), filePath);
				
			} catch (Exception e) {
				//参数有误
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * 创建run json
	 */
	private JSONObject createRunJson(RunDataEntity _runDataBean){
		JSONObject runJson = new JSONObject();
		
		try {
			runJson.put("backgroundTimeCount", _runDataBean.backgroundTimeCount);
			runJson.put("foregroundTimeCount", _runDataBean.foregroundTimeCount);
			runJson.put("localStartTime", _runDataBean.localStartTime);
			runJson.put("sign", _runDataBean.sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("start createRunJson ---  " + runJson.toString());
		
		return runJson;
	}
	
	/**
	 * 创建page json
	 */
	private JSONObject createPageJson(PageDataEntity _pageBean){
		
		// count and stayTime are stored as strings here. updatePage later puts the raw field
		// values, so their JSON form can change after an update.
		JSONObject pageJson = new JSONObject();
		
		try {
			pageJson.put("pageName", _pageBean.pageName);
			pageJson.put("className", _pageBean.className);
			pageJson.put("startTime", _pageBean.startTime);
			pageJson.put("endTime", _pageBean.endTime);
			pageJson.put("count", _pageBean.count +"");
			pageJson.put("stayTime", _pageBean.stayTime+"");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("createPageJson ---  "  + pageJson.toString());
		return pageJson;
	}
	
	/**
	 * 创建 普通事件 event json
	 */
	private JSONObject createEventJson(EventDataEntity _eventBean){
		
		JSONObject eventJson = new JSONObject();
		
		try {
			eventJson.put("eventID", _eventBean.getEventId());
			// The event parameters are nested as a JSON object under "params". This is the same
			// eventID/params shape that createPayJson builds.
			eventJson.put("params", new JSONObject(_eventBean.getParams()));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LogUtil.d("createEventJson ---  "  + eventJson.toString());
		
		return eventJson;
	}
	
	/**支付配置信息*/
	public void addPayConfig(PayConfigEntity payconf){
		// Puts the object under KEY_PAY_CONFIG, replacing any earlier pay config in the file.
		LogUtil.d("start addPayConfig ---  ");
		String jsonString = readJson(filePath);
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject calberio = root.getJSONObject(KEY_ROOT);
			
			JSONObject pubJson = new JSONObject();
			pubJson.put("appId", payconf.appId);
			pubJson.put("gameType", payconf.gameType);
			pubJson.put("sdkType", payconf.sdkType);
			pubJson.put("tryPlayTime", payconf.tryPlayTime);
			pubJson.put("payChannel", payconf.payChannel);
			pubJson.put("currency", payconf.currency);
			
			calberio.put(KEY_PAY_CONFIG, pubJson);
			
			saveJSON(root.toString(), filePath);
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建 支付相关事件 event json
	 */
	private JSONObject createPayJson(PayEventEntity _payBean){
		
		LogUtil.d("start createPayJson ---  ");
		JSONObject payJson = new JSONObject();
		
		try {
			// The pay fields go under "params", so pay events sit in the same events array as
			// normal events and have the same shape.
			payJson.put("eventID", _payBean.getEventId());
			JSONObject params = new JSONObject();
			
			params.put("time", _payBean.time);
			params.put("goodsId", _payBean.goodsId);
			params.put("calberioGid", _payBean.calberioGid);
			params.put("orderId", _payBean.orderId);
			params.put("price", _payBean.price);
			params.put("count", _payBean.count);
			params.put("openId", _payBean.openId);
			params.put("userId", _payBean.userId);
			params.put("currency", _payBean.currency);
			params.put("callbackUrl", _payBean.callbackUrl);
			params.put("privateInfo", _payBean.privateInfo);
			params.put("payResult", _payBean.payResult);
			
			payJson.put("params", params);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("createPayJson ---  "  + payJson.toString());
		return payJson;
	}
	
	
	/**
	 * 创建 device json
	 */
	private JSONObject createDeviceJson(DeviceDataEntity _deviceBean){
		LogUtil.d("start createDeviceJson ---  ");
		JSONObject deviceJson = new JSONObject();
		
		try {
			deviceJson.put("osType", _deviceBean.osType);
			deviceJson.put("osVersion", _deviceBean.osVersion);
			deviceJson.put("model", _deviceBean.model);
			deviceJson.put("deviceId", _deviceBean.deviceId);
			deviceJson.put("brand", _deviceBean.brand);
			deviceJson.put("manufacturer", _deviceBean.manufacturer);
			deviceJson.put("macAddress", _deviceBean.macAddress);
			deviceJson.put("isRoot", _deviceBean.isRoot);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return deviceJson;
	}
	
	/**添加 page json*/
	public void addPage(PageDataEntity pageBean){
		// Appends a new entry. Calling this twice with the same page gives two entries. updatePage
		// changes only the first entry whose className and startTime match.
		String jsonString = readJson(filePath);
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject calberio = root.getJSONObject(KEY_ROOT);
			JSONArray array = calberio.getJSONArray(KEY_PAGES);
			
			JSONObject pageJson = createPageJson(pageBean);
			array.put(pageJson);
			saveJSON(root.toString(), filePath);
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	/**更新 page json，修改了 count，stayTime 相关内容*/
	public void updatePage(PageDataEntity pageBean){
		LogUtil.d("updatePage ---  " + pageBean.startTime + " / count = " + pageBean.count + " / stayTime = "+ pageBean.stayTime);
		String jsonString = readJson(filePath);
		try {
			JSONObject root = new JSONObject(jsonString);
			JSONObject calberio = root.getJSONObject(KEY_ROOT);
			JSONArray array = calberio.getJSONArray(KEY_PAGES);
			
			// Entries are matched on the pair of className and startTime, and the loop stops at
			// the first match. If nothing matches, the file is rewritten unchanged. An entry
			// without className or startTime makes getString throw, and then nothing is saved.
			for(int i=0; i<array.length(); i++){
				JSONObject json = array.getJSONObject(i);
				String jClassName = json.getString("className");
				String jStartTime = json.getString("startTime");
				
				if(jClassName.equals(pageBean.className) && jStartTime.equals(pageBean.startTime)){
					json.put("endTime", pageBean.endTime);
					json.put("count", pageBean.count );
					json.put("stayTime", pageBean.stayTime);
					break;
				}
			}
			
			saveJSON(root.toString(), filePath);
			
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	
	/**添加 普通 event json*/
	public void addEvent(EventDataEntity eventBean){
		String jsonString = readJson(filePath);
		try {
			JSONObject root = new JSONObject(jsonString);

			JSONObject calberio = root.getJSONObject(KEY_ROOT);
			// Normal and pay events share this array, so the order of entries follows the order of
			// the addEvent and addPayEvent calls.
			JSONArray array = calberio.getJSONArray(KEY_EVENTS);
			
			JSONObject eventJson = createEventJson(eventBean);
			array.put(eventJson);
			saveJSON(root.toString(), filePath);
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	/**添加 pay event json*/
	public void addPayEvent(PayEventEntity eventBean){
		String jsonString = readJson(filePath);
		try {
			JSONObject root = new JSONObject(jsonString);
			JSONObject calberio = root.getJSONObject(KEY_ROOT);
			JSONArray array = calberio.getJSONArray(KEY_EVENTS);
			
			JSONObject eventJson = createPayJson(eventBean);
			array.put(eventJson);
			saveJSON(root.toString(), filePath);
		} catch (Exception e) {
			//参数有误
			e.printStackTrace();
		}
	}
	
	/**获取旧json文件中的文本数据*/
	public String getJsonData(){
		// Reads the previous run's file (oldFile), not the current filePath. It returns "" if the
		// file cannot be opened or read.
		BufferedReader reader = null;
		try {
			File file = new File(dirPath, oldFile);
			reader = new BufferedReader(new FileReader(file.getPath())); 
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		try {
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			return buffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**将旧数据文件中的数据发送到服务器*/
	public void refer2Server(String _fileName, final FileReferListener _referListener){
		LogUtil.d("--- start  refer2Server --- " + _fileName);
		
		// Each call starts a new thread. The caller does not wait for the request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				String jsonData = getJsonData();
				LogUtil.d("---getJsonData--- " + jsonData);
				
				// If the old file is empty or unreadable, no request is sent and the listener is
				// never called.
				if(!TextUtils.isEmpty(jsonData)){
					try {
						Map<String, String> params = new HashMap<String, String>(3);
						// The whole document is sent as one form field, named by the value of
						// LDataCenter.uuid.
						params.put(LDataCenter.uuid, jsonData);//使用uuid作为key，value 是本地的json数据
						
						// result is static, so concurrent uploads write to the same field.
						result = HttpHelper.requestByHttpPost(context, URL_REFER, params);
						
					} catch (Exception e) {
						e.printStackTrace();
						result = null;
					}
					
					if(_referListener != null){
						// The listener runs on this background thread, not on the caller's thread.
						_referListener.onResult(result);
					}
					
					LogUtil.d("---getData  from  server ---   "+ result);
				}
			}
		}).start();
	}
}
