/*
 * Wraps the collage layout in a FrameLayout that can take over touch input for custom layout
 * editing. init builds a CollageCustomLayoutCtrl and passes it this container, the shared collage
 * controller and the base layout view. Later calls, including every touch dispatch, go through
 * that controller, so init must run before any of them.
 */
package com.welsatra.camera.open.edit.collage.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.welsatra.camera.open.edit.collage.controller.CollageCtrlImpl;
import com.welsatra.camera.open.edit.collage.controller.CollageCustomLayoutCtrl;

import jp.naver.android.commons.lang.LogObject;

public class CollageContainerViewForCustomMode extends FrameLayout {

    protected static final LogObject LOG = CollageCtrlImpl.LOG;

    private CollageCustomLayoutCtrl customController;

    private CollageCtrlImpl controller;


    public CollageContainerViewForCustomMode(Context context) {
        super(context);
    }

    public CollageContainerViewForCustomMode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageContainerViewForCustomMode(Context context, AttributeSet attrs,
                                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Creates a new custom-layout controller on each call, replacing any earlier one.
     */
    public void init(Activity activity, CollageCtrlImpl controller, CollageLayoutView baseView) {
        this.controller = controller;
        customController = new CollageCustomLayoutCtrl();
        customController.init(activity, this.controller, this, baseView);
    }

    /**
     * Turning custom mode on makes dispatchTouchEvent route all input to the controller until it
     * is turned off.
     */
    public void setCustomMode(boolean customMode, Rect bounds) {
        customController.setCustomMode(customMode, bounds);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While custom mode is on, every event goes to the controller and is reported as consumed,
        // so child views never receive it. Otherwise normal FrameLayout dispatch applies.
        if(customController.isCustomMode()) {
            customController.processTouchEvent(ev);
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void requestCustomLayout() {
        customController.requestCustomLayout();
    }

}
