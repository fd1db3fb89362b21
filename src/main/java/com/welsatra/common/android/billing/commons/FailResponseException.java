/*
 * Unchecked exception carrying an integer status code, which getMessage folds into its text; for
 * example, 503 gives "fail response : status code = 503".
 */
package com.welsatra.common.android.billing.commons;

public class FailResponseException extends RuntimeException {
    private static final long serialVersionUID = -5665978289296272925L;

    public final int statusCode;

    public FailResponseException(final int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getMessage() {
        return "fail response : status code = " + statusCode;
    }
}
