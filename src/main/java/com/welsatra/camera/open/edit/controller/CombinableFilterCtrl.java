package com.welsatra.camera.open.edit.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 필터를 적용할 수 있으며, 필터 적용 여부를 검사할 수 있는 인터페이스.
 */
public interface CombinableFilterCtrl {

    /**
     * 지정된 원본 비트맵을 필터링해서 지정된 Canvas에 그린다.
     * @param canvas 필터링된 결과를 그릴 대상 캔버스.
     * @param ori 원본 비트맵.
     */
    void applyFilter(Canvas canvas, Bitmap ori);

    /**
     * 현재 필터 설정에 의해 필터 적용이 필요한 편집이 있었었는지 확인한다.
     * @return 필터 적용이 필요한 편집이 있었었으면 트루, 아니면 펄스를 리턴함.
     */
    boolean isEdited();
}
