/*
 * Outcome of a restore. One constructor sets result true with products and a return parameter; the
 * other sets it false with an error. Each leaves the other fields null.
 */
package com.welsatra.common.android.billing.restore.model;

import com.welsatra.common.android.billing.BillingError;

import java.util.List;

public class RestoreResult {
	
	public boolean result;
	public List<RestoreProduct> products;
	public BillingError error;
	public String returnParam;
		
	/**
	 * Leaves result false and every field null.
	 */
	public RestoreResult(){}
	
	public RestoreResult(List<RestoreProduct> products, String returnParam) {
		this.result = true;
		this.products = products;
		this.returnParam = returnParam;
	}
	
	public RestoreResult(BillingError error) {
		this.result = false;
		this.error = error;
	}

	@Override
	public String toString() {
		return "RestoreResult [result=" + result + ", products=" + products + ", returnParam=" + returnParam + ", error=" + error + "]";
	}
}
