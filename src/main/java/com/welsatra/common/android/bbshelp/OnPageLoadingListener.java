package com.welsatra.common.android.bbshelp;

import android.app.Activity;

/**
 * 웹뷰 로딩에 대한 페이지 상태 이벤트 리스너 입니다.
 * <pre>
 * 4가지 이벤트 제공
 * 1. {@link #startLoadingPage} - 페이지 로딩 시작
 * 2. {@link #updateLoadingStatus} - 페이지 로딩 중
 * 3. {@link #completeLoadingPage} - 페이지 로딩 완료
 * 4. {@link #onError} - 에러 발생
 * </pre>
 */
public interface OnPageLoadingListener {

  /**
   * 웹뷰 로딩을 시작합니다.
   *
   * @param activity {@link android.app.Activity}
   */
  void startLoadingPage(Activity activity);

  /**
   * 웹뷰 로딩을 업데이트 합니다.
   *
   * @param activity {@link android.app.Activity}
   * @param progress 진행률(%)
   */
  void updateLoadingStatus(Activity activity, int progress);

  /**
   * 웹뷰 로딩이 완료 되었습니다.
   *
   * @param activity {@link android.app.Activity}
   */
  void completeLoadingPage(Activity activity);


  /**
   * 에러 발생 체크
   * @param activity the activity
   */
  void onError(Activity activity);
}
