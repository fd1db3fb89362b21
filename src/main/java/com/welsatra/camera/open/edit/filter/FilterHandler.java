package com.welsatra.camera.open.edit.filter;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.welsatra.camera.open.edit.fx.model.Fx2Model;
import com.nhn.android.common.image.filter.FilterOasisRenderer;

/**
 * Implemented by FilterHandlerImpl, which runs every reserved job on one background thread and
 * posts results to the UI thread.
 */
public interface FilterHandler extends FilterParamAware{

    /**
     * 필터 결과를 UI 에 반영한 후 호출되는 Callback 을 설정합니다.
     *
     * @param updateUICallback Callback (UI Thread)
     * @return this
     */
    FilterHandler setUpdateUICallback(Runnable updateUICallback);

    /**
     * FxModel 을 가져옵니다.
     *
     * @return Fx2Model
     */
    Fx2Model getFx2Model();

    /**
     * FxModel 을 설정합니다.
     *
     * @param fx2Model Fx2Model
     */
    void setFx2Model(Fx2Model fx2Model);
    
    /**
     * 필터를 주어진 Bitmap 에 적용합니다.
     *
     * @param type Filter Type
     * @param applyNewRandomFlag 새로운 Random Parameter를 생성할 것인지 유무
     */
    void reset(FilterModel type, FilterHandlerImpl.FilterCallback filterCallback);

    void reserveFilter(FilterModel type, boolean applyNewRandomFlag, FilterHandlerImpl.FilterCallback filterCallback);

    /**
     * 필터를 처리 (혹은 설정)를 예약합니다.
     *
     * @param runnable FilterRunnable
     */
    void reserveFilter(FilterHandlerImpl.FilterRunnable runnable);
    
    /**
     * 필터 Parameter 값 설정
     *
     * @param type Filter Type
     * @param brightness 밝기
     * @param contrast 명도
     * @param saturation 채도
     */
    void adjustBCS(FilterModel type, int brightness, int contrast, int saturation, FilterHandlerImpl.FilterCallback filterCallback);
    
    /**
     * 필터 Parameter 값 설정
     *
     * @param type Filter Type
     * @param fx2Model Fx2Model
     */
    void adjustBCS(FilterModel type, Fx2Model fx2Model);

    /**
     * 필터 Parameter 값 설정
     *
     * @param type Filter Type
     * @param fx2Model Fx2Model
     * @param filterCallback Filter Done Callback
     */
    void adjustBCS(FilterModel type, Fx2Model fx2Model, FilterHandlerImpl.FilterCallback filterCallback);

    /**
     * 필터의 Opacity를 설정합니다.
     *
     * @param type Filter Type
     * @param opacity Opacity (0-100)
     * @param filterCallback Filter Done Callback
     */
    void setOpacity(FilterModel type, int opacity, FilterHandlerImpl.FilterCallback filterCallback);

    /**
     * Filter를 초기화 합니다.
     *
     * @see #cleanUp(boolean)
     */
    void init(Bitmap originalBitmap);

    /**
     * Filter를 release 합니다.
     *
     * @param forceToRelease True 일 경우 FilterHandler 를 사용할수 없게 됩니다.
     * @see #init(Bitmap)
     */
    void cleanUp(boolean forceToRelease);

    /**
     * Filter 가 END 할때 호출되는 Listener 를 등록합니다.
     *
     * @param exitListener Runnable Exit Thread
     */
    void setExitListener(Runnable exitListener);

    /**
     * Reserve 를 허용하거나 허용하지 않습니다.
     *
     * @param stopReserveFlag True 일 때 새로운 Reserve 작업을 받아들이지 않습니다.
     */
    void setStopReserveFlag(boolean stopReserveFlag);

    /**
     * Queue 에 있는 잡을 clear 합니다. Filter 가 Running 상태라면 현재 시점의 작업이 끝날때까지 기다립니다.
     */
    void clearQueueAndWaitUntilIdle();

    /**
     * SaveInstanceState 에서 해당 객체의 State 를 복원합니다.
     *
     * @param savedState Bundle
     */
    void onRestoreState(Bundle savedState);

    /**
     * SaveInstanceState 에서 해당 객체의 State 를 저장합니다.
     *
     * @param outState Bundle
     */
    void onSaveState(Bundle outState);

    /**
     * 초기 image (ImageView 에 SetImage 하기 전의) 를 가져옵니다.
     *
     * @return original Bitmap
     */
    Bitmap getOrigBitmap();

    /**
     * 해당 이미지를 변경합니다. cleanUp 이 먼저 호출됩니다.
     *
     * @param image Bitmap
     * @param type FilterType
     */
    void changeBitmap(Bitmap image, FilterModel type);

    /**
     * 해당 FilterTypeHolder에 맞게 필터를 적용하여 동기 방식으로 결과를 내놓습니다.
     *
     * @param bitmap Bitmap
     * @param holder 적용할 FilterTypeHolder
     */
    void changeBitmapSync(Bitmap bitmap, FilterTypeHolder holder);

    /**
     * Queue에 있는 Background 내용 중 필터링 처리되지 않은 개수를 확인합니다.
     *
     * @return 필터링 처리되지 않은 개수
     */
    int getQueueSize();

    /**
     * 추가 필터 기능을 주관하는 HandyFilter instance를 반환합니다.
     *
     * @return HandyFilter instance
     */
    HandyFilter getHandyFilter();

    /**
     * The same renderer that backs HandyFilter.
     */
    FilterOasisRenderer getFilterOasisRenderer();
}
