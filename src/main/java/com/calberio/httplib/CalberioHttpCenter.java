/*
 * Decides whether outgoing HTTP goes out directly or through a proxy, based on a brand string held
 * in a static field. The singleton constructor runs init, which reads the brand from shared
 * preferences and falls back to the brand in the config info when that is empty. setBrand can
 * overwrite the brand later. Both factory methods read the brand on every call, so a change takes
 * effect from the next connection or client they create.
 */
package com.calberio.httplib;

import android.content.Context;
import android.text.TextUtils;

import com.example.proxysdk.ProxySdk;
import com.calberio.httplib.config.ConfigInfo;
import com.calberio.httplib.config.ConfigUtils;
import com.calberio.httplib.utils.Constants;
import com.calberio.lpaysdk.SharePreferencesUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * 网络请求核心类
 * 
 */
public class CalberioHttpCenter {
	
	private static CalberioHttpCenter mInstance;
	private Context mContext;
	static URL url;
	/**
	 * Static, so init and setBrand on any instance change the routing for every caller; an empty
	 * value means direct connections.
	 */
	private static String brand = "";
	
	/**
	 * Only the context passed on the first call is stored and handed to init; contexts passed on
	 * later calls are ignored.
	 */
	public static CalberioHttpCenter getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new CalberioHttpCenter(context);
		}
		
		return mInstance;
	}
	
	private CalberioHttpCenter(Context context) {
		this.mContext = context;
		init(mContext);
	}
	
	/**
	 * The brand saved in preferences wins; the config brand is used only when that one is empty,
	 * and if both are empty the brand stays empty.
	 */
	public void init(Context context) {
		brand = getBrand(context);
		if (TextUtils.isEmpty(brand)) {
			ConfigInfo configInfo = ConfigUtils.getConfigInfo(context);
			if (configInfo != null && !TextUtils.isEmpty(configInfo.getBrand())) {
				brand = configInfo.getBrand();
			}
		}
	}
	
	public String getBrand(Context context) {
		// Reads the key "brand", with "" when it is absent.
		return SharePreferencesUtils.getString(context, "brand", "");
	}
	
	public String getConfigs(Context context) {
		return SharePreferencesUtils.getString(context, "config_content", "");
	}
	
	/**
	 * Changes only the in-memory value and does not write preferences, so a later init call
	 * reloads the saved brand over it.
	 */
	public void setBrand(String brand) {
		CalberioHttpCenter.brand = brand;
	}
	
	/************************************代理*****************************************************/

	/**
	 * 
	 * @Title: getProxyHttpConnection
	 * @Description: 按品牌返回直连或代理的连接，失败时返回null
	 */
	public HttpURLConnection getProxyHttpConnection(String urlString) {
		// Stays null when the URL is malformed or opening fails; the exception is only printed, so
		// callers must check the result for null.
		HttpURLConnection connection = null;
		try {
			// Kept in a local variable, so each caller connects to its own URL.
			URL url = new URL(urlString);
			// Only the brand "hubei" goes through the hubei proxy. Any other brand, or an empty
			// one, connects directly.
			if (TextUtils.isEmpty(brand) || !brand.equals(Constants.BRAND_HUBEI_TELECOM)) {
				 connection = (HttpURLConnection) url.openConnection();
			}else{
				// 需要使用代理
				connection = ProxySdk.getInstance().getProxyHttpUrlConnection(url,
						Constants.HTTP_IP_HUBEI_TELECOM, Constants.HTTP_PORT_HUBEI_TELECOM);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return connection;
	}
	
	
	/**
	 * 
	 * @Title: getProxyHttpClient
	 * @return HttpClient 
	 */
	public HttpClient getProxyHttpClient() {
		HttpClient httpClient = null;
		// Same brand test as getProxyHttpConnection, but with no try/catch here, so an exception
		// from the proxy SDK reaches the caller.
		if (TextUtils.isEmpty(brand) || !brand.equals(Constants.BRAND_HUBEI_TELECOM)) {
			httpClient = new DefaultHttpClient();
		} else {
			// 需要使用代理
			httpClient = ProxySdk.getInstance().getProxyHttpClient(Constants.HTTP_IP_HUBEI_TELECOM,
					Constants.HTTP_PORT_HUBEI_TELECOM);
		}
		return httpClient;
	}
	
}
