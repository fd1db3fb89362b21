package com.welsatra.common.android.image;

/**
 * Hashes only the path after the host, so the same path under a different host or scheme gives the
 * same key.
 */
public class CacheKeyHelper {
    final static String PROTOCOL_PREFIX = "://";
    public static int getCacheKeyFromUrl(String url) {
        try {
            String replacedUrl = url.replace(PROTOCOL_PREFIX, "");
            int startAt = replacedUrl.indexOf("/");
            if (startAt == -1) {
                // "http://" 이후에 /가 없다면 주소 전체로 캐시를 구성한다.
                return url.hashCode();
            }
            return replacedUrl.substring(startAt).hashCode();
        } catch (Exception e) {
            return url.hashCode();
        }
    }
}
