/*
 * One targeting condition of a notification, made of a type, a value and a condition string; the
 * type is stored as received and turned into an enum only when read.
 */
package com.welsatra.common.android.notice.notification.model;

/**
 * A condition that limits a notification to some platform or app versions.
 */
public class NotificationTarget {

    /**
     * Kept as the raw string like NotificationData.type; getType maps an unknown value to
     * undefined.
     */
    private String type;
    private String value;
    private String condition;

    public NotificationTargetType getType() {
        // Converts on each call rather than once in setType, so any string can be stored without
        // failing.
        return NotificationTargetType.safetyValueOf(this.type);
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getCondition() {
        return this.condition;
    }

    public void setCondition(final String condition) {
        this.condition = condition;
    }

    @Override
    public String toString() {
        // Prints the raw type string rather than the enum, so an unrecognised type still shows as
        // it was received.
        return "[type : " + this.type + ", value : " + this.value + ", condition : " + this.condition + "]";
    }
}
