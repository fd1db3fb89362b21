package com.welsatra.common.android.notice.model;

import java.util.Locale;

/**
 * Phase(개발단계)
 * <pre>
 * ALPHA : 알파 수준
 * BETA : 베타 수준
 * SANDBOX : 샌드박스 수준
 * REAL : 실제 서비스
 * </pre>
 */
public enum LineNoticePhase {
    /**
     * 알파 수준
     */
    ALPHA,
    /**
     * 베타 수준
     */
    BETA,
    /**
     * 샌드박스 수준
     */
    SANDBOX,
    /**
     * 실제 서비스
     */
    REAL;

    /**
     * LineNoticePhase Safety valueof<br>
     * 대소문자 구분 없이 변환하며, 변환할 수 없는 값이면 REAL을 리턴한다.
     *
     * @param what - phase 이름
     * @return 해당 phase, 실패 시 REAL
     */
    public static LineNoticePhase safetyValueOf(String what) {
        LineNoticePhase lineNoticePhase;
        try {
            // Any failure, including null input or an unknown name, falls back to REAL, the live
            // service phase, so callers never receive null.
            lineNoticePhase = valueOf(what.toUpperCase(Locale.getDefault()));
        } catch (Exception e) {
            return REAL;
        }
        return lineNoticePhase;
    }
}
