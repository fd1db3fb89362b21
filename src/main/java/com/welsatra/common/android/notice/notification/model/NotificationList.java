/*
 * One response of notifications: the list itself, its count, the last revision, a fetch timestamp
 * and an internal flag. It is a plain holder: each field is set and read through its own accessor,
 * and nothing checks that count matches the list size.
 */
package com.welsatra.common.android.notice.notification.model;

import java.util.List;

/**
 * The notifications the server sent, with the last revision and the time they were fetched.
 */
public class NotificationList {

    private long lastRv;
    private int count;
    private long timestamp;
    private boolean internal;
    private List<NotificationData> notifications;

    public long getLastRv() {
        return this.lastRv;
    }

    public void setLastRv(final long lastRv) {
        this.lastRv = lastRv;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isInternal() {
        return this.internal;
    }

    public void setInternal(final boolean internal) {
        this.internal = internal;
    }

    public List<NotificationData> getNotifications() {
        return this.notifications;
    }

    public void setNotifications(final List<NotificationData> notifications) {
        this.notifications = notifications;
    }

    @Override
    public String toString() {
        // Includes every field; the list is printed through its own toString, or as "null" when it
        // was never set.
        return "lastRv : " + this.lastRv + ", count : " + this.count + ", timestamp : " + this.timestamp
                + ", internal : " + this.internal + ", notifications : " + this.notifications;
    }
}
