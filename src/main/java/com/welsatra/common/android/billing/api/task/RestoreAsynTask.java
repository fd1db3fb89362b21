/*
 * Sends a restore receipt to the restore request's confirm URL in the background. On the UI thread
 * it then calls the restore action's onSuccess with the returned products and return parameter
 * when status is 0, or onFail otherwise.
 */
package com.welsatra.common.android.billing.api.task;

import android.os.AsyncTask;

import com.welsatra.common.android.billing.api.request.RestoreConfirmAPIImpl;
import com.welsatra.common.android.billing.api.result.RestoreConfirmResult;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.restore.RestoreAction;
import com.welsatra.common.android.billing.restore.model.RestoreReceipt;

public class RestoreAsynTask extends AsyncTask<Void, Void, RestoreConfirmResult> {
	
	public static BillingLog log = new BillingLog("billing");
	
	protected RestoreAction restore;
	protected RestoreReceipt receipt;
	
	public RestoreAsynTask(RestoreAction restore, RestoreReceipt receipt) {		
		this.restore = restore;
		this.receipt = receipt;
	}
	
	@Override
	protected RestoreConfirmResult doInBackground(Void... params) {			
		RestoreConfirmAPIImpl impl = new RestoreConfirmAPIImpl();
		// restore and its restoreRequest must be non-null here, since both are dereferenced
		// without a check.
		RestoreConfirmResult result = impl.confirmRestore(restore.restoreRequest.restoreConfirmUrl, receipt);
			
		
		return result;		
	}

	protected void onPostExecute(RestoreConfirmResult result) {		
	
		// A null result becomes a status 99 failure, so onFail still runs with a readable message.
		if (result == null) {
			result = new RestoreConfirmResult();
			result.status = 99;
			result.message = "RestoreConfirmResult null";
		}
		
		if (result.isSucceed()) {
			restore.onSuccess(result.products, result.returnParam);
		} else {
			// The first argument, 4, is passed as a fixed value, followed by the server's status,
			// error code and message.
			restore.onFail(4, result.status, result.errorCode, result.message);
		}
			
		super.onPostExecute(result);
	}
}
