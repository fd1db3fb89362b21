/*
 * Runs push registration and unregistration with the push server on a background executor, keeping
 * at most one such task in flight, since every entry point cancels the previous task before
 * starting its own. The worker methods compare the registration ID and locale saved in preferences
 * with the current ones. They delegate the server calls and preference writes to PushUtilities.
 * The static context must be set through setContext before a task runs, because each PushUtilities
 * call here reads preferences through it.
 */
package com.welsatra.camera.open.common.push;

import android.content.Context;
import android.text.TextUtils;

import com.welsatra.camera.open.common.preference.BasicPreferenceAsyncImpl;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import jp.naver.android.commons.lang.LogObject;
import jp.naver.android.commons.lang.StringUtils;

public final class PushRegisterEx {

	private static final LogObject LOG = PushUtilities.LOG;

	static Context context;

	static PushRegisterEx instance;

	PushRegisterEx() {}

	public static void setContext(Context c) {
		context = c;
	}

	public static PushRegisterEx instance() {
		if (instance == null)
			instance = new PushRegisterEx();
		return instance;
	}

	public interface OnPushRegisterListerner {
		void onResult(boolean success);
	}

	/**
	 * Task currently in flight; its own onResult clears it, and cancelRegisterTask clears it early
	 * when a newer request replaces it.
	 */
	private HandyAsyncTaskEx registerTask;

	/**
	 * 사용자의 설정 변경 > 푸쉬 서버에 변경내용을 반영하기 위한 등록 요청인 경우
	 */
	public void registerOnUserRequest(final OnPushRegisterListerner listener) {
		cancelRegisterTask();

		registerTask = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				return register();
			}
			@Override
			public void onResult(boolean result, Exception e) {
				// Cleared before the listener is called, so a task the listener starts is not
				// overwritten with null and stays cancellable.
				registerTask = null;
				listener.onResult(result);
			}
		});
		registerTask.executeOnExecutor(ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR);
	}

	public void unregisterOnUserRequest(final OnPushRegisterListerner listener) {
		cancelRegisterTask();

		registerTask = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				return unregisterOnUserRequest();
			}
			@Override
			public void onResult(boolean result, Exception e) {
				registerTask = null;
				listener.onResult(result);
			}
		});
		registerTask.executeOnExecutor(ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR);
	}

	/**
	 * 푸시 알림 설정이 켜져 있으면 등록을 진행한다.
	 */
	public void registerAsyncIfNecessary() {
		// Background refresh with no listener; while the push notification preference is off it
		// returns at once and leaves any running task untouched.
		if (!BasicPreferenceAsyncImpl.instance().getPushNotification())
			return;
		cancelRegisterTask();

		registerTask = new HandyAsyncTaskEx(new HandyAsyncCommandEx() {
			@Override
			public boolean executeExceptionSafely() throws Exception {
				return register();
			}
			@Override
			public void onResult(boolean result, Exception e) {
				registerTask = null;
			}
		});
		registerTask.executeOnExecutor(ThreadingPolicy.SIMPLE_NETWORK_IO_EXECUTOR);
	}

	private void cancelRegisterTask() {
		if (registerTask != null) {
			registerTask.cancel();
			registerTask = null;
		}
	}

	public void release() {
		LOG.debug("release");
		cancelRegisterTask();
	}

	private boolean unregisterOnUserRequest() {
		if (!checkPlayServices()) {
			LOG.debug("[unregisterOnUserRequest] checkPlayServices() is false");
			return false;
		}

		String savedRegId = PushUtilities.getRegIdOnPreference(context);
		LOG.debug("[unregisterOnUserRequest] savedRegId="+savedRegId);
		// An empty saved ID means nothing to unregister and yields false; getRegIdOnPreference
		// also returns empty after an app or OS version change.
		if (StringUtils.isNotEmpty(savedRegId)) {
			return unregisterId(savedRegId);
		} else
			return false;
	}

	private boolean register() {
		if (!checkPlayServices()) {
			LOG.debug("checkPlayServices() is false");
			return false;
		}
		LOG.debug("checkPlayServices() is true");

		String curLocale = PushUtilities.getLocaleInClient();
		String savedLocale = PushUtilities.getLocaleInServer(context);
		String savedRegId = PushUtilities.getRegIdOnPreference(context);
		LOG.debug("register locale client="+curLocale+", server="+savedLocale+", regId="+savedRegId);

		// 최초등록
		if (TextUtils.isEmpty(savedRegId)) return registerId(null, curLocale);

		// 현재 등록ID와 로컬에 저장된 등록ID를 비교함
		// GCM 등록ID는 조회하지 않으므로 빈 값을 사용함
		String regid_gcm = "";
		LOG.debug("[GET] GoogleCloudMessaging register Id:"+regid_gcm);

		if (regid_gcm != null) {
			// Re-registers when the ID or the locale differs from what was saved; the method then
			// returns true whatever registerId returns, and false only when both match.
			if (!TextUtils.equals(regid_gcm, savedRegId) || !curLocale.equals(savedLocale)) {
				LOG.debug("[CHECK] GoogleCloudMessaging regId_gcm / regId_saved (NOT SAME)");
				registerId(regid_gcm, curLocale);
				return true;
			} else
				LOG.debug("[CHECK] GoogleCloudMessaging regId_gcm / regId_saved (SAME)");
		} else {
			LOG.warn("[CHECK] GoogleCloudMessaging regId_gcm is null > Then skippable to register this task");
		}
		return false;
	}

	private boolean checkPlayServices() {
		return false;
	}

	private boolean registerId(String regid, String curLocale) {
		LOG.debug("RegisterId: ID="+regid);
		// A non-empty ID goes to the server, which on success saves the ID and locale; an empty
		// one clears the saved ID so the next register call takes the first-registration branch.
		if (!TextUtils.isEmpty(regid)) {
			return PushUtilities.registerIn3rdPartyServer(context, regid, curLocale);
		} else {
			// 최초 등록이나 regid 변경 등 특정 상황에서 regid를 가져오지 못할 수 있음
			// 이때 이 디바이스는 푸시 메시지 수신이 불가한 상태가 됨
			PushUtilities.clearRegIdOnPreference(context);	// 다음번에 등록ID를 다시 받도록 clear, 무한 순환 방지를 위해
		}
		return false;
	}

	private boolean unregisterId(String savedRegId) {
		LOG.debug("UnregisterId: ID="+savedRegId);

		if (TextUtils.isEmpty(savedRegId)) return false;

		boolean success = PushUtilities.unregister(context, savedRegId);
		// The saved ID is cleared only after the server confirms, so a failed unregister can be
		// retried with the same ID.
		if (success)
			PushUtilities.clearRegIdOnPreference(context);

		return success;
	}

}
