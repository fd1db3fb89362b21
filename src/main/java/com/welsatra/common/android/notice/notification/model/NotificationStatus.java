package com.welsatra.common.android.notice.notification.model;

import java.util.Locale;

/**
 * 발송 상태
 */
public enum NotificationStatus {

    /**
     * 발송상태: 노출중.
     */
    OPENED,

    /**
     * 발송상태: 노출종료.
     */
    CLOSED,

    /**
     * 발송상태: 예약발송.
     */
    SCHEDULED,

    /**
     * 발송상태: 없음.
     */
    NONE,

    /**
     * 발송상태: 노출 예정.
     */
    PREOPEN,

    // safety
    UNDEFINED;

    /**
     * Constants are upper case, so the name is upper-cased first; null throws inside the try and
     * ends as UNDEFINED.
     */
    public static NotificationStatus safetyValueOf(final String name) {
        try {
            return valueOf(name.toUpperCase(Locale.getDefault()));
        } catch (final Exception e) {
            return UNDEFINED;
        }
    }
}
