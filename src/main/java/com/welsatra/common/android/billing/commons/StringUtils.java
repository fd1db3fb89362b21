/*
 * Static emptiness and blankness tests in which null always counts as both empty and blank, so
 * callers need no separate null check.
 */
package com.welsatra.common.android.billing.commons;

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
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(final String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" or a string of whitespace only.
     */
    public static boolean isBlank(final String str) {
        if (isEmpty(str)) {
            return true;
        }
        // Stops at the first character that is not whitespace, so " a " returns false at index 1;
        // Character.isWhitespace does not count the no-break space as whitespace.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
