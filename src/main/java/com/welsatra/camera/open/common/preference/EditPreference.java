package com.welsatra.camera.open.common.preference;

import com.welsatra.camera.open.edit.watermark.WatermarkType;

/**
 * stiker, watermark, gnb 애니메이션 설정
 */
public interface EditPreference {
    //  스티커 핸들 위로 옵션 끄고/켜고 저장하기
    public boolean getLeftStampHandleEnable();
    /**
     * The parameter name does not match the getter; the value is whether the handle option is
     * enabled.
     */
    public void setLeftStampHandleEnable(boolean isTopHandle);
    
    public boolean getBottomStampHandleEnable();
    public void setBottomStampHandleEnable(boolean isTopHandle);
    
    
    // 텍스트 핸들 위로 옵션 끄고/켜고 저장하기
    public boolean getLeftTextStampHandleEnable();
    public void setLeftTextStampHandleEnable(boolean isTopHandle);

    public boolean getBottomTextStampHandleEnable();
    public void setBottomTextStampHandleEnable(boolean isTopHandle);


    // GNB 애니메이션 끄고/켜고 저장하기
    public boolean getGNBAnimationEnable();
    public void setGNBAnimationEnable(boolean isGNBAnimationEnable);

    // 텍스트 입력 크기 커기/작게 
    public float getTextStampInputSize();
    public void setTextStampInputSize(float textSize);

    // 워터마크 고르기
    public WatermarkType getLastWatermark(); 
    public boolean getLastWatermarkIsBlack();
    /**
     * The watermark type and its black variant are saved together in one call.
     */
    public void setLastWatermark(WatermarkType watermarkType, boolean isBlack);
}
