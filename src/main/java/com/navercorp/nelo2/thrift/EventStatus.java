/*
 * Maps the collector's status codes to constants both ways: getValue gives the wire number, and
 * findByValue finds a constant by a linear search over values().
 */
package com.navercorp.nelo2.thrift;

import org.apache.thrift.TEnum;

/**
 * The collector's answer to ackedAppend, sent as an i32.
 */
public enum EventStatus implements TEnum {
    OK(0),
    DENY(1);

    private final int value;

    EventStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Returns null for a value this side does not know.
     */
    public static EventStatus findByValue(int value) {
        for (EventStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        // A number with no constant, such as 2, ends here, so callers must handle the null.
        return null;
    }
}
