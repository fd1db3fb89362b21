/*
 * Mutable record of one failed purchase, built for BillingLogManager to send. Fixed public fields
 * carry the order, status and store details, and any further string pairs go into extras.
 */
package com.welsatra.common.android.billing.log;

import java.util.HashMap;
import java.util.Map;

public class PurchaseFailInfo {
	public String userHash;
	public String orderId;
	public String receipt;
	public String productId;
	public long issueTime;
	
	public String statusCode;
	public String statusMsg;
	
	public String confirmUrl;
	
	public String pgCode;
	
	public String iabVersion;

	public Map<String, String> extras = null;
	
	/**
	 * extras stays null until the first call, and a repeated type key replaces the earlier value.
	 */
	public void addExtraData(String type, String value) {
		if (extras == null) extras = new HashMap<String, String>();
		
		extras.put(type, value);
	}

	@Override
	public String toString() {
		return "PurchaseFailInfo [userHash=" + userHash + ", orderId=" + orderId + ", receipt=" + receipt + ", productId=" + productId + ", issueTime=" + issueTime +
				  ", statusCode=" + statusCode + ", statusMsg=" + statusMsg + ", confirmUrl=" + confirmUrl +
				  ", pgCode=" + pgCode + ", iabVersion=" + iabVersion + ", extras=" + extras + "]";
	}
}
