/*
 * FrameCtrl that does nothing: every void method has an empty body, boolean queries answer false,
 * the bitmap and selected-frame getters return null, and getCurrentDetailProperties returns a new
 * default DetailProperties. Callers can call any method in any order with no effect, but must
 * handle the null bitmaps and the null frame themselves.
 */
package com.welsatra.camera.open.edit.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;

import com.welsatra.camera.open.edit.model.DetailProperties;
import com.welsatra.camera.open.resource.model.frame.Frame;

public class NullFrameCtrlImpl implements FrameCtrl {

    @Override
    public void resetManualMode() {

    }

    @Override
    public void lazyInit() {

    }

    @Override
    public DetailProperties getCurrentDetailProperties() {
        // A fresh object is made on each call, so changes a caller makes to it are never seen by a
        // later call.
        return new DetailProperties();
    }

    @Override
    public Bitmap getCurrentFrameBitmap() {
        return null;
    }

    @Override
    public Bitmap getOriginalFrameBitmap(Frame frame) {
        return null;
    }

    @Override
    public boolean checkScrollAndActivateCrop(float localY, float localX) {
        // Returning false means a scroll never switches crop on here.
        return false;
    }

    @Override
    public void updateFrameView(RectF boxRect) {

    }

    @Override
    public void onDown(float x, float y) {

    }

    @Override
    public void onUp() {

    }

    @Override
    public boolean isEdited() {
        // With both edit queries false, this controller never reports an edit or an unsaved
        // change.
        return false;
    }

    @Override
    public boolean isEditChanged() {
        return false;
    }

    @Override
    public void drawFrame(Canvas canvas, int previewWidth) {

    }

    @Override
    public void drawFrameByDrawingCache(Canvas canvas) {

    }


    @Override
    public void setBHSTBitmap(Bitmap bhstTyp, Frame frame) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Frame getSelectedFrame() {
        // Always null, so code that compares frames against the selection finds no match.
        return null;
    }

    @Override
    public void selectFrame(Frame item, boolean forceResetCrop) {

    }

    @Override
    public void saveState() {

    }

    @Override
    public void onSaveState(Bundle outState) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void saveHistoryIfNessary(boolean saveWhenException) {

    }

    @Override
    public void updateBottomControlBtns(int visibility) {

    }

    @Override
    public void setFrameVisibility(int visibility) {

    }
}
