/*
 * Holds the outcome of a restore confirmation. Status 0 is the only success value. On success, the
 * restore task hands the product list and return parameter on to the restore action.
 */
package com.welsatra.common.android.billing.api.result;

import com.welsatra.common.android.billing.restore.model.RestoreProduct;

import java.util.List;

public class RestoreConfirmResult {
	/**
	 * Defaults to 99, so a result that is never filled in reads as failed until status is set to
	 * 0.
	 */
	public int status = 99;
	public String errorCode = "";
	public String message = "";
	public String redirectUrl = "";
	public String returnParam = "";
	
	//confirm result
	public String level = "";
	public boolean retry = true;	
	public List<RestoreProduct> products;
	
	public boolean isSucceed() {		
		return (status == 0);
	}
	
	@Override
	public String toString() {
		return "RestoreConfirmResult [status=" + status + ", errorCode="
				+ errorCode + ", message=" + message + ", redirectUrl="
				+ redirectUrl + ", returnParam=" + returnParam + ", level="
				+ level + ", retry=" + retry + ", products=" + products + "]";
	}	
}
