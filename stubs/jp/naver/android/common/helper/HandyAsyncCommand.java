// Stand-in for the maker's shared library (not served): a background job with one result callback.
package jp.naver.android.common.helper;

public interface HandyAsyncCommand extends SimpleCommand {
    /** The job's result, and the exception it raised or null. */
    void onResult(boolean result, Exception e);
}
