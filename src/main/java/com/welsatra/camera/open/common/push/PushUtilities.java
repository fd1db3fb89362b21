package com.welsatra.camera.open.common.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welsatra.camera.open.common.util.FileDownloader;
import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;
import com.welsatra.common.android.image.AndroidHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jp.naver.android.common.http.HandyHttpClientImpl;
import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Helper class used to communicate with the push server.
 */
public final class PushUtilities {

	public static final LogObject LOG = new LogObject("njapp_push");

	public static final String TAG = "njapp_push";

	/**
	 * Sender ID
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String PREFERENCES = "com.google.android.gcm";

	private static final String PARAM_REGISTRATION_ID = "deviceToken";
	private static final String PARAM_DEVICE_ID = "deviceId";
	private static final String PARAM_LOCALE = "locale";
	private static final String PUSH_REGISTER_SUB_URL = "/push/register";
	private static final String PUSH_UNREGISTER_SUB_URL = "/push/unregister";

	private static final String PREF_PROPERTY_REG_ID = "registration_id";
	private static final String PREF_PROPERTY_APP_VERSION = "appVersion";
	private static final String PREF_PROPERTY_ANDROID_VERSION = "androidVersion";

	/**
	 * Maximum number of retries to attempt.
	 */
	private static final int MAX_ATTEMPTS = 5;

	/**
	 * Backoff time between retries (in milliseconds).
	 */
	private static final int BACKOFF_MILLI_SECONDS = 2000;

	private static final Random RANDOM = new Random();

	private static final String PREF_LAST_MESSAGE_ID = "lastMessageId";

	private static final String PREF_LOCALE_IN_SERVER = "localeInServer";

	/**
	 * Register this account/device pair within the server.
	 *
	 * @param context
	 * @param regId the registration ID
	 * @param locale the locale used to receive the push message
	 * @return whether the registration succeeded or not.
	 */
	static boolean registerIn3rdPartyServer(Context context, String regId, String locale) {
		// Without a device number the server cannot link the token to a device, so no request is
		// sent.
		final String CHANNEL_SNO = SNOHelper.getSNO();
		if (CHANNEL_SNO == null) {
			LOG.error("App server registered failed because sno is null");
			return false;
		}

		String serverUrl = ServerTypeHelper.getApiServer() + PUSH_REGISTER_SUB_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_REGISTRATION_ID, regId);
		params.put(PARAM_DEVICE_ID, CHANNEL_SNO);
		params.put(PARAM_LOCALE, locale);

		// Starts the backoff between 2000 and 2999 ms, then doubles it after each failure; for
		// example 2500, 5000, 10000, 20000 ms before attempts two to five.
		long backoff = BACKOFF_MILLI_SECONDS + RANDOM.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			LOG.debug("Attempt #" + i + " to register");
			try {
				post(serverUrl, params);
				// The ID and locale are saved only after a successful POST, so later locale
				// comparisons reflect what the server holds.
				setRegIdOnPreference(context, regId);
				putLocaleInServer(context, locale);
				LOG.debug("App server registered succeeded.");
				return true;
			} catch (IOException e) {
				LOG.warn("Failed to register on attempt " + i, e);
				// No sleep after the last attempt, because nothing follows it.
				if (i == MAX_ATTEMPTS)
					break;
				try {
					LOG.debug("Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					LOG.debug("Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so the caller's thread can still see the
					// cancellation.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			} catch (Exception e) {
				LOG.warn(e);
				return false;
			}
		}

		LOG.error("App server registered failed.");
		return false;
	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	static boolean unregister(Context context, final String regid) {
		String serverUrl = ServerTypeHelper.getApiServer() + PUSH_UNREGISTER_SUB_URL;
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_REGISTRATION_ID, regid);
		// Sends the current client locale, not the one saved for the server.
		params.put(PARAM_LOCALE, getLocaleInClient()); // 최신 locale값을 사용
		try {
			post(serverUrl, params);
			LOG.debug("App server unregistered succeeded.");
			return true;
		} catch (Exception e) {
			LOG.debug("App server unregistered failed.");
			return false;
		}
	}

	/**
	 * Posts a message to the server.
	 *
	 * @param endpoint POST address.
	 * @param params request parameters.
	 *
	 * @throws IOException propagated from POST.
	 */
	private static void post(String endpoint, Map<String, String> params) throws IOException {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			nvps.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}

		HttpResponse response = null;
		AndroidHttpClient client = AndroidHttpClient.newInstance(HandyHttpClientImpl.userAgent);
		HttpPost httpPost = null;

		try {
			httpPost = new HttpPost(endpoint);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvps);

			httpPost.setEntity(entity);
			httpPost.setHeader("User-Agent", HandyHttpClientImpl.userAgent);

			LOG.debug("Post to " + endpoint + " with " + nvps);

			response = client.execute(httpPost);
			int status = response.getStatusLine().getStatusCode();
			LOG.debug("Post response is " + status);

			// Any status other than 200 counts as failure, so the retry loop in
			// registerIn3rdPartyServer handles it.
			if (status != HttpStatus.SC_OK) {
				throw new IOException("Post failed with error code " + status);
			}
		} catch (Exception e) {
			if (httpPost != null) {
				httpPost.abort();
			}
			LOG.warn(e);
			// IOException is rethrown as is; other exceptions are rethrown unchecked, so callers
			// treat them as failure without retrying.
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			throw new RuntimeException(e);
		} finally {
			// Runs on both success and failure so the response and client are always released.
			FileDownloader.cleanUpHttpResponse(response);
			client.close();
		}

	}

	private static SharedPreferences getGCMPreferences(Context context) {
		// Multi-process mode is used so the push service and the app can read the same values.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * 서버 등록보류후 현재 설정된 locale값
	 * @return locale
	 */
	public static String getLocaleInClient() {
		return SuffixedUrlBuilder.getLocaleFromPreference();
	}

	/**
	 * 푸시서버에 등록된 locale값
	 * @param context
	 * @return locale
	 */
	public static String getLocaleInServer(Context context) {
		return getGCMPreferences(context).getString(PREF_LOCALE_IN_SERVER, null);
	}

	/**
	 * 푸시서버에 등록한 locale값 갱신
	 * @param context
	 * @return commit 성공 여부
	 */
	private static boolean putLocaleInServer(Context context, String locale) {
		SharedPreferences.Editor e = getGCMPreferences(context).edit();
		e.putString(PREF_LOCALE_IN_SERVER, locale);
		return e.commit();
	}

	/**
	 * 최근 받은 푸시메시지 ID와 비교하여 중복 수신 여부를 체크한다.
	 *
	 * @param context
	 * @param curMessageId 현재 받은 푸시메시지 ID
	 * @return 이전 수신정보와 curMessageId가 동일하면 true
	 */
	public static boolean isDuplicateMessage(Context context, String curMessageId) {
		SharedPreferences sp = getGCMPreferences(context);
		String lastMessageId = sp.getString(PREF_LAST_MESSAGE_ID, null);
		// curMessageId must not be null; a first message never counts as a duplicate, because no
		// ID was stored before.
		boolean duplicate = curMessageId.equals(lastMessageId);
		LOG.debug("lastMessageId="+lastMessageId+", curMessageId="+curMessageId+" : duplicate="+duplicate);
		return duplicate;
	}

	/**
	 * 푸시메시지 수신완료 후 수신정보를 저장한다.
	 * @param context
	 * @param curMessageId 현재 받은 푸시메시지 ID
	 * @return commit 성공 여부
	 */
	public static boolean setLastMessageId(Context context, String curMessageId) {
		SharedPreferences.Editor e = getGCMPreferences(context).edit();
		e.putString(PREF_LAST_MESSAGE_ID, curMessageId);
		LOG.debug("setLastMessageId="+curMessageId);
		return e.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegIdOnPreference(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PREF_PROPERTY_REG_ID, "");
		if (StringUtils.isEmpty(registrationId)) {
			LOG.info("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, clear the registration ID.
		int registeredVersion = prefs.getInt(PREF_PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			clearRegIdOnPreference(context);
			LOG.info("App version changed << reg.v:"+registeredVersion+" to cur.v:"+currentVersion);
			return "";
		}
		// OS 버전이 달라질때 매번 등록ID를 다시 받게 된다.
		int registeredAndroidVersion = prefs.getInt(PREF_PROPERTY_ANDROID_VERSION, Integer.MIN_VALUE);
		int currentAndroidVersion = Build.VERSION.SDK_INT;
		if (registeredAndroidVersion != currentAndroidVersion) {
			clearRegIdOnPreference(context);
			LOG.info("Android version changed << reg.v:"+registeredAndroidVersion+" to cur.v:"+currentAndroidVersion);
			return "";
		}
		return registrationId;
	}

	/**
	 * 등록ID를 초기화 한다.
	 * (등록ID가 변경되어서 기존 등록ID를 비우고 새로 받는 경우, 또는 푸시 해제시)
	 * @param context
	 */
	static void clearRegIdOnPreference(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		LOG.info("clearRegistrationId worked");
		SharedPreferences.Editor editor = prefs.edit();
		// Only the ID is emptied; the saved versions and locale are kept.
		editor.putString(PREF_PROPERTY_REG_ID, "");
		editor.commit();
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId registration ID
	 */
	private static void setRegIdOnPreference(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		int androidVersion = Build.VERSION.SDK_INT;
		LOG.info("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		// The app and SDK versions are stored with the ID so getRegIdOnPreference can tell when it
		// has gone stale.
		editor.putString(PREF_PROPERTY_REG_ID, regId);
		editor.putInt(PREF_PROPERTY_APP_VERSION, appVersion);
		editor.putInt(PREF_PROPERTY_ANDROID_VERSION, androidVersion);
		editor.commit();
	}

	/**
	 * @see android.content.pm.PackageInfo#versionCode
	 */
	@SuppressWarnings("deprecation")
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
