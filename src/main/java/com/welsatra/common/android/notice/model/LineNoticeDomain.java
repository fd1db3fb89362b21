package com.welsatra.common.android.notice.model;

/**
 * 사용 도메인.<br>
 * <pre>
 * LINE3RD : 외부 개발자가 사용하는 공식도메인<br>
 * LINE : 내부 개발자가 사용할 수 있는 도메인<br>
 * </pre>
 */
public enum LineNoticeDomain {
    /**
     * 외부 개발자가 사용하는 공식도메인
     */
    LINE3RD,
    /**
     * 내부 개발자가 사용할 수 있는 도메인
     */
    LINE
}
