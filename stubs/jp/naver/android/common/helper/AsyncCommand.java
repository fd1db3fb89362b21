// Stand-in for the maker's shared library (not served): a background job with result callbacks on the main thread.
package jp.naver.android.common.helper;

public interface AsyncCommand extends SimpleCommand {
    void onSucceeded();

    void onFailed();

    void onException(Exception e, String errorMessage);
}
