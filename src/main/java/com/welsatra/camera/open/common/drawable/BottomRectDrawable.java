/*
 * Fills a strip of fixed pixel height along the bottom of its bounds with one colour; alpha and
 * colour filter go straight to the paint.
 */
package com.welsatra.camera.open.common.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A bar of one colour along the bottom edge of the bounds, e.g. the mark under a selected tab.
 */
public class BottomRectDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final int height;

    public BottomRectDrawable(int color, int height) {
        this.paint.setColor(color);
        this.height = height;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Example: bounds 0,0 to 200,48 and height 4 fill the strip from y 44 to 48; a height
        // greater than the bounds' height paints above their top.
        canvas.drawRect(b.left, b.bottom - height, b.right, b.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because most of the bounds are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
