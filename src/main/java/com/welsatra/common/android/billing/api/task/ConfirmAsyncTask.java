/*
 * Confirms a purchase with the server off the UI thread, retrying while the server marks the
 * result retriable. It then reports the final result to BillingManager on the UI thread. A Google
 * purchase that lacks a signature or signed data fails at once with status 99 and no network call.
 */
package com.welsatra.common.android.billing.api.task;

import android.os.AsyncTask;

import com.welsatra.common.android.billing.PG;
import com.welsatra.common.android.billing.api.request.ConfirmAPIImpl;
import com.welsatra.common.android.billing.commons.StringUtils;
import com.welsatra.common.android.billing.control.BillingManager;
import com.welsatra.common.android.billing.model.ConfirmInfo;
import com.welsatra.common.android.billing.model.ConfirmResult;

public class ConfirmAsyncTask extends AsyncTask<Void, Void, ConfirmResult> {

	/**
	 * One wait per retry, so retries are capped at three and at most four confirm calls are made,
	 * spaced 1, 1.5 and 2 seconds apart.
	 */
	private static final long RETRY_INTERVAL[] = {1000L, 1500L, 2000L};

	ConfirmInfo ci;
	
	public ConfirmAsyncTask(ConfirmInfo ci) {
		this.ci = ci;
	}
	
	
	@Override
	protected ConfirmResult doInBackground(Void... params) {	
		if (ci.pg == PG.GOOGLE && (StringUtils.isEmpty(ci.signature) || StringUtils.isEmpty(ci.signedData))) {
			ConfirmResult result = new ConfirmResult(ci.nhnOrderId);
			result.status = 99;
			result.message = "signature_signedData_Error";
			return result;
		}
		
		ConfirmAPIImpl impl = new ConfirmAPIImpl();
		ConfirmResult result = impl.confirmPurchase(ci);
		int retry = 0;
		while(result.retry && retry < RETRY_INTERVAL.length) {
			try {
				// An interrupt only cuts the wait short; the retry still runs.
				Thread.sleep(RETRY_INTERVAL[retry]);
			} catch (InterruptedException e) {
			}
			
			//재시도
			result = new ConfirmAPIImpl().confirmPurchase(ci);
			++retry;
		}		
		
		return result;		
	}
	
	protected void onPostExecute(ConfirmResult result) {
		// Keeps onCompleteConfirm from ever receiving null.
		if (result == null) {
			result = new ConfirmResult(ci.nhnOrderId);
		}
		
		BillingManager.getInstance().onCompleteConfirm(ci, result);		
		
		super.onPostExecute(result);
	}
	
}
