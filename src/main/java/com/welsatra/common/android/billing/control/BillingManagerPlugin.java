/*
 * Base class for the per-PG purchase steps. BillingManager calls init from initBilling, then calls
 * onPurchaseStart and, after a successful reservation, onCompleteReserve, which every subclass
 * must implement. The other hooks do nothing unless overridden, and getRestoreAction returns null
 * by default.
 */
package com.welsatra.common.android.billing.control;

import android.app.Activity;
import android.content.Context;

import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.model.ConfirmInfo;
import com.welsatra.common.android.billing.model.ConfirmResult;
import com.welsatra.common.android.billing.model.Reservation;
import com.welsatra.common.android.billing.restore.RestoreAction;

public abstract class BillingManagerPlugin {
	protected BillingManager mManager;
	protected Context mContext;

	/**
	 * Keeps the manager and context for subclasses to use in later callbacks; overrides that still
	 * return true should call this so that getContext works.
	 */
	public boolean init(BillingManager BillingManager, Context context) {
		mManager = BillingManager;
		mContext = context;
		
		return true;
	}

	public void onDestroyContext() {}
	public Context getContext() { return mContext; }

	public abstract void onPurchaseStart(Activity activity, Reservation r);

	public void onFailResult(BillingError error) {}
	public void onSuccessResult(String orderId, String returnParam) {}

	/**
	 * 예약이 성공한 경우에만 호출된다.
	 */
	public abstract void onCompleteReserve(Reservation reservation, ReservationResult reservationResult);
	/**
	 * Called for every confirm result, before BillingManager notifies the listener.
	 */
	public void onCompleteConfirm(ConfirmInfo info, ConfirmResult result) {}
	public RestoreAction getRestoreAction() { return null; }
}
