/*
 * Connects FrameController to the detail editor by supplying the unadjusted frame bitmap, the
 * bitmap now shown and the selected frame's detail properties, and passing adjusted bitmaps back.
 * The frame field is refreshed each time getNonNullDetailProperties runs, and getOriginalBitmap
 * renders for that field, so the properties must be fetched first for the cached original to match
 * the current frame. The cached original is kept until a visibility animation starts while the
 * editor is already visible, or the manual menu closes.
 */
package com.welsatra.camera.open.edit.frame;

import android.graphics.Bitmap;

import com.welsatra.camera.open.edit.controller.DetailEditStrategy;
import com.welsatra.camera.open.edit.listener.AnimationEndListener;
import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.resource.model.frame.Frame;

import jp.naver.android.commons.lang.LogObject;

public class FrameDetailEditStrategy implements DetailEditStrategy {
    private static final LogObject LOG = new LogObject("FrameDetail");
    private final FrameController frameCtrl;
    /**
     * Written in getNonNullDetailProperties and read in the other callbacks; volatile makes each
     * write visible across threads.
     */
    private volatile Frame frame;
    private Bitmap original;
    /**
     * Fallback returned when no frame is selected.
     */
    private DetailProperties currImageProperties = new DetailProperties();

    public FrameDetailEditStrategy(FrameController frameCtrl) {
        this.frameCtrl = frameCtrl;
    }

    @Override
    public Bitmap getOriginalBitmap() {
        if (original == null) {
            original = frameCtrl.getOriginalFrameBitmap(frame);
        }
        return original;
    }

    @Override
    public Bitmap getCurrentBitmap() {
        return frameCtrl.getCurrentFrameBitmap();
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        // Adjusted bitmaps are dropped while no frame has been captured.
        if (frame == null || frameCtrl.getCurrentDetailProperties() == null) {
            return;
        }
        frameCtrl.setBHSTBitmap(bitmap, frame);
    }

    @Override
    public void updateUI(DetailProperties properties) {
    }

    @Override
    public void refreshDetailProperties() {
        currImageProperties = frameCtrl.getCurrentDetailProperties();
        LOG.debug("refreshDetailProperties " + currImageProperties);
    }

    @Override
    public DetailProperties getNonNullDetailProperties() {
        frame = frameCtrl.getSelectedFrame();
        DetailProperties props = frameCtrl.getCurrentDetailProperties();

        if (frame == null) {
            LOG.warn("(-) getDetailProperties " + currImageProperties);
            return currImageProperties;
        }

        LOG.debug(String.format("(+) getNonNullDetailProperties [%s, %s] ", frame.hashCode(), props));
        return props;
    }

    @Override
    public DetailProperties getOriginalBHSTProperties() {
        return frameCtrl.getOriginalBhstProperties();
    }

    @Override
    public void onVisibilityAnimationBefore(boolean isVisibleAlready, boolean recovery) {
        onVisibilityAnimationBefore(isVisibleAlready);
    }

    public void onVisibilityAnimationBefore(boolean flag) {
        if (flag) {
            original = null;
        }
    }

    @Override
    public void onFlipAnimation(AnimationEndListener endListener) {
    }

    @Override
    public void onCloseManualEditMenu() {
        // Shows the frame UI popup and drops the cached original, so the next session renders it
        // again.
        frameCtrl.getFrameUICtrl().showPopup(true);
        original = null;
    }

    @Override
    public void reset() {
        // Resets the stored properties in place and re-renders, then reloads the fallback
        // properties.
        frameCtrl.resetManualMode();
        refreshDetailProperties();
    }
}
