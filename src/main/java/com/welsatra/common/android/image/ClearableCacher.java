package com.welsatra.common.android.image;

/**
 * For cachers whose memory or file cache can be dropped on demand.
 */
public interface ClearableCacher {

    /**
     * 이 클래스가 가진 (메모리 또는 파일) 캐시를 모두 삭제한다.
     * 
     * @param withoutFile
     *            삭제 범위를 파일을 제외한 메모리 캐시로 한정할 때 사용한다. 활용은 구현체에 따라 다르다.
     */
    void clearCache(boolean withoutFile);
}
