/*
 * An ImageView that paints a half-transparent black dot of radius 15 px at a settable point and a
 * line between two settable points over its image; each setter invalidates the view so the marks
 * are redrawn. The last view constructed is published in the static field instance, so other code
 * can reach it without a reference.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Debug view that draws a debug point and a debug line on top of its image.
 */
public class DebugImageView extends ImageView {
    /**
     * Overwritten by every construction, so it refers only to the most recently created view.
     */
    public static DebugImageView instance = null;
    private Paint black = new Paint();
    private final PointF debugPoint = new PointF();
    PointF p1 = new PointF();
    PointF p2 = new PointF();

    public DebugImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DebugImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DebugImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        black.setColor(Color.BLACK);
        black.setAlpha(128);
        black.setStyle(Paint.Style.FILL);

        instance = this;
    }

    public void setDebugPoint(PointF point) {
        debugPoint.set(point);
        invalidate();
    }

    public void set(float x, float y) {
        debugPoint.set(x, y);
        invalidate();
        // Unlike setDebugPoint, this setter also raises the view above its siblings.
        bringToFront();
    }

    public void drawLine(float x1, float y1, float x2, float y2){
        p1.set(x1, y1);
        p2.set(x2, y2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(debugPoint.x, debugPoint.y, 15, black);
        // Until drawLine is called, both ends are (0,0), so the line has zero length; the dot
        // likewise starts at (0,0).
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, black);
    }
}
