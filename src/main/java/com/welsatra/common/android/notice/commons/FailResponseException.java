/*
 * Unchecked exception carrying the status code of a failed response.
 */
package com.welsatra.common.android.notice.commons;

public class FailResponseException extends RuntimeException {

    private static final long serialVersionUID = -5665978289296272925L;

    public final int statusCode;

    public FailResponseException(int statusCode) {
        super();

        this.statusCode = statusCode;
    }

    /**
     * Built from the code on each call, so 503 gives "fail response : status code = 503".
     */
    @Override
    public String getMessage() {
        return "fail response : status code = " + statusCode;
    }

}
