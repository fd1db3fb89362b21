/*
 * A plain View with no drawing of its own that gives its canvas to an OutFocusView. The setter
 * does not invalidate, so a new or cleared view only shows up on the next draw.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * OutFocusView의 그리기를 대신 수행하는 뷰입니다.
 * outFocusView가 설정되어 있으면 onDraw에서 그 뷰의 drawForRenderer로 그립니다.
 */

public class OutFocusRenderer extends View {
    private OutFocusView outFocusView;

    public OutFocusRenderer(Context context) {
        super(context);
        init(context);
    }

    public OutFocusRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OutFocusRenderer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
    }

    public void setOutFocusView(OutFocusView outFocusView) {
        this.outFocusView = outFocusView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no OutFocusView set, it falls back to plain View drawing.
        if (outFocusView != null) {
            outFocusView.drawForRenderer(canvas);
        } else {
            super.onDraw(canvas);
        }
    }
}
