package com.welsatra.common.android.billing;

/**
 * Implemented for each shop server and registered under a key with InAppBilling.setShopServer.
 */
public interface BillingShopApiHandler {
	/**
	 * 결제 예약 요청 API<BR>
	 * match with {@link InAppBilling#purchaseItem(android.app.Activity, BillingListener, String, PurchaseInfo)}
	 * @see BillingResult
	 * 
	 * @param info 결제 관련 정보
	 * @return Response To ReservationAPIResult
	 */
	public ReservationResult reservePurchase(PurchaseInfo info);
}
