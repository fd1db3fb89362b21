// Stand-in for the maker's shared library (not served): the network could not be reached or failed mid-way.
package jp.naver.android.common.exception;

public class NetworkException extends RuntimeException {
    public NetworkException() {
        super();
    }

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
