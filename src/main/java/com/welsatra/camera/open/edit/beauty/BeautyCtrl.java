package com.welsatra.camera.open.edit.beauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;

/**
 * Controls one beauty editing feature, from init with the source bitmap to release.
 */
public interface BeautyCtrl {

    /**
     * 원본 이미지를 초기 값으로 세팅한다
     *
     * @param bitmap
     */
    void init(Bitmap bitmap);

    /**
     * 기능 활성화 시 호출한다
     *
     * @param emphasisedBeautyType
     */
    void onActivated(BeautyType emphasisedBeautyType);

    /**
     * 기능 비활성화 시 호출한다
     */
    void onDeactivated(BeautyType nextBeautyType);

    /**
     * Bundle에 상태를 저장한다
     *
     * @param outState
     */
    void onSaveState(Bundle outState);

    /**
     * Bundle에서 상태를 복원한다
     *
     * @param inState
     */
    void onRestoreState(Bundle inState);

    /**
     * 결과를 반환한다
     *
     * @return
     */
    Bitmap getResultBitmap();

    /**
     * 기능을 버린다
     */
    void release();

    /**
     * Called when the owning screen is destroyed.
     */
    void onDestroy();

    /**
     * 결과 이미지로 갱신한다
     *
     * @param canvas
     * @param originImageBitmap 원본이미지
     */
    void applyFilter(Canvas canvas, Bitmap originImageBitmap, int extraInfo);

    /**
     * 결과가 변경되었는지 확인한다
     *
     * @return
     */
    boolean isEdited();

    /**
     * 히스토리 위치
     */
    int getHistoryPosition();

    /**
     * 변경이 되었는지 확인한다
     *
     * @return
     */
    boolean isEditChanged();

    /**
     * 취소 버튼 클릭 시 동작 수행
     */
    boolean onBackPressed();

    /**
     * Progress Dialog를 보여준다
     */
    void showSaveProgress();

    void dismissSaveProgress();

    /**
     * 좌우반전을 한다
     */
    void onFlip();

    /**
     * 뷰 상태값을 저장한다
     */
    void saveState();

    /**
     * 자동적용 플래그 설정
     *
     * @param bAutoModify
     */
    void setIsAutoModified(boolean bAutoModify);

    boolean isModifiedByUser();

    /**
     * Feature가 끝난 후 기능상태 UI 재 설정함
     */
    void resetSeekBar();

    /**
     * ProgressDialog를 보여준다
     */
    void showFilterProgress(boolean b);

    /**
     * 스케일 유틸리티 설정
     *
     * @param screenScaleUtil
     */
    void setScaleUtil(final ScreenScaleUtil screenScaleUtil);

    void bringToFrontOriginalImageLayout();

    void setOriginalImageToggleBtnVisibility(boolean visibility);

    void setUndoRedoProgressLayoutVisibility(boolean visibility);

    void setGestureListener(EditGestureListener gestureListener);

    void zoomAnimation(float scale);

    void faceZoom(float scale);

    void faceScaleZoom();

    void eyesScaleZoom();

    boolean isReal();

    boolean isDetail();

    void onPause();

    /**
     * The listener type is declared in BeautyCtrlImpl.
     */
    void setOnBeautyStatusChangeListener(BeautyCtrlImpl.OnBeautyStatusChangeListener onBeautyStatusChangeListener);

    void updateSaveButton();
}
