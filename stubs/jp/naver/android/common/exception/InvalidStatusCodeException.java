// Stand-in for the maker's shared library (not served): a server answer with an unexpected HTTP status.
package jp.naver.android.common.exception;

public class InvalidStatusCodeException extends InvalidResponseException {
    public final int actualCode;

    public InvalidStatusCodeException(String message, int actualCode) {
        super(message + " (status " + actualCode + ")");
        this.actualCode = actualCode;
    }
}
