/*
 * Mutable outcome of a purchase confirmation, tied to one order ID. Only a status of 0 counts as
 * success.
 */
package com.welsatra.common.android.billing.model;

public class ConfirmResult {

	/**
	 * Starts at 99 with retry true, so a result whose status is never set reports failure and
	 * allows a retry.
	 */
	public int status = 99;
	public String message = "";
	public String orderId = "";
	public String errorCode = "";
	public String returnParam = "";
	public String level = "";
	public boolean retry = true;
	
	public ConfirmResult(String orderId) {
		this.orderId = orderId;
	}

	//Status code 0 : Success
	public boolean isSucceed() {
		return status == 0;
	}
	
	@Override
	public String toString() {
		return "ConfirmResult [status=" + status + ", message=" + message + ", errorCode=" + errorCode +
				", returnParam=" + returnParam + ", level=" + level + ", retry=" + retry + "]";
	}
}
