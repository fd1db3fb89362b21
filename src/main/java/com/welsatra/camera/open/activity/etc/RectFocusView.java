/*
 * Paints its colour over its whole area with a hole where the focus rectangle lies. setFocusView
 * records the target and resets the rectangle to the target's current size, so it must run after
 * the target is laid out; callers then adjust the Rect from getFocusRect. onDraw moves that
 * rectangle into this view's coordinates on every draw by comparing the two views' window
 * positions.
 */
package com.welsatra.camera.open.activity.etc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

/**
 * An overlay that covers everything in its background colour except one rectangle of a target
 * view, to point the user at it. The focus rectangle is in the target view's coordinates and
 * starts as the whole target; callers narrow it.
 */
public class RectFocusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect focusRect = new Rect();
    private final Path path = new Path();
    private final int[] targetXY = new int[2];
    private final int[] selfXY = new int[2];
    private View focusView;

    public RectFocusView(Context context) {
        super(context);
    }

    /** The colour is painted around the focus rectangle, not under it. */
    @Override
    public void setBackgroundColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFocusView(View view) {
        focusView = view;
        focusRect.set(0, 0, view.getWidth(), view.getHeight());
    }

    public Rect getFocusRect() {
        // The live Rect is returned, and this view does not invalidate itself when it changes, so
        // callers must request a redraw.
        return focusRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int dx = 0;
        int dy = 0;
        if (focusView != null) {
            focusView.getLocationInWindow(targetXY);
            getLocationInWindow(selfXY);
            // Example: target at window x 100 and this view at 20 give dx 80, so a focus left of
            // 10 is drawn at 90 here.
            dx = targetXY[0] - selfXY[0];
            dy = targetXY[1] - selfXY[1];
        }
        path.reset();
        // EVEN_ODD counts the area inside both rectangles as outside, so the inner one stays
        // unpainted.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(focusRect.left + dx, focusRect.top + dy, focusRect.right + dx, focusRect.bottom + dy, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
