// Stand-in for the maker's shared library (not served): a job run off the main thread.
package jp.naver.android.common.helper;

public interface SimpleCommand {
    /** Runs the job; true when it succeeded. */
    boolean executeExceptionSafely() throws Exception;
}
