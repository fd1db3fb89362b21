// Stand-in for the maker's shared library (not served): a broken precondition, with the checks that raise it.
package jp.naver.android.common.exception;

public class AssertException extends RuntimeException {
    public AssertException() {
        super();
    }

    public AssertException(String message) {
        super(message);
    }

    public AssertException(Throwable cause) {
        super(cause);
    }

    public static void assertNotNull(Object object) {
        if (object == null) {
            throw new AssertException("object is null");
        }
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertException("condition is false");
        }
    }
}
