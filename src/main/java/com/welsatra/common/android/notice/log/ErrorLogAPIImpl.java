/*
 * Sends one error log to a server as an HTTP POST and reports whether any response body came back.
 * sendFailLog builds a fresh HttpClient, wraps the error text in a JSON object describing the app,
 * device and locale, posts it as UTF-8 text/plain, and then reads and logs the reply. Every
 * exception from the request is caught and logged, so callers only see a boolean.
 */
package com.welsatra.common.android.notice.log;

import com.welsatra.common.android.notice.LineNoticeConfig;
import com.welsatra.common.android.notice.api.ApiHelper;
import com.welsatra.common.android.notice.commons.HttpClientHelper;
import com.welsatra.common.android.notice.commons.LogObject;
import com.welsatra.common.android.notice.commons.SimpleHttpClient;
import com.welsatra.common.android.notice.util.DeviceUtil;
import com.welsatra.common.android.notice.util.VersionUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogAPIImpl {
	private static LogObject log = new LogObject("LAN-ErrorLogAPIImpl");
	/**
	 * Milliseconds, used for both the connect timeout and the socket read timeout, so each wait
	 * can last up to 15 seconds.
	 */
	private final int CONNECTION_TIME_OUT = 15000;
	
	public ErrorLogAPIImpl() {
    }
	
	/**
	 * 에러 log를 만들어서 서버로 전송한다.
	 * @param apiUrl
	 * @param errorLog
	 * @return 응답을 받았으면 true
	 */
	public boolean sendFailLog(String apiUrl, String errorLog) {
		log.debug("sendFailLog url : " + apiUrl);
		
		HttpClient httpClient = getHttpClient();
		HttpPost httpost = null;
		HttpResponse response = null;
		
		// The body is the JSON object's string form, sent as text rather than with a JSON content
		// type.
		httpost = getHttpPostTextType(apiUrl, makeErrorLogJSonParam(errorLog).toString());
		
		boolean result = false;
		try {
			response = httpClient.execute(httpost);
			HttpEntity resEntity = response.getEntity();
			// Success means only that the response has an entity; the HTTP status code is never
			// checked, so an error page still yields true.
			if (resEntity != null) { // entity 에러 핸들링
				String responseString = EntityUtils.toString(resEntity);
				log.debug("sendFailLog response:" + responseString);
				result = true;
			}else{
				log.debug("sendFailLog response null");
			}
		} catch (UnknownHostException e) {
			log.debug("ErrorLogAPIImpl UnknownHostException", e);
		} catch (ClientProtocolException e) {
			log.debug("ErrorLogAPIImpl ClientProtocolException", e);
		} catch (IOException e) {
			log.debug("ErrorLogAPIImpl IOException", e);
		} catch (Exception e) {
			log.debug("ErrorLogAPIImpl Exception", e);
		} finally{
			if (response != null)
				SimpleHttpClient.consumeContent(response.getEntity());
		}
		return result;
	}
	
	/**
	 * A new client and connection manager are built on every call; nothing is shared between
	 * sends.
	 */
	private HttpClient getHttpClient(){
		HttpParams httpParams = new BasicHttpParams();
		ClientConnectionManager conManager = HttpClientHelper.newMultiClientConnectionManager(httpParams);
		HttpClient httpClient = new DefaultHttpClient(conManager, httpParams);
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIME_OUT);
		
		return httpClient;
	}
	
	private HttpPost getHttpPostTextType(String apiUrl, String param){
		HttpPost httpPost = new HttpPost(apiUrl);
		httpPost.setHeader("Content-Type", "text/plain");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		try {
			httpPost.setEntity(new ByteArrayEntity(param.getBytes("UTF8")));
		} catch (UnsupportedEncodingException e1) {
		}
		return httpPost;
	}
	
	/**
	 * Each put may throw; on JSONException the remaining keys are skipped and the partly filled
	 * object is still returned and sent.
	 */
	private static JSONObject makeErrorLogJSonParam(String errorLog) {
		JSONObject param = new JSONObject();
		try {
			param.put("appId", LineNoticeConfig.getAppId());
			param.put("moduleVersion", DeviceUtil.getModuleVer());
			param.put("appVersion", VersionUtil.getNormalizedVersion(DeviceUtil.getAppVer(), 3));
			param.put("platform", "android");
			param.put("platformVersion", VersionUtil.getNormalizedVersion(DeviceUtil.getPlatformVer(), 2));
			param.put("device", DeviceUtil.getDevice());
			param.put("market", LineNoticeConfig.getMarketCode());
			param.put("language", LineNoticeConfig.getLanguage());
			param.put("country", LineNoticeConfig.getCountry());
			param.put("userHash", ApiHelper.makeUserHash());
			// The caller's error text goes under log, after all the app, device and locale fields.
			param.put("log", errorLog);
		} catch (JSONException e) {
			log.error("makeErrorLogJSonParam", e);
		}
		
		log.debug("makeErrorLogJSonParam : " + param.toString());
		return param;
	}
}
