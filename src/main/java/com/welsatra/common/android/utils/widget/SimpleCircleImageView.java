/*
 * Clips the ImageView's drawing to a circle, rebuilding the clip path on every draw so that it
 * follows the current size.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is clipped to the largest circle centred in the view.
 */
public class SimpleCircleImageView extends ImageView {
    private final Path clipPath = new Path();

    public SimpleCircleImageView(Context context) {
        super(context);
    }

    public SimpleCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clipPath.reset();
        // The radius is the smaller half-side: a 200 x 100 view gets centre (100, 50) and radius
        // 50, touching top and bottom.
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
