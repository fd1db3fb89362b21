/*
 * Do-nothing HomeBgController for screens with no background controls. Every method is empty or
 * returns false or null, so callers can use it in place of the real controller without null checks
 * on the controller itself.
 */
package com.welsatra.camera.open.common.home.background;

import com.welsatra.camera.open.common.home.model.HomeBackground;
import com.welsatra.common.android.image.SafeBitmap;

public class NullHomeBgController implements HomeBgController {

    @Override
    public boolean prepareBgBitmap(HomeBackground properties) {
        return false;
    }

    @Override
    public void releaseBgBitmap() {
    }

    @Override
    public void onBgSelected(HomeBgGridItem selectedBg, HomeBgControllerImpl.OnBgDrawnListener listener) {
    }

    @Override
    public void onSeekbarChanged(HomeBgControllerImpl.OnBgDrawnListener listener) {
    }

    @Override
    public HomeBackground getBackgroundProperties() {
        return null;
    }

    @Override
    public void setBackgroundProperties(HomeBackground properties) {
    }

    @Override
    public void onPhotoCropped(SafeBitmap croppedSafeBitmap, HomeBgControllerImpl.OnBgDrawnListener listener) {
    }

    @Override
    public boolean isPhotoBgChanged() {
        return false;
    }

    @Override
    public void save() {
    }

    @Override
    public void drawSkinBackground(int productId) {
    }

    @Override
    public void resetSeekbar() {
    }

    @Override
    public void updateSeekbar(int blur, int brightness) {
    }

}
