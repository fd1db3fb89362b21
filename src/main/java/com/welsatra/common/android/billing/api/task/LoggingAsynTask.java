/*
 * Sends a batch of purchase failure records to the given log URL on a background thread, tagged
 * with the app's package name. The task produces no result for the UI thread.
 */
package com.welsatra.common.android.billing.api.task;

import android.content.Context;
import android.os.AsyncTask;

import com.welsatra.common.android.billing.api.request.ErrorLogAPIImpl;
import com.welsatra.common.android.billing.commons.BillingLog;
import com.welsatra.common.android.billing.log.PurchaseFailInfo;

import java.util.List;

public class LoggingAsynTask extends AsyncTask<Void, Void, Void> {
	public static BillingLog log = new BillingLog("billing");
	Context context;
	String logUrl;
	List<PurchaseFailInfo> failInfoList;
	
	public LoggingAsynTask(Context context, String logUrl, List<PurchaseFailInfo> failInfoList) {
		this.context = context;
		this.logUrl = logUrl;
		this.failInfoList = failInfoList;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
				
		ErrorLogAPIImpl api = new ErrorLogAPIImpl();
				
		// A null or empty list skips the request, so an empty batch never reaches the server.
		if (failInfoList != null && failInfoList.size() > 0) {
			
			// The context is used only for its package name, which identifies the app in the log
			// payload.
			api.sendFailLog(logUrl, context.getPackageName(), failInfoList);
		}
		return null;		
	}

	protected void onPostExecute(Void result) {				
		super.onPostExecute(result);
	}
}
