/*
 * Turns a throwable into a short bracketed suffix for error codes. A null throwable gives "[t]".
 * Otherwise the simple class name of its direct cause, or of the throwable itself when there is no
 * cause, is hashed, shifted and formatted as "[n]". Any exception while doing this gives "[e]".
 */
package com.welsatra.common.android.utils.helper;

public class ErrorCodeHelper {
    private static final String NULL_THROWABLE_SUFFIX = "[t]";
    private static final String NULL_EXCEPTION_SUFFIX = "[e]";
    private static final String FORMAT_ERROR_CODE_SUFFIX = "[%d]";

    public static String getErrorCodeSuffix(Throwable t) {
        if (t == null) {
            return NULL_THROWABLE_SUFFIX;
        }
        try {
            Throwable cause = t.getCause();
            Class<?> exceptionClass = (cause != null) ? cause.getClass() : t.getClass();
            // The arithmetic shift keeps the sign, so the same class name always yields the same
            // number, e.g. a hash of 100 gives 25 and -100 gives -25.
            final int errorCode = exceptionClass.getSimpleName().hashCode() >> 2;
            return String.format(FORMAT_ERROR_CODE_SUFFIX, errorCode);
        } catch (Exception e) {
            return NULL_EXCEPTION_SUFFIX;
        }
    }
}
