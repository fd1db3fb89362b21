/*
 * Base class for billing operations that run on an Android Handler. Subclasses implement execute.
 * dispose removes the handler from the BillingManager singleton. The progress methods pass through
 * to DialogHelper's static dialog, so stopProgress needs no context.
 */
package com.welsatra.common.android.billing.handler;

import android.content.Context;
import android.os.Handler;

import com.welsatra.common.android.billing.control.BillingManager;
import com.welsatra.common.android.billing.util.DialogHelper;

/**
 * <h2>BillingHandler</h2>
 * 
 * BillingHandler
 * 
 */
public abstract class BillingHandler extends Handler {

	/** Context */
	public Context context;

	public BillingHandler(Context context) {
		this.context = context;
	}

	// ===========================================================
	// Method
	// ===========================================================
	/** 実行 */
	public abstract void execute();

	/**
	 * Subclasses call this once they are done, so that BillingManager drops this instance.
	 */
	public void dispose() {
		BillingManager.getInstance().disposeHandler(this);
	}

	public void startProgress(Context context, String msg) {
		DialogHelper.startProgress(context, msg);
	}

	public void stopProgress() {
		DialogHelper.stopProgress();
	}

}
