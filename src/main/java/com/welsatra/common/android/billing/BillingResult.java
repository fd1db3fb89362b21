package com.welsatra.common.android.billing;

/**
 * 결제의 결과를 담는다.
 */
public class BillingResult {
	/** 결제 결과(true: 성공, false: 실패) */
	public boolean result;
	/** 결제 완료 후 돌아왔을때 받는 Return Param Value */
	public String returnParam;
	/** 결제 결과(상태코드, 상태메시지, 에러 메시지)*/
	public BillingError error;
	
	/**
	 * error may be null; nothing here enforces that one is present.
	 */
	public BillingResult(boolean result, String returnParam, BillingError error) {
		this.result = result;
		this.returnParam = returnParam;
		this.error = error;
	}
	
	@Override
	public String toString() {
		return "BillingResult [result=" + result + ", returnParam="
				+ returnParam + ", error=" + error + "]";
	}
}
