/*
 * Header names and status codes for ETag requests; 304 marks an unchanged resource.
 */
package com.welsatra.camera.open.resource.net;

public class HttpConst {
    public static final String IF_NONE_MATCH = "IF-None-Match";
    public static final String ETAG = "ETag";
    public static final int SC_NOT_MODIFIED = 304;
    public static final int SC_OK = 200;
}
