/*
 * Public-field record of one product returned by a restore, with its status, product ID, original
 * store order number, purchase state and message.
 */
package com.welsatra.common.android.billing.restore.model;

public class RestoreProduct {

	public int status;
	public String productId;
	public String originalStoreOrderNo;
	public int purchaseState;
	public String message;
	
	@Override
	public String toString() {
		return "RestoreProduct [status=" + status + ", productId=" + productId + ", originalStoreOrderNo=" + originalStoreOrderNo + 
				", purchaseState=" + purchaseState + ", message=" + message + "]";
	}
}
