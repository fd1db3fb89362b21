package com.welsatra.common.android.notice;

/**
 * callback for finishing activity
 */
public abstract class AbstractLineNoticeListener implements LineNoticeListener {

    /**
     * interface for close all LineNotice's fragments and activities
     */
    public void onFinishShowNotifications() {

    }

    /**
     * <pre>
     *     interface for showing main activity
     *     it is a situation that it needs to move to main activity while keeping notification activity
     * </pre>
     */
    public void onMoveTaskToBack() {

    }
}
