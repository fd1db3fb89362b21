/*
 * Carries the error code, message and timestamp that the notice server sends when a request fails,
 * with a plain getter and setter for each field.
 */
package com.welsatra.common.android.notice.model;

/**
 * The error body the notice server returns in place of a result.
 */
public class NoticeErrorDto {

    private String errorCode;
    private String errorMessage;
    private long timestamp;

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public void setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Null fields print as "null", so a response missing its code or message can still be
        // printed without an exception.
        return "errorCode : " + this.errorCode + ", errorMessage : " + this.errorMessage + ", timestamp : " + this.timestamp;
    }
}
