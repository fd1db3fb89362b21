package com.welsatra.common.android.notice.model;

/**
 * getReadResult callback 에서 리턴되는 {@link NotificationFragment}의 결과
 */
public enum NotificationReadResult {
    /**
     * 사용자에게 공지 read 완료됨.
     */
    OK,
    /**
     * 사용자가 나중에 다시 공지를 받도록 함.
     */
    LATER,
    /**
     * 사용자가 이 공지를 다시 보지 않도록 함.
     */
    DONT_SHOW_AGAIN
}
