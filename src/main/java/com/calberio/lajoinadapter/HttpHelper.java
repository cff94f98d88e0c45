package com.calberio.lajoinadapter;

import android.content.Context;
import android.util.Log;

import com.calberio.httplib.CalberioHttpCenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;

public class HttpHelper {

    public static String requestByHttpPost(Context cxt, String url, Map<String, String> param) throws Exception {

        HttpClient client = CalberioHttpCenter.getInstance(cxt).getProxyHttpClient();
        HttpPost httpRequest = new HttpPost(url);
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                5000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                10000);


        List<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
        Set<String> keySet = param.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            BasicNameValuePair paramItem = new BasicNameValuePair(key, param.get(key));
            paramList.add(paramItem);
        }
        HttpEntity httpEntity = new UrlEncodedFormEntity(paramList, HTTP.UTF_8);
        httpRequest.setEntity(httpEntity);

        HttpResponse response = client.execute(httpRequest);
        int state = response.getStatusLine().getStatusCode();

        if (state >= 200 && state < 300) {
        } else {
            Log.d("Calberio", "http post request error! errorCode:" + state);
            throw new IOException("http post request error! errorCode:" + state);
        }

        InputStream stream = response.getEntity().getContent();
        String result = readInputStream(stream);
        if (stream != null) {
            stream.close();
        }
        return result;
    }

    private static String readInputStream(InputStream inputStream) throws IOException {
        BufferedReader reader = null;
        StringBuffer result = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String temp;

            while ((temp = reader.readLine()) != null) {
                result.append(temp);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        Log.d("Calberio", "Get Data : " + result.toString());
        return result.toString();
    }
}
