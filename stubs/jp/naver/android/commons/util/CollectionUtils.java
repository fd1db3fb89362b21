// Stand-in for the maker's shared library (not served): null-safe collection checks.
package jp.naver.android.commons.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
