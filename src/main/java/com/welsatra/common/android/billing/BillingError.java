package com.welsatra.common.android.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * status (step + 2자리수) 스텝별 실패 사유 
 */
public class BillingError {
	// 공통 에러 코드
	public static final int SUCCESS = 00;
	public static final int STATUS_NETWORK = 91;			// 네트워크 에러
	public static final int STATUS_SERVER = 92;				// 서버 에러
	public static final int STATUS_AUTH = 93;				// 아이디 문제
	public static final int STATUS_UNEXPECTED = 99;			// 예기치 않은 경우

	public static final int STEP_PREPARE = 1;				// 결제시작 준비
	public static final int STEP_RESERVE = 2;				// 예약
	public static final int STEP_PURCHASE = 3;				// 결제
	public static final int STEP_CONFIRM = 4;				// 확인
	public static final int STATUS_PREPARE_INVALID = 01;			// 결제시작 전제조건 위반
	public static final int STATUS_PREPARE_PROGRESS = 02;			// 결제중복 시도

	public static final int STEP_RESTORE = 3;				// 복구
	public static final int STATUS_RESTORE_FAIL = 01;

	public static final int STATUS_RESERVE_FAIL = 01;				// 예약 접수 실패(판매제한등)
	public static final int STATUS_RESERVE_REJECT = 02;				// 예약 접수 거절(Shop Server에서 거절 상태)

	// 결제 단계: 3
	public static final int STATUS_PURCHASE_FAIL = 01;				// 결제 실패
	public static final int STATUS_PURCHASE_CANCEL = 02;			// 결제 거부 or 취소
	
	public static final int STATUS_CODE_PURCHASE_CANCEL = 302;		// 결제 거부 or 취소

	// 승인 단계: 4
	public static final int STATUS_CONFIRM_FAIL = 01;				// 승인 실패(Shop Server에서 실패상태)
	public static final int STATUS_CONFIRM_LATER = 02;				// 승인 실패(Shop Server에서 보류상태)
	
	public static final int STATUS_CODE_CONFIRM_FAIL = 401;			// 승인 실패(Shop Server에서 실패상태)
	public static final int STATUS_CODE_CONFIRM_HOLD = 402;			// 승인 실패(Shop Server에서 보류상태)
	
	public static final int STATUS_CONFIRM_FAIL_DATA = 22;			// 승인 에러(필요한 값이 없음)

	public static final int STATUS_CODE_RESERVATION_REJECT = 202;	// 예약 접수 거절
	
	
	// 소비 단계
	public static final int STATUS_CODE_CONSUME_FAIL = 523;			// Fail to consume item.	
	public static final int STATUS_CONSUME_FAIL = 23;				// Fail to consume item.
	
	// 스토어 문제 확인
	public static final int STATUS_MARKET_UNUSABLE = 21;			// 마켓 사용 불가
	
	
	// 알 수 없는 단계
	public static final int STEP_UNKNOWN = 5;						// 그외 알 수 없는 단계

	/** 결과 코드 = step + 2자리수 */
	public int status = SUCCESS;
	/** 결과 메시지 */
	public String statusMessage = "";
	/** 에러별 결과 사유(From API, Market, etc) */
	public final Map<String, String> reasonMap = new HashMap<String, String>();

	/**
	 * The stored status is the step followed by two digits, for example step 3 and status 2 give
	 * 302.
	 */
	public BillingError(int step, int status) {
		setStatusCode(step, status);
	}

	public BillingError(int step, int status, String reason) {
		setStatusCode(step, status);
		// The reason is stored under the combined code as its key, for example "101".
		addReason(""+this.status, reason);
	}

	public BillingError(int step, int status, String key, String value) {
		setStatusCode(step, status);
		addReason(key, value);
	}

	public void addReason(String key, String value) {
		reasonMap.put(key, value);
	}

	/**
	 * Steps of 10 or above make codes with more digits, so getStep would no longer read them back.
	 * Should formatting or parsing throw, the code falls back to 599.
	 */
	public void setStatusCode(int step, int status) {
		try {
			// A status above 99 gives more than two digits, for example step 1 and status 123 give
			// 1123.
			this.status = Integer.valueOf(String.format("%d%02d", step, status));
		} catch (Exception e) {
			this.status = Integer.valueOf(String.format("%d%02d", STEP_UNKNOWN, STATUS_UNEXPECTED));
		}
	}

	public int getStep() {
		// For example 302 gives 3; a code with fewer than three digits, such as SUCCESS, gives 0.
		return status / 100;
	}

	@Override
	public String toString() {
		return "BillingError [status=" + status + ", statusMessage="
				+ statusMessage + ", reasonMap=" + reasonMap + "]";
	}
}
