/*
 * A do-nothing FilterCtrl in which every method ignores its arguments. Void methods return at
 * once, boolean queries return false, and getCurrentFilterHolder returns null. Callers can hold
 * the shared NULL instance instead of a null reference and call any controller method without a
 * check. They must still handle the null filter holder.
 */
package com.welsatra.camera.open.edit.controller;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;

import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;

public class NullFilterCtrlImpl implements FilterCtrl {
    /**
     * Private, so code outside this class cannot create instances and uses NULL instead.
     */
    private NullFilterCtrlImpl() {
    }

    public static FilterCtrl NULL = new NullFilterCtrlImpl();

    @Override
    public void lazyInitListView() {

    }

    @Override
    public FilterTypeHolder getCurrentFilterHolder() {
        // Returns null rather than an empty holder, so callers must check the result before using
        // it.
        return null;
    }

    @Override
    public void init(Bitmap bitmap) {

    }


    @Override
    public void setDecoGestrueListener(EditGestureListener editGestureListener) {

    }

    @Override
    public boolean isEditChanged() {
        return false;
    }

    @Override
    public boolean isEdited() {
        return false;
    }

    @Override
    public void updateOpacity() {

    }

    @Override
    public boolean onBackPressed() {
        // False means the back press is not consumed, so the caller goes on with its own handling.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onActivated() {

    }

    @Override
    public void onDeactivated() {

    }


    @Override
    public void applyFilter(Canvas canvas, Bitmap cropImage) {

    }

    @Override
    public void saveState() {

    }

    @Override
    public void onSaveState(Bundle bundle) {

    }

    @Override
    public void onRestoreState(Bundle bundle) {

    }

    @Override
    public void setScaleUtil(ScreenScaleUtil screenScaleUtil) {

    }

    @Override
    public boolean isManualLayoutVisible() {
        return false;
    }

    @Override
    public boolean onLongPress() {
        return false;
    }

    @Override
    public void onUp() {

    }

    @Override
    public void setDetailBtnVisibility(boolean visible) {

    }

    @Override
    public void cleanUp() {

    }
}
