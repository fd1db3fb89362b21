/*
 * Widens a view's touch area by a dp margin on every side by installing a TouchDelegate on its
 * parent, with 50 dp as the default margin.
 */
package com.welsatra.common.android.utils.helper;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.welsatra.common.android.utils.util.GraphicUtils;

public class TouchDelegateHelper {
    final static float DEFAULT_DP = 50.0f;

    public static void extendClickRect(View view) {
        extendClickRect(view, DEFAULT_DP);
    }

    public static void extendClickRect(final View view, float extendDpOfAllSide) {

        final int sizePixel = GraphicUtils.dipsToPixels(extendDpOfAllSide);
        // The view must already have a View parent; a parent holds one TouchDelegate, so a later
        // call for a sibling replaces this one.
        final View parent = (View) view.getParent();
        // Posting defers reading the hit rect until the parent's queue runs, typically after
        // layout has given the view its bounds.
        parent.post(new Runnable() {

            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);

                rect.top -= sizePixel;
                rect.left -= sizePixel;
                rect.right += sizePixel;
                rect.bottom += sizePixel;

                TouchDelegate touchDelegate = new TouchDelegate(rect, view);
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }
}
