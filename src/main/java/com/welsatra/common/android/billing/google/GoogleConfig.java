package com.welsatra.common.android.billing.google;

/**
 * google값은 여기 등록하여 관리한다.
 *
 */
public class GoogleConfig {
	/**
	 * public construct
	 */
	public GoogleConfig(){}

	/**
	 * Must not clash with other request codes in the host activity, since handleActivityResult
	 * filters on it.
	 */
	public static int requestCodePurchase = 17001;
	/**
	 * getpurchase에 의한 consume 처리를 기본으로 한다.
	 */
	public static boolean defaultConsumeByGetPurchases = true;
	/**
	 * 로그데이타 삭제 시간 (ms)
	 */
	public static long logDeleteTime = 24 * 60 * 60 * 1000;
	/**
	 * true라면 IAB 셋업에 성공했을때 내부적으로 복원하여 등록된 소비 아이템 구매내역을 컨펌 및 소비처리해준다.
	 */
	public static boolean restoreAtsetup = true;
}
