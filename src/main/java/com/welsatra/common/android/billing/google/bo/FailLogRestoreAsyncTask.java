/*
 * Retries, on a background thread, purchases that the local table records as stuck before server
 * confirmation or before consumption. doInBackground reads every row from BillingDBHelper and, by
 * its stored step, calls confirm or consume or deletes the row; a confirmed consumable is moved to
 * the consume step and consumed in the same pass. Failures are reported through
 * BillingManager.sendFailLog, and the row is kept for a later run unless it has outlived
 * GoogleConfig.logDeleteTime. Cancellation is checked before each row and again inside confirm and
 * consume, and an empty table stops FailLogRestoreManager.
 */
package com.welsatra.common.android.billing.google.bo;

import android.content.Context;
import android.os.AsyncTask;

import com.welsatra.common.android.billing.api.request.ConfirmAPIImpl;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.control.BillingManager;
import com.welsatra.common.android.billing.google.BillingManagerGooglePlugin;
import com.welsatra.common.android.billing.google.GoogleConfig;
import com.welsatra.common.android.billing.google.db.BillingDBHelper;
import com.welsatra.common.android.billing.google.iab3.IabResult;
import com.welsatra.common.android.billing.google.model.ConfirmInfoGoogleV3;
import com.welsatra.common.android.billing.google.model.PurchaseDbData;
import com.welsatra.common.android.billing.log.PurchaseFailInfo;
import com.welsatra.common.android.billing.model.ConfirmInfo;
import com.welsatra.common.android.billing.model.ConfirmResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FailLogRestoreAsyncTask extends AsyncTask<Void, Void, Boolean> {
	private static BillingLog log = new BillingLog("billing_plugin_google");
	/**
	 * Null when the plugin had no Context, in which case doInBackground returns false without
	 * doing any work; cleared again once the task finishes.
	 */
	private BillingDBHelper dbHelper = null;
	
	BillingManagerGooglePlugin plugin;
	
	public FailLogRestoreAsyncTask(BillingManagerGooglePlugin plugin) {
		this.plugin = plugin;
		Context context = plugin.getContext();
		if(context!=null){
			dbHelper = new BillingDBHelper(context);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		log.debug("FailRestoreAsyncTask start ");
		
		if(dbHelper==null) {
			log.debug("FailRestoreAsyncTask dbHelper is null ");
			return false;
		}
		
		ArrayList<PurchaseDbData> failedList = dbHelper.selectAll();
		// An empty table means nothing is left to retry, so the periodic runs are stopped.
		if(failedList!=null && failedList.size()==0) {
			log.debug("FailedData size 0. stop FailLogRestoreManager");
			FailLogRestoreManager.stop();
			return true;
		}
		
		log.debug("FailedData cnt " + failedList.size());
		
		for(PurchaseDbData data : failedList) {
			ConfirmInfoGoogleV3 ci = data.ci;
			log.debug("restore Failed Data " + ci.productId);

			// Checked per row, so a cancel from FailLogRestoreManager ends the loop between rows
			// instead of after all of them.
			if(isCancelled()) {
				log.debug("FailRestoreAsyncTask canceled");
				break;
			}
			
			// 3: confirm pending, 4: consume pending
			switch(data.purchaseStep) {
			case 3:
				confirm(data);
				break;
				
			case 4:
				consume(data);
				break;
				
			// A row with any other step value is dropped rather than retried on every run.
			default:
				log.debug("unknown step. delete db data " + data );
				dbHelper.deleteByOrderId(ci.nhnOrderId);
				break;
			}
		}
		
		log.debug("FailRestoreAsyncTask end");
		return true;
	}

	private void confirm(PurchaseDbData confirmFailData) {
		ConfirmInfoGoogleV3 ci = confirmFailData.ci;
		
		// 취소 체크
		if(isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		
		ConfirmResult result = new ConfirmAPIImpl().confirmPurchase(ci);
		log.debug("FailRestoreAsyncTask confirm " + result);
		
		if (result.isSucceed()) {
			if (ci.consumable) {
				// For an existing order id only the step is updated, so the stored time stays that
				// of the first insert and the age check keeps counting from then; consume then
				// runs at once on the same data.
				dbHelper.insertOrUpdate(new PurchaseDbData(ci, 4, confirmFailData.time));
				consume(confirmFailData);
			} else {
				dbHelper.deleteByOrderId(ci.nhnOrderId);
			}

		} else {
			// A failed confirm is reported with status code 401 plus the server's error code and
			// message, and the row stays for the next run unless it is old.
			PurchaseFailInfo failInfo = getBasicFailInfo(confirmFailData);
			failInfo.statusCode = String.valueOf(401);
			failInfo.statusMsg = "FailLogRestore_confirm_fail";
			failInfo.addExtraData(result.errorCode, result.message);
			BillingManager.getInstance().sendFailLog(failInfo);

			deleteIfOldData(confirmFailData);
		}
	}

	/**
	 * Builds the fields shared by both failure reports from the stored confirm info; receipt is
	 * left empty and issueTime is the current clock.
	 */
	private PurchaseFailInfo getBasicFailInfo(PurchaseDbData confirmFailData) {
		PurchaseFailInfo failInfo = new PurchaseFailInfo();
		failInfo.issueTime = System.currentTimeMillis();
		ConfirmInfoGoogleV3 ci = confirmFailData.ci;
		failInfo.userHash = ci.userId;
		failInfo.orderId = ci.nhnOrderId;
		failInfo.receipt = "";
		failInfo.productId = ci.productId;
		failInfo.confirmUrl = ci.url;
		failInfo.pgCode = ci.pg.name();
		failInfo.iabVersion = confirmFailData.ci.iabVersion;
		return failInfo;
	}

	private void consume(PurchaseDbData confirmFailData) {
		ConfirmInfoGoogleV3 ci = confirmFailData.ci;
		
		// 취소 체크
		if(isCancelled()) {
			log.debug("FailRestoreAsyncTask canceled");
			return;
		}
		
		// A non-consumable row has nothing to consume, so it is simply removed.
		if (ci.consumable) {

			IabResult result = plugin.consumePurchase(ci.productId, ci.purchaseToken);
			if (result.isSuccess()) {
				dbHelper.deleteByOrderId(ci.nhnOrderId);
				log.debug("FailRestoreAsyncTask consume success. delete db data " + ci.productId);

			} else {
				log.error("FailRestoreAsyncTask consume fail");
				PurchaseFailInfo failInfo = getBasicFailInfo(confirmFailData);
				// A failed consume is reported with status code 523 plus the billing response code
				// and message.
				failInfo.statusCode = String.valueOf(523);
				failInfo.statusMsg = "FailLogRestore_consume_fail";
				failInfo.addExtraData(String.valueOf(result.getResponse()), result.getMessage());
				BillingManager.getInstance().sendFailLog(failInfo);

				deleteIfOldData(confirmFailData);
			}

		} else {	// Non-consumable Item

			log.debug("FailRestoreAsyncTask confirmFailData non consumable");
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}
	
	private void deleteIfOldData(PurchaseDbData confirmFailData) {
		if(isOldData(confirmFailData.time)) {
			log.debug("old data delete " + timeToString(confirmFailData.time));
			ConfirmInfo ci = confirmFailData.ci;
			dbHelper.deleteByOrderId(ci.nhnOrderId);
		}
	}

	/**
	 * True only when strictly more than GoogleConfig.logDeleteTime ms have passed since the stored
	 * time; for example, stored at 1,000 with a base of 500, the row is old at 1,501 but not at
	 * 1,500.
	 */
	private boolean isOldData(long time) {
		long BASE = GoogleConfig.logDeleteTime;

		return (System.currentTimeMillis() > (time + BASE)) ? true : false;
	}
	
	
	private String timeToString(long time) {
		Date date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
		return formatter.format(date);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Drops the helper so the finished task keeps no reference to it.
		dbHelper = null;
		super.onPostExecute(result);
	}
}
