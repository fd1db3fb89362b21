// Stand-in for the maker's shared library (not served): a server answer that cannot be used.
package jp.naver.android.common.exception;

public class InvalidResponseException extends RuntimeException {
    public InvalidResponseException(String message) {
        super(message);
    }

    public InvalidResponseException(Throwable cause) {
        super(cause);
    }
}
