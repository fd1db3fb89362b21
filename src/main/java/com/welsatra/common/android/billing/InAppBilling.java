/*
 * Static entry point to in-app billing. initBilling must run first: it stores the BillingManager
 * singleton in billMgr, which setShopServer, purchaseItem, onDestroyContext and restoreItem all
 * check. Shop handlers are registered under a key. purchaseItem looks one up by that key and wraps
 * the activity, handler, listener and purchase info in a Reservation for the manager, and
 * restoreItem forwards to the manager in the same way. A missing manager or handler is reported
 * through the listener as a step-1 error, while a null listener throws.
 */
package com.welsatra.common.android.billing;

import android.app.Activity;
import android.content.Context;

import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.commons.LocaleFlag;
import com.welsatra.common.android.billing.control.BillingManager;
import com.welsatra.common.android.billing.language.ErrorMsgHandler;
import com.welsatra.common.android.billing.language.MessagesFactory;
import com.welsatra.common.android.billing.log.BillingLogManager;
import com.welsatra.common.android.billing.model.Reservation;
import com.welsatra.common.android.billing.restore.model.RestoreListener;
import com.welsatra.common.android.billing.restore.model.RestoreRequest;
import com.welsatra.common.android.billing.restore.model.RestoreResult;

public class InAppBilling {
	private static BillingLog log = new BillingLog(BillingConsts.TAG);

	/**
	 * BillingManager를 초기화한다.
	 * @param context Application Context
	 */
	public static void initBilling(Context context) {
		billMgr = BillingManager.getInstance();
		// The manager receives the application context rather than the caller's activity.
		billMgr.initBilling(context.getApplicationContext());
	}

	public static void setFailLog(Context context, String packageName) {
		BillingLogManager.getInstance().init(context.getApplicationContext(), packageName);
	}

	protected static BillingManager billMgr;

	public static void setShopServer(String key, BillingShopApiHandler shopHandler) {
		if (billMgr != null && key != null && shopHandler != null) {
			billMgr.addShopHandler(key, shopHandler);
		} else {
			log.debug("setShopServer fail");
		}
	}

	/**
	 * 상품을 구입한다.
	 * @param context	Activity Context
	 * @param listener	결제 결과 Callback을 받을 listener
	 * @param key		사용할 key
	 * @param info		결제 관련 정보
	 */
	public static void purchaseItem(Activity context, BillingListener listener, String key, PurchaseInfo info) {
		BillingError error;

		// param check : listener
		if (listener == null) {
			log.debug("purchaseItem no listener");
			// With no listener there is nowhere to deliver a result, so the call fails with an
			// unchecked exception instead.
			throw new RuntimeException();
		}

		// initBilling check
		if (billMgr == null) {
			log.debug("purchaseItem no billMgr");
			// Step 1 with status 1 formats as "101", so the status is 101 and the reason is stored
			// under the key "101".
			error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
			listener.onPurchaseResult(new BillingResult(false, info.returnParam, error));
			return;
		}

		// setShopServer check
		BillingShopApiHandler billingGw = billMgr.getShopHandler(key);
		if (billingGw == null) {
			log.debug("purchaseItem no shopInfo");
			error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "no shopInfo");
			// Only this branch localises statusMessage, picking messages for the purchase locale;
			// the uninitialised branch leaves it empty.
			error.statusMessage = ErrorMsgHandler.getMessage(MessagesFactory.getMessages(LocaleFlag.getInstance(info.locale)), error.status);
			listener.onPurchaseResult(new BillingResult(false, info.returnParam, error));
			return;
		}

		// start purchase
		billMgr.purchaseStart(context, new Reservation(context, billingGw, listener, info));
	}

	/**
	 * Does nothing before initBilling has run.
	 */
	public static void onDestroyContext() {
		if (billMgr == null) return;
		billMgr.onDestroyContext();
	}

	public static void restoreItem(Context context, RestoreListener listener, RestoreRequest restoreInfo) {
		BillingError error;

		// Check param
		if (listener == null) {
			log.debug("restoreItem no callback");
			throw new RuntimeException();
		}

		// Check initBilling
		if (billMgr == null) {
			log.debug("restoreItem no billMgr");
			// Restore reports the same 101 code, wrapped in a RestoreResult rather than a
			// BillingResult.
			error = new BillingError(BillingError.STEP_PREPARE, BillingError.STATUS_PREPARE_INVALID, "initialize");
			listener.onRestoreResult(new RestoreResult(error));
			return;
		}

		// Start restore
		billMgr.restoreItem(context, listener, restoreInfo);
	}
}
