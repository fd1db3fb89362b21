package com.welsatra.common.android.notice.notification.model;

import java.util.Locale;

/**
 * 유형.
 */
public enum NotificationType {

    /**
     * 유형: 업데이트.
     */
    update,

    /**
     * 유형: 시스템.
     */
    system,

    /**
     * 유형: 강제업데이트.
     */
    forceupdate,

    /**
     * 유형: 유지보수.
     */
    maintenance,

    /**
     * 유형: 페이지.
     */
    page,

    /**
     * 유형: 배너.
     */
    @Deprecated
    banner,

    /**
     * 유형: banner2.
     */
    banner2,

    // safety
    undefined;

    /**
     * Constants are lower case, so the name is lower-cased before the lookup; a failure of any
     * kind gives undefined.
     */
    public static NotificationType safetyValueOf(final String name) {
        try {
            return valueOf(name.toLowerCase(Locale.getDefault()));
        } catch (final Exception e) {
            return undefined;
        }
    }
}
