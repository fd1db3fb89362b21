package com.welsatra.camera.open.resource.net;

import java.io.Reader;

import jp.naver.android.commons.io.IOUtils;

/**
 * A JSON body, as a reader, with the ETag the server sent for it.
 */
public class JsonWithEtag {

    public String etag;

    public Reader reader;

    /** Closes the reader; the holder is not read after this. */
    public void cleanUp() {
        IOUtils.close(reader);
        reader = null;
    }
}
