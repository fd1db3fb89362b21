package com.welsatra.common.android.billing;

import com.welsatra.common.android.billing.api.request.ReservationAPIImpl;
import com.welsatra.common.android.billing.api.request.ReserveRequest;
import com.welsatra.common.android.billing.api.request.ReserveRequestByParamList;

@Deprecated
public class DefaultShopHandler implements BillingShopApiHandler {
	public String reservationUrl;
	public String confirmUrl;
	public ReserveRequest reserveRequest;
	
	/**
	 * 간편하게 ShopServer에서 처리해야할 데이터(서버 url, key, value형태의 요청에 대한 서버측 처리)의 format만 신경써서 사용한다.
	 * @see	#DefaultShopHandler(String, String, ReserveRequest)
	 *                
	 * @param reservationUrl	예약 요청을 받는 주소 - 예를 들어 http://shop.example/reserve 
	 * @param confirmUrl		승인을 처리하는 주소 - 예를 들어 http://shop.example/confirm/%s (nhnOrderId는 format("%s", nhnOrderId)으로 처리)
	 */
	public DefaultShopHandler(String reservationUrl, String confirmUrl) {
		this(reservationUrl, confirmUrl, new ReserveRequestByParamList());
	}

	/**
	 * ReserveRequest의 구현하는 곳에 따라 달라지며 
	 * ShopServer에서는 전달받은 데이터를 처리해야 한다.(승인시에는 ReservationResult에서 얻은 정보를 전달하면 된다.)
	 * @param reservationUrl	예약 요청을 받는 주소 - 예를 들어 http://shop.example/reserve 
	 * @param confirmUrl		승인을 처리하는 주소 - 예를 들어 http://shop.example/confirm/%s (nhnOrderId는 format("%s", nhnOrderId)으로 처리)
	 * @param reserveRequest	예약 요청 정보를 어떤형태로 만들지 구현한 클래스
	 */
	public DefaultShopHandler(String reservationUrl, String confirmUrl, ReserveRequest reserveRequest) {
		this.reservationUrl = reservationUrl;
		this.confirmUrl = confirmUrl;
		this.reserveRequest = reserveRequest;
	}
	
	@Override
	public ReservationResult reservePurchase(PurchaseInfo info) {
		ReservationAPIImpl raImpl = new ReservationAPIImpl();
		ReservationResult raResult;
		// getHttpRequest is called twice, once for the check and once for the call itself, so it
		// has to return a usable request both times.
		if (reserveRequest.getHttpRequest(reservationUrl, info) != null) {
			raResult = raImpl.reservePurchase(reserveRequest.getHttpRequest(reservationUrl, info));
		} else {
			raResult = new ReservationResult();
			// Only the status is set here; there is no step, so it stays 99 rather than a combined
			// code.
			raResult.status = BillingError.STATUS_UNEXPECTED;
			raResult.message = "getHttpRequest fail";
		}
		// confirmUrl must hold one %s placeholder for the order id; it stays empty on the failure
		// path.
		raResult.confirmUrl = String.format(confirmUrl, raResult.nhnOrderId);
		return raResult;
	}
}
