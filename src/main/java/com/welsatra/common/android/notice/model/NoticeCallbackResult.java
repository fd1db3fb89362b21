package com.welsatra.common.android.notice.model;

/**
 * public을 공개하는 API에 Callback클래스 T 타입의 데이터 리스트를 <br>
 * {@link NoticeCallbackResult} 클래스로 감싸서 리턴함 <br>
 * {@link NoticeCallbackResult#error}에 값이 있으면 문제가 생긴 것<br>
 * {@link NoticeCallbackResult#data}에 값이 있으면 성공한 것
 */
public class NoticeCallbackResult<T> {

    /**
     * LINE Notice SDK Exception
     */
    private NoticeException error;

    /**
     * data - T TYPE의 로드된 데이터
     */
    private T data;

    /**
     * NoticeCallbackResult.
     */
    public NoticeCallbackResult() {}

    /**
     * <code>data</code> 를 설정하는 생성자 (<code>exception</code> 는 null 로 설정됨)
     * 
     * @param data - 성공으로 리턴되는 데이터T 타입.
     */
    public NoticeCallbackResult(T data) {
        // The constructors set one field and clear the other, but the setters do not, so both
        // fields can be non-null after later calls.
        this.data = data;
        this.error = null;
    }

    /**
     * <code>exception</code> 을 설정하는 생성자 (<code>data</code> 는 null 로 설정됨)
     * 
     * @param error - 에러로 리턴되는 Exception.
     */
    public NoticeCallbackResult(NoticeException error) {
        this.error = error;
        this.data = null;
    }

    /**
     * 
     * @return getException
     */
    public NoticeException getError() {
        return error;
    }

    /**
     * setException
     * 
     * @param error - the error to set
     */
    public void setError(NoticeException error) {
        this.error = error;
    }

    /**
     * getData
     * 
     * @return - the data
     */
    public T getData() {
        return data;
    }

    /**
     * setData
     * 
     * @param data - the data to set
     */
    public void setData(T data) {
        // Does not clear error; a previously set error stays alongside the new data.
        this.data = data;
    }

    /**
     * 
     * @return isSuccess
     */
    public boolean isSuccess() {
        // Success depends only on data being non-null and ignores error: data plus error counts as
        // success, and neither set counts as failure.
        return data != null;
    }

    /**
     * 
     * @return isFail
     */
    public boolean isFail() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "NoticeCallbackResult [data=" + data + ", error=" + error + "]";
    }

}
