/*
 * Builds the HTTP pieces the billing API calls use: a client with connect and read timeouts, and
 * POST requests whose UTF-8 body is a URL-encoded form, a JSON string or plain text. checkApiDelay
 * pauses the calling thread when the test config enables it.
 */
package com.welsatra.common.android.billing.api.util;

import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.commons.HttpClientHelper;
import com.welsatra.common.android.billing.test.BillingTestConfig;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {
	public static BillingLog log = new BillingLog("billing"); 
	
	/**
	 * Used for both the connection and the socket timeout, in milliseconds.
	 */
	private static final int CONNECTION_TIME_OUT = 15 * 1000; // 15초

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();

		ClientConnectionManager mgr = HttpClientHelper
				.newMultiClientConnectionManager(params);
		// Each call builds a new client on its own connection manager, with the timeouts set on
		// the client's parameters afterwards.
		HttpClient client = new DefaultHttpClient(mgr, params);

		HttpParams p = client.getParams();
		HttpConnectionParams.setConnectionTimeout(p, CONNECTION_TIME_OUT);
		HttpConnectionParams.setSoTimeout(p, CONNECTION_TIME_OUT);

		return client;
	}

	public static HttpPost getHttpPost(String url,
			ArrayList<NameValuePair> paramList) {
		HttpPost httpPost = null;
		// HttpPost's constructor throws on a malformed URL; that case is logged and null is
		// returned, so callers must check for null.
		try {
			httpPost = new HttpPost(url);
		} catch (Exception e) {
			log.error("getHttpPost HttpPost create", e);
			return null;
		}
		httpPost.setHeader("Content-Type",
				"application/x-www-form-urlencoded");
		// If encoding fails, the request is still returned, but without a body.
		try {
			UrlEncodedFormEntity encodedForm = new UrlEncodedFormEntity(
					paramList, "UTF-8");
			httpPost.setEntity(encodedForm);
		} catch (UnsupportedEncodingException e) {
			log.error("getHttpPost setEntity", e);
		}

		return httpPost;
	}
	
	public static HttpPost getHttpPost(String url,
			String paramList) {
		HttpPost httpPost = null;
		try {
			httpPost = new HttpPost(url);
		} catch (Exception e) {
			log.error("getHttpPost HttpPost create", e);
			return null;
		}
		// The string is sent as raw UTF-8 bytes and is not checked to be valid JSON.
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		try {
			// A null paramList throws here, because only the encoding exception is caught.
			ByteArrayEntity encodedForm = new ByteArrayEntity(paramList.getBytes("UTF8"));
			httpPost.setEntity(encodedForm);
		} catch (UnsupportedEncodingException e) {
			log.error("getHttpPost setEntity", e);
		}

		return httpPost;
	}
	
	public static HttpPost getHttpPostTextType(String url,
			String paramList) {
		// Unlike the other builders, a bad URL is not caught here, so the exception reaches the
		// caller.
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "text/plain");
		httpPost.setHeader("Accept-Charset", "UTF-8");
		try {
			ByteArrayEntity encodedForm = new ByteArrayEntity(paramList.getBytes("UTF8"));
			httpPost.setEntity(encodedForm);
		} catch (UnsupportedEncodingException e) {
		}

		return httpPost;
	}
	
	/**
	 * Blocks for apiDelayTime milliseconds only when useApiDelay is set, so it should be called
	 * from a background thread.
	 */
	public static void checkApiDelay() {
		if (BillingTestConfig.useApiDelay) {
			log.debug("checkApiDelay start");		
			try {
				Thread.sleep(BillingTestConfig.apiDelayTime);
			} catch (InterruptedException e) {				
			}
			log.debug("checkApiDelay end");
		}
	}
}
