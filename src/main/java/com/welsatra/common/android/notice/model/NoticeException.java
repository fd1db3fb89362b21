package com.welsatra.common.android.notice.model;

/**
 * 네트워크 에러, 데이터 에러 등과 관련된 Error Code <br>
 * {@link NoticeApi} 에서 발생하는 오류를 알리기 위한 클래스 <br>
 * 서버 데이터와 관련된 에러와, 네트워크 에러 등 Line Notice SDK에서 발생할 수 있는 오류 정보 제공
 */
public class NoticeException extends Exception {
    /**
     * Type.
     */
    public static enum Type {
        /**
         * 잘못된 사용. SDK사용 방법을 확인.
         */
        ILLEGAL_PARAMETER,
        /**
         * 서버에서 내려온 응답 데이터가 정상이 아닐 경우(네트워크오류 또는 서버 오류).
         */
        NETWORK_ERROR,
        /**
         * 서버에서 내려온 응답 데이터의 에러 코드가 있을경우 해당 에러로 치환함.
         */
        SERVER_ERROR,

        UNKNOWN_ERROR,
        NO_DATA
    }

    /**
     * A fixed value keeps serialized instances compatible when fields of this class change.
     */
    private static final long serialVersionUID = -7067223385177840980L;

    /**
     * ExceptionType
     */
    protected Type type;

    /**
     * @param type - exceptionType
     */
    public NoticeException(Type type) {
        super();
        this.type = type;
    }

    /**
     * @param type - exceptionType
     * @param detailMessage - the detailed message for this Exception
     */
    public NoticeException(Type type, String detailMessage) {
        super(detailMessage);
        this.type = type;
    }

    /**
     * @param type - exceptionType
     * @param throwable - the cause of the Exception
     */
    public NoticeException(Type type, Throwable throwable) {
        this.type = type;
    }

    /**
     * @param type - exceptionType
     * @param detailMessage - the detailed message for this Exception
     * @param throwable - the cause of the Exception
     */
    public NoticeException(Type type, String detailMessage, Throwable throwable) {
        super(detailMessage);
        this.type = type;
    }

    /**
     * ExceptionType을 리턴함.
     * @return - exceptionType
     */
    public Type getType() {

        return type;
    }
}
