/*
 * Sends purchase-failure records to a remote log endpoint through one shared instance. init must
 * run first: it stores the context and URL and turns logging on. Until then isLogging is false,
 * and both send methods return without doing anything. The single-record send wraps its argument
 * in a one-element list. The list form hands that list to a LoggingAsynTask and starts it.
 */
package com.welsatra.common.android.billing.log;

import android.content.Context;

import com.welsatra.common.android.billing.api.task.LoggingAsynTask;
import com.welsatra.common.android.billing.commons.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingLogManager {

	private static final Object lock = new Object();
	private static BillingLogManager instance = null;
	
	private Context context = null;
	private String logUrl = "";
	private boolean logging = false;
	
	private BillingLogManager() {}
	
	public static BillingLogManager getInstance () {
		synchronized(lock) {
			if(instance == null)
				instance = new BillingLogManager();
			return instance;
		}
	}
	
	public void init (Context context, String url) {
		// Only the application context is kept, so the singleton does not hold on to whichever
		// component called init.
		this.context = context.getApplicationContext();
		this.logUrl = url;
		this.logging = true;
	}
	
	public boolean isLogging() {
		return context != null && logging && !StringUtils.isEmpty(logUrl) ? true : false;
	}
	
	public void sendFailLog(PurchaseFailInfo info) {
		if (!isLogging()) return;
		
		List<PurchaseFailInfo> infoList = new ArrayList<PurchaseFailInfo>();
		infoList.add(info);
		sendFailLog(infoList);
	}
	
	public synchronized void sendFailLog(List<PurchaseFailInfo> infoList) {
		if (!isLogging()) return;
		if (infoList == null || infoList.size() == 0) return;
		
		new LoggingAsynTask(context, logUrl, infoList).execute();
	}
	
}
