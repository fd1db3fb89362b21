/*
 * Null-safe emptiness tests, as static methods on a class that cannot be instantiated.
 */
package com.welsatra.common.android.notice.commons;

/**
 * Null-safe checks on strings.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(final String str) {
        // Whitespace counts as content here: " " has length 1 and is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }
}
