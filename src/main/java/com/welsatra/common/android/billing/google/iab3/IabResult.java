/*
 * Holds a billing code and a message built from it; each setter rebuilds the message, so the
 * code's description always appears in it.
 */
package com.welsatra.common.android.billing.google.iab3;

/**
 * The outcome of an in-app billing call: a response code (0 is success) and a message.
 */
public class IabResult {
    protected int mResponse;
    protected String mMessage;

    public IabResult(int response) {
        this(response, null);
    }

    public IabResult(int response, String message) {
        setResponse(response, message);
    }

    /**
     * Sets the code; the message becomes the code's description.
     */
    public void setResponse(int response) {
        setResponse(response, null);
    }

    public void setResponse(int response, String message) {
        mResponse = response;
        String description = IabHelper.getResponseDesc(response);
        // A null or blank message is replaced by the description alone; any other message gets the
        // description appended, e.g. (6, "Unable to buy item") gives "Unable to buy item
        // (response: 6:Error)".
        mMessage = (message == null || message.trim().length() == 0) ? description
                : message + " (response: " + description + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only 0 counts as success; every other code, including the negative helper codes, is a
     * failure.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
