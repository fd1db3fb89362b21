/*
 * Holds a host and query; getFullScheme joins them, so host "notice" and query "id=5" give
 * "notice?id=5".
 */
package com.welsatra.common.android.notice.model;

public class LanSchmePair {
    public String host = "";
    public String query = "";

    public String getFullScheme() {
        return host + "?" + query;
    }

    @Override
    public String toString() {
        return "LanSchmePair [host=" + host + ", query=" + query + "]";
    }
}
