package com.welsatra.camera.open.edit.controller;

import android.graphics.Bitmap;

import com.welsatra.camera.open.edit.listener.AnimationEndListener;
import com.welsatra.camera.open.edit.model.DetailProperties;

/**
 * Per-screen hooks that DetailEditor calls to read and write the BHST values and bitmaps of what
 * is being edited.
 */
public interface DetailEditStrategy {

    /**
     * Called on the thread of the Handler DetailEditor creates, with the result of a background
     * BHST pass.
     */
    void setBitmap(Bitmap processed);

    /**
     * DetailEditor writes slider values straight into the returned object, so it must be the live
     * instance, not a copy.
     */
    DetailProperties getNonNullDetailProperties();

    Bitmap getOriginalBitmap();

    Bitmap getCurrentBitmap();

    /**
     * 디폴트로 적용되어야 할 BHST 속성을 알려준다.
     */
    DetailProperties getOriginalBHSTProperties();

    /**
     * detail 편집 메뉴에 진입할 때 호출된다.
     */
    void refreshDetailProperties();

    /**
     * Detail 편집 화면의 표시/숨김 애니메이션을 시작할 때 호출되어, 외부 컴포넌트의 가시성을 조절할 수 있다.
     *
     * @param aVisiblable Animation visiblity
     * @param doRefresh   Hide할때: OK: true, Cancel: false. Show할때는 false.
     */
    void onVisibilityAnimationBefore(boolean aVisiblable, boolean doRefresh);

    /**
     * Detail 편집 화면을 닫을 때 호출된다.
     */
    void onCloseManualEditMenu();

    /**
     * 기본 상태로 원복한다.
     */
    void reset();

    /**
     * 변경된 properties에 따라 UI를 갱신한다.
     */
    void updateUI(DetailProperties properties);

    /**
     * Not called from DetailEditor.
     */
    void onFlipAnimation(AnimationEndListener onAnimationEndListener);
}
