/*
 * Declares what the editor expects of a filter controller, on top of filter combining, back
 * handling and state restore. It covers setup from a bitmap and cleanup, activation and resume,
 * key, long-press and touch-up forwarding, detail button visibility, opacity updates, scaling and
 * gesture hookup.
 */
package com.welsatra.camera.open.edit.controller;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.welsatra.camera.open.edit.filter.FilterTypeHolder;
import com.welsatra.camera.open.edit.screenscale.ScreenScaleUtil;
import com.welsatra.camera.open.edit.stamp.EditGestureListener;
import com.welsatra.common.android.utils.attribute.BackPressable;
import com.welsatra.common.android.utils.attribute.StateRestorable;

public interface FilterCtrl extends CombinableFilterCtrl, BackPressable, StateRestorable {
    void cleanUp();

    FilterTypeHolder getCurrentFilterHolder();

    void init(Bitmap bitmap);

    boolean isEditChanged();

    boolean isManualLayoutVisible();

    void lazyInitListView();

    void onActivated();

    void onDeactivated();

    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    boolean onKeyUp(int keyCode, KeyEvent keyEvent);

    boolean onLongPress();

    void onResume();

    void onUp();

    void saveState();

    void setDecoGestrueListener(EditGestureListener editGestureListener);

    void setDetailBtnVisibility(boolean visible);

    void setScaleUtil(ScreenScaleUtil screenScaleUtil);

    void updateOpacity();
}
