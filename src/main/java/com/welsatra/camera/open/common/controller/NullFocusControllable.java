/*
 * Null implementation of FocusControllable. Its scroll callbacks do nothing, and getFocusCtrl
 * returns an inner FocusCtrl that ignores every call and answers null for the focus center and
 * both focus rects. Callers can hold the shared NULL instance and call into it without checking
 * for a null reference.
 */
package com.welsatra.camera.open.common.controller;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.welsatra.camera.open.shooting.controller.FocusControllable;
import com.welsatra.camera.open.shooting.controller.FocusCtrl;

public class NullFocusControllable implements FocusControllable{
    /**
     * Shared instance. It is public, static and not final, so any code can reassign it.
     */
    public static NullFocusControllable NULL = new NullFocusControllable();

    FocusCtrl nullFocusCtrl = new FocusCtrl() {
        @Override
        public void setGlobalFocusCenter(PointF val) {

        }

        @Override
        public PointF getGlobalFocusCenter() {
            // Returns null rather than a point, so code that reads the focus center through this
            // controller must handle null.
            return null;
        }

        @Override
        public void init() {

        }

        @Override
        public void clear() {

        }

        @Override
        public void release() {

        }

        @Override
        public void invalidate() {

        }

        @Override
        public void onAutoFocus(boolean success, boolean isMatched) {

        }

        @Override
        public void autoFocus(PointF focusPoint, boolean isTapAutoFocus) {

        }

        @Override
        public Rect getFocusRect() {
            return null;
        }

        @Override
        public RectF getDraggableGlobalFocusRect() {
            return null;
        }
    };

    @Override
    public void onBeginFocusScrolling(MotionEvent event) {

    }

    @Override
    public void onFocusScrolling(MotionEvent event) {

    }

    @Override
    public void onEndFocusScrolling() {

    }

    @Override
    public FocusCtrl getFocusCtrl() {
        return nullFocusCtrl;
    }

}
