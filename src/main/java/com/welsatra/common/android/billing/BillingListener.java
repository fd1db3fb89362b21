package com.welsatra.common.android.billing;

/**
 * Receives the result of InAppBilling.purchaseItem.
 */
public interface BillingListener {
	/**
	 * 결제 결과를 반환한다.<BR>
	 * match with {@link InAppBilling#purchaseItem(android.app.Activity, BillingListener, String, PurchaseInfo)}
	 * @see BillingResult
	 * @param result 결과 값
	 */
	public void onPurchaseResult(BillingResult result);
}
