/*
 * Reserves a purchase in the background, either through the reservation's handler or, when the
 * test config skips reservation, with a fake successful result. The result goes to
 * BillingManager.onCompleteReserve on the UI thread.
 */
package com.welsatra.common.android.billing.api.task;

import android.os.AsyncTask;

import com.welsatra.common.android.billing.BillingShopApiHandler;
import com.welsatra.common.android.billing.ReservationResult;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.control.BillingManager;
import com.welsatra.common.android.billing.model.Reservation;
import com.welsatra.common.android.billing.test.BillingTestConfig;
import com.welsatra.common.android.billing.util.DummyUtil;

public class ReserveAsynTask extends AsyncTask<Void, Void, ReservationResult> {
	
	public static BillingLog log = new BillingLog("billing");
	
	int retryCount;
	Reservation reservation;
	
	public ReserveAsynTask(Reservation reservation) {		
		this.reservation = reservation;
	}
	
	@Override
	protected ReservationResult doInBackground(Void... params) {
			
		ReservationResult result = null; 
		
		// Test path: status 0, a generated test order id and an empty confirm URL, with no server
		// call.
		if (BillingTestConfig.skipReservation) {
			result = new ReservationResult();
			result.status = 0;
			result.nhnOrderId = DummyUtil.makeTestOrderId();
			result.confirmUrl = "";
		} else {
			BillingShopApiHandler handler = reservation.handler;
			if (handler != null) {
				result = handler.reservePurchase(reservation.purchaseInfo);
			} else {
				// Without a handler, a default ReservationResult is returned, and its field values
				// come from that class.
				result = new ReservationResult();
			}
		}

		
		return result;		
	}

	protected void onPostExecute(ReservationResult result) {		
	
		// Guards against a handler returning null, so onCompleteReserve always gets a non-null
		// result.
		if (result == null) {
			result = new ReservationResult();
		}
		
		BillingManager.getInstance().onCompleteReserve(reservation, result);
		
		super.onPostExecute(result);
	}
}
