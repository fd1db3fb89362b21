/*
 * String helpers that tolerate a null string, and an ASCII-only character test.
 */
package com.navercorp.nelo2.android.util;

public class StringUtils {

    /**
     * Only null is replaced; any other value is returned as its toString, so an empty string stays
     * empty.
     */
    public static String defaultIsNull(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static boolean isEmpty(String value) {
        // A string of only spaces is not empty here; nothing is trimmed.
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    /**
     * ASCII letters and digits only.
     */
    public static boolean isAlNum(char c) {
        // Non-ASCII letters such as 'é' and full-width digits give false, unlike
        // Character.isLetterOrDigit.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
