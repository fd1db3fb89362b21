/*
 * Base class for restoring earlier purchases. restorePurchase stores the context, listener and
 * request, then calls the subclass's onStartRestore. confirmRestore, open to subclasses, starts a
 * RestoreAsynTask that holds this action and the receipts. onSuccess and onFail wrap their data in
 * a RestoreResult and pass it to onFinish. onFinish calls onPostRestore, puts a localized message
 * on any error, and hands the result to the listener.
 */
package com.welsatra.common.android.billing.restore;

import android.content.Context;

import com.welsatra.common.android.billing.BillingError;
import com.welsatra.common.android.billing.api.task.RestoreAsynTask;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.commons.LocaleFlag;
import com.welsatra.common.android.billing.language.Messages;
import com.welsatra.common.android.billing.language.MessagesFactory;
import com.welsatra.common.android.billing.restore.model.RestoreProduct;
import com.welsatra.common.android.billing.restore.model.RestoreReceipt;
import com.welsatra.common.android.billing.restore.model.RestoreRequest;
import com.welsatra.common.android.billing.restore.model.RestoreResult;

import java.util.List;

public abstract class RestoreAction {

	private static BillingLog log = new BillingLog("billing");
	
	protected Context context;
	public RestoreRequest restoreRequest;
	
	
	private RestoreActionListener listener = null;
	
	public RestoreAction() {
	}

	public void restorePurchase(Context context, RestoreActionListener listener, RestoreRequest request) {
		this.context = context;
		this.listener = listener;
		// These must be set before onStartRestore runs, because getErrorMessage reads
		// restoreRequest.locale and onFinish reports to the listener.
		this.restoreRequest = request;
		
		onStartRestore();
	}
	
	protected void confirmRestore(RestoreReceipt restoreReceipt){
		log.debug("confirmRestore ");
		
		RestoreAsynTask task = new RestoreAsynTask(this, restoreReceipt);
		task.execute();
	}

	protected abstract void onStartRestore();
	protected abstract void onPostRestore();
	
	public void onSuccess(List<RestoreProduct> products, String returnParam) {
		onFinish(new RestoreResult(products, returnParam));
	}
	
	public void onFail(int step, int status, String message) {
		BillingError error = new BillingError(step, status, message);
		onFinish(new RestoreResult(error));
	}
	
	public void onFail(int step, int errorcode, String status, String message) {
		BillingError error = new BillingError(step, errorcode, status, message);
		onFinish(new RestoreResult(error));
	}
	
	/**
	 * onPostRestore runs first, even when no listener is set. With a null listener the result is
	 * logged as an error and dropped.
	 */
	protected void onFinish(RestoreResult result) {
		onPostRestore();
		
		if(!result.result){
			BillingError error = result.error;
			// Replaces any message already in the error with the localized text chosen by its
			// status.
			error.statusMessage = getErrorMessage(error);
		}
		
		if (listener == null) {
			log.error("RestoreAction onFinish listener null");
			return;
		}
		
		listener.onFinishRestore(result);
	}
	
	protected String getErrorMessage(BillingError error){
		// A null restoreRequest makes this throw, so restorePurchase must have set it first.
		Messages messages = MessagesFactory.getMessages(LocaleFlag.getInstance(restoreRequest.locale));
		String message = "";
		
		// Only statuses 121 and 491 have their own texts. Any other status, such as 500, gets the
		// generic restore-failure message.
		switch(error.status){
		case 121:
			message = messages.getError121();
			break;
		case 491:
			message = messages.getErrorNetwork();
			break;
		default:
			message = messages.getRestoreFail();
			break;
		}
		
		return message;
	}
	
	public static interface RestoreActionListener {
		void onFinishRestore(RestoreResult result);
	}
}
