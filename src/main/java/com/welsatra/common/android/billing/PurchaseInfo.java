package com.welsatra.common.android.billing;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Purchase input; string fields default to empty, not null, except for locale.
 */
public class PurchaseInfo {
	/** 결제 수단 정보를 나타낸다. */
	public PG pg = PG.DEFAULT;
	/** Store User Hash */
	public String userHash = "";
	/** 구매하려는 아이템에 대한 ID, GooglePlay상에 등록한 ID 사용 */
	public String productId = "";
	public boolean consumable = true;
	
	/**
	 * Used to choose the language of error messages; it may be null.
	 */
	public Locale locale; 
	
	/** Google Play's Receiver User(StoreUserID) */
	@Deprecated
	public String receiverUser = "";				
	
	/** 구매가 완료된 이후에 callback될 URL로서 외부에서 접근할 수 있어야 한다. 규격은 http:// */
	public String redirectUrl = "";
	
	/** 완료시 사용될 Return Param - Callback호출 직접 호출 또는, Server Callback을 호출하고자 할 경우 사용. */
	public String returnParam = "";
	
	/** shop handler에서 사용하는 구매 정보(파라미터) */
	public String shopHandlerParam = "";

	/** 가상통화 서버에 전달된다. {@link BillingShopApiHandler} */
	public final Map<String, String> apiParam = new HashMap<String, String>();
	
	/**
	 * 결제 API 호출시 추가할 값
	 * @param key
	 * @param value
	 */
	public void addApiParam(String key, String value) {
		// A key that already exists is overwritten.
		apiParam.put(key, value);
	}
	
	/**
	 * 결제 가능 위치 - KR(한국) 또는 Default
	 * @deprecated
	 */
	@Deprecated
	public String appstoreLocation = "";

	@Override
	public String toString() {
		return "PurchaseInfo [pg=" + pg + ", userHash="
				+ userHash + ", productId=" + productId + ", locale=" + locale
				+ ", returnParam=" + returnParam + ", apiParam=" + apiParam
				+ ", consumable=" + consumable + ", redirectUrl="
				+ redirectUrl + ", receiverUser=" + receiverUser
				+ ", shopHandlerParam=" + shopHandlerParam 
				+ ", appstoreLocation=" + appstoreLocation + "]";
	}
	
}
