/*
 * Draws a 300-degree arc stroked with a sweep gradient and turns it a little on every frame while
 * the view is visible. onSizeChanged derives the paint and the arc bounds from the size, and
 * onDraw rotates the canvas by the current angle and schedules the next frame itself.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * An indeterminate loading mark: a ring with a rainbow sweep that turns while it is visible.
 */
public class RainbowProgress extends View {

    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    /**
     * The turn per drawn frame, so the speed follows the display's frame rate.
     */
    private static final float DEGREES_PER_FRAME = 6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float angle = 0;

    public RainbowProgress(Context context) {
        super(context);
    }

    public RainbowProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RainbowProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: 100 x 160 gives a stroke of 10 and an oval from (10, 10) to (90, 150); the
        // inset keeps the stroke, which is centred on the oval, inside the view.
        float stroke = Math.min(w, h) / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // The color list ends with the color it starts with, so the gradient has no seam at 0
        // degrees.
        paint.setShader(new SweepGradient(w / 2f, h / 2f, COLORS, null));
        oval.set(stroke, stroke, w - stroke, h - stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        // The 60-degree gap is what makes the turning visible.
        canvas.drawArc(oval, 0, 300, false, paint);
        canvas.restore();
        // The next frame is scheduled only while the view is VISIBLE; the modulo keeps angle below
        // 360.
        if (getVisibility() == VISIBLE) {
            angle = (angle + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
