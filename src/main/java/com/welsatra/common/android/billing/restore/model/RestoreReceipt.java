/*
 * Collects receipts and their signatures for a restore as two parallel lists, tagged with one IAB
 * version.
 */
package com.welsatra.common.android.billing.restore.model;

import java.util.ArrayList;
import java.util.List;

public class RestoreReceipt {
	
	public List<String> receipts;	
	public List<String> signatures;	
	public String iabVersion;
	
	public RestoreReceipt(String iabVersion){
		receipts =  new ArrayList<String>();
		signatures = new ArrayList<String>();
		this.iabVersion = iabVersion;
	}
	/**
	 * Adding to both lists together keeps index i of receipts paired with index i of signatures.
	 */
	public void addReceiptInfo(String receipt, String signature){
		receipts.add(receipt);
		signatures.add(signature);
	}
	
	@Override
	public String toString() {
		return "RestoreReceipt [receipt=" + receipts + ", signature=" + signatures + ", iabVersion=" + iabVersion +  "]";
	}
}
