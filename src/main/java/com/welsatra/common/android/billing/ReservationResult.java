package com.welsatra.common.android.billing;

import java.util.Map;

/*
 * key, value의 구매 예약 요청에 대한 응답으로 가상통화 서버에서 받는 결과의 구현
 */

public class ReservationResult {
	// 주문 트랜잭션 process 결과 status code
	public int status = BillingError.STATUS_UNEXPECTED;
	// 주문 트랜잭션 process 결과 error code
	public String errorCode = "";
	// 결과 message
	public String message = "";		
	// nhnOrderId
	public String nhnOrderId = "";
	// Confirm Url
	public String confirmUrl = "";
	/* 구현에 따른 확장 데이터 */
	public Map<String, String> extras = null;
	
	/**
	 * Only status 0 counts as success; the default of 99 means failure until the status is set.
	 */
	public boolean isSucceed() {
		return (status == BillingError.SUCCESS);
	}
	
	@Override
	public String toString() {
		return "ReservationResult [status=" + status + ", message=" + message
				+ ", errorCode=" + errorCode 
				+ ", nhnOrderId=" + nhnOrderId 
				+ ", extras=" + extras + "]";
	}
}
