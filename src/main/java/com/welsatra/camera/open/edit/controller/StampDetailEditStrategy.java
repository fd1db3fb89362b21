/*
 * Carries out the detail-edit strategy for stamps by passing each call to StampCtrl and its
 * StampObjectCtrl, which act on the currently focused stamp. It keeps one DetailProperties value,
 * currImageProperties. refreshDetailProperties loads it from the focused stamp, and setBitmap,
 * updateAlphaProperties and onCloseManualEditMenu send it back. Those calls therefore use whatever
 * was last loaded, or default values if nothing has been loaded yet. reset reloads the stamp and
 * resets that value.
 */
package com.welsatra.camera.open.edit.controller;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.welsatra.camera.open.edit.listener.AnimationEndListener;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.edit.model.EditModel;
import com.welsatra.camera.open.edit.stamp.StampCtrl;
import com.welsatra.camera.open.edit.stamp.StampObjectCtrl;

public class StampDetailEditStrategy implements DetailEditStrategy {

    private StampCtrl stampCtl;
    private StampObjectCtrl stampObjectCtrl;
    /**
     * Starts as a fresh instance, so it holds default values before the first refresh.
     */
    private DetailProperties currImageProperties = new DetailProperties();

    public StampDetailEditStrategy(StampCtrl stampCtl, ViewGroup overlayLayout, EditModel editMode) {
        this.stampCtl = stampCtl;
        this.stampObjectCtrl = stampCtl.getStampObjectCtrl();
    }

    @Override
    public void updateUI(DetailProperties properties) {
        stampObjectCtrl.updatetDetailProperties(properties);
    }

    @Override
    public Bitmap getOriginalBitmap() {
        return stampCtl.getOriginalBitmapFromFocuesdStamp();
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return stampCtl.getBitmapFromFocusedStamp();
    }

    @Override
    public void onFlipAnimation(final AnimationEndListener listener) {
        // Wraps the listener so that a null listener is tolerated; both the end and error
        // callbacks are passed on.
        stampCtl.showFocusedStampFlipAnimation(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                if(listener != null){
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationError() {
                if(listener != null){
                    listener.onAnimationError();
                }
            }
        });
    }

    @Override
    public void refreshDetailProperties() {
        currImageProperties = stampCtl.getFocusedStampImageProperties();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        stampCtl.setFocusedStampBitmapForManualThread(bitmap, currImageProperties);
    }

    public void updateAlphaProperties() {
        stampCtl.updateAlpha(currImageProperties);
    }

    @Override
    public void onVisibilityAnimationBefore(boolean visible, boolean withAnimate) {
        // Marks the stamp as animating before starting either animation, and shows the overlay
        // button only when the detail view is being hidden.
        stampCtl.bringToTopFocusStampTemp(visible);
        stampCtl.setManualModeAnimatingStatus(true);

        stampCtl.setVisibleOverlayButton(!visible);
        if (visible) {
            stampObjectCtrl.showDetailAnimation();
        } else {
            // The flag is inverted: true is passed when no hide animation is wanted.
            stampObjectCtrl.hideDetailAnimation(!withAnimate);
        }
    }

    @Override
    public void onCloseManualEditMenu() {
        stampCtl.changeFocusedBitmap(currImageProperties);
    }

    @Override
    public void reset() {
        stampCtl.reloadFocusedStamp();
        // The stamp is reloaded first, then the kept properties are reset to match.
        currImageProperties.reset();
    }

    public void updateAlpha(DetailProperties properties) {
        // Transparency runs from 0 to 255 and inverts into view alpha: 0 gives 1 (opaque), 51
        // gives 0.8, and 255 gives 0.
        float alpha = 1f - (properties.getTransparency() / 255f);
        // Acts on the given properties directly rather than on currImageProperties, and sets the
        // focused stamp's view alpha.
        stampCtl.getFocusedStamp().stampImageView.setAlpha(alpha);
    }

    public void addUndoAlpha(DetailProperties properties) {
        stampCtl.changeAlpha(properties);
    }

    @Override
    public DetailProperties getNonNullDetailProperties() {
        return currImageProperties;
    }

    @Override
    public DetailProperties getOriginalBHSTProperties() {
        // Stamps have no per-stamp original values, so the shared NULL_PROPERTIES is returned.
        return DetailProperties.NULL_PROPERTIES;
    }
}
