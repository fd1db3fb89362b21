/*
 * Implements BeautyCtrl with no behavior. Every method does nothing, boolean queries return false,
 * getHistoryPosition returns 0 and getResultBitmap returns null. Callers can tell this
 * implementation apart through isReal, which returns false.
 */
package com.welsatra.camera.open.edit.beauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;

public class NullBeautyCtrlImpl implements BeautyCtrl {
    /**
     * nothing to do.
     */

    @Override
    public void zoomAnimation(float zoomRate) {
    }

    @Override
    public void applyFilter(Canvas canvas, Bitmap bitmap, int maxDimension) {
    }

    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public boolean isModifiedByUser() {
        return false;
    }

    @Override
    public void init(Bitmap bitmap) {
    }

    @Override
    public void resetSeekBar() {
    }

    @Override
    public void release() {
    }

    @Override
    public void onActivated(BeautyType lastCheckedId) {
    }

    @Override
    public void onDeactivated(BeautyType lastCheckedId) {
    }

    @Override
    public boolean isDetail() {
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void showSaveProgress() {
    }

    @Override
    public void dismissSaveProgress() {
    }

    @Override
    public void setUndoRedoProgressLayoutVisibility(boolean show) {
    }

    @Override
    public void showFilterProgress(boolean show) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public int getHistoryPosition() {
        // Position 0 is reported even though no history exists.
        return 0;
    }

    @Override
    public void saveState() {
    }

    @Override
    public Bitmap getResultBitmap() {
        // Returns null rather than any input bitmap, since init keeps nothing.
        return null;
    }

    @Override
    public void setOnBeautyStatusChangeListener(BeautyCtrlImpl.OnBeautyStatusChangeListener l) {
    }

    @Override
    public void updateSaveButton() {
    }

    @Override
    public void eyesScaleZoom() {
    }

    @Override
    public void faceZoom(float factor) {
    }

    @Override
    public void faceScaleZoom() {
    }

    @Override
    public void bringToFrontOriginalImageLayout() {
    }

    @Override
    public void setOriginalImageToggleBtnVisibility(boolean isVisible) {
    }

    @Override
    public boolean isEditChanged() {
        return false;
    }

    @Override
    public void setIsAutoModified(boolean isAutoModified) {
    }

    @Override
    public void setScaleUtil(ScreenScaleUtil screenScaleUtil) {
    }

    @Override
    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
    }

    @Override
    public boolean isReal() {
        // False marks this as the no-op implementation.
        return false;
    }

    @Override
    public void setGestureListener(EditGestureListener listener) {
    }

    @Override
    public void onFlip() {
    }
}
