/*
 * Pluggable source of resource streams that LineNoticeConfig prefers over class loaders when set.
 */
package com.welsatra.common.android.notice;

import java.io.InputStream;

public interface LineNoticeResourceLoader {
    public InputStream getResourceAsStream(String pathname);
}
