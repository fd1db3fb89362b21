/*
 * Shows at most one indeterminate, non-cancelable progress dialog at a time, tracked in one static
 * field. It does nothing unless BillingConfig.purchaseProgress is set.
 */
package com.welsatra.common.android.billing.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.welsatra.common.android.billing.BillingConfig;
import com.welsatra.common.android.billing.commons.BillingLog;

public class DialogHelper {

	public static BillingLog log = new BillingLog("billing");
	private static ProgressDialog dialog;
	
	public static void startProgress(Context context, String message) {
		if (!BillingConfig.purchaseProgress) return;
		
		// Closes any open dialog first, so the field never loses track of a visible one.
		stopProgress();
		
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static void stopProgress() {
		if (dialog == null) return;
		
		Context context = dialog.getContext();
		// A dialog that is no longer showing is not dismissed, and a failing dismiss is only
		// logged. The field is cleared in every case.
		if (context != null && !context.isRestricted() && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				log.error("dialog dismiss", e);
			}
		}
		dialog = null;
	}
}
