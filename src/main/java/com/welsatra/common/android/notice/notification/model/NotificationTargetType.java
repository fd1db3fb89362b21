/*
 * Names the kinds of target a notification can check, with a lookup that returns undefined instead
 * of throwing.
 */
package com.welsatra.common.android.notice.notification.model;

/**
 * 대상 타입.
 */
public enum NotificationTargetType {

    /**
     * 대상 : 플랫폼 버전.
     */
    platformVer,

    /**
     * 대상 : 어플리케이션 버전.
     */
    appVer,

    undefined;

    /**
     * Matches case exactly, unlike the other lookups, so "APPVER" gives undefined.
     */
    public static NotificationTargetType safetyValueOf(final String name) {
        try {
            return valueOf(name);
        } catch (final Exception e) {
            return undefined;
        }
    }
}
