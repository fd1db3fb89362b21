// Stand-in for the maker's shared library (not served): null-safe string check.
package jp.naver.cafe.android.lang;

/**
 * Reports null or zero-length strings as empty.
 */
public final class NaverCafeStringUtils {
    private NaverCafeStringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
