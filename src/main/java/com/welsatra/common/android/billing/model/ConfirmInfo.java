/*
 * Public-field holder for what is sent to confirm a purchase: the target URL, order and user IDs,
 * the signed purchase data with its signature, the PG and the IAB version.
 */
package com.welsatra.common.android.billing.model;

import com.welsatra.common.android.billing.PG;

public class ConfirmInfo {
	
	public String url;
	public String nhnOrderId; 
	public String userId; 
	public String signedData; 
	public String signature; 
	public PG pg;
	public String iabVersion = "";
	
	/**
	 * Leaves every field except pg null, and iabVersion keeps its empty-string default.
	 */
	public ConfirmInfo(PG pg) {
		this.pg = pg;
	}
	
	public ConfirmInfo(String url, String orderId, String userId, String signedData, String signature, PG pg, String iabVersion) {
		this.url = url;
		this.nhnOrderId = orderId;
		this.userId = userId;
		this.signedData = signedData;
		this.signature = signature;
		this.pg = pg;
		this.iabVersion = iabVersion;
	}
	
	@Override
	public String toString() {
		return "ConfirmInfo [url=" + url + ", nhnOrderId=" + nhnOrderId + ", userId=" + userId + 
				", signedData=" + signedData + ", signature=" + signature + ", pg=" + pg + ", iabVersion=" + iabVersion + "]";
	}
}
