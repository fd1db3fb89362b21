/*
 * Sort orders keyed by int, with a lookup map filled once by the static block when the enum loads.
 */
package com.welsatra.camera.open.gallery.enums;

import java.util.HashMap;
import java.util.Map;

public enum SortType {
    NONE(0),
    TAKEN(1),
    ADDED(2);

    private static final Map<Integer, SortType> intToEnum =
            new HashMap<Integer, SortType>();

    static {
        for (SortType type : values()) {
            intToEnum.put(type.value, type);
        }
    }

    /**
     * Returns null for any int outside 0 to 2, e.g. fromInt(5).
     */
    public static SortType fromInt(int value) {
        return intToEnum.get(value);
    }

    private final int value;

    SortType(int v) {
        value = v;
    }

    /**
     * True for TAKEN and ADDED.
     */
    public boolean hasDate() {
        return this != NONE;
    }
}
