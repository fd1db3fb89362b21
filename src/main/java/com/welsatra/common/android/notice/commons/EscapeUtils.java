/*
 * Encodes one value for use inside a URL, turning null into an empty string.
 */
package com.welsatra.common.android.notice.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Escapes query values for the URLs SimpleHttpClient builds.
 */
public class EscapeUtils {

    /**
     * UTF-8 form encoding, with spaces as %20 so the value also reads right in a path; null gives "".
     */
    public static String encodeUrl(String value) {
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder writes a space as '+' and a literal '+' as %2B before the replace runs,
            // so only spaces change: "a b+c" gives "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
