/*
 * Small view utilities: a software layer switch, screen-coordinate hit testing, and recursive
 * enabled or clickable updates over a view tree.
 */
package com.welsatra.common.android.utils.helper;

import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public class ViewHelper {

    public static void setLayerTypeToSoftware(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public static boolean contains(View view, int x, int y) {
        // Invisible and gone views never contain a point.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }

        final int[] pos = new int[2];
        view.getLocationOnScreen(pos);

        final int left = pos[0];
        final int top = pos[1];

        // x and y must be screen coordinates; both edges are inclusive, so with left 100 and width
        // 50, every x from 100 to 150 matches.
        return (x >= left && x <= left + view.getWidth() && y >= top && y <= top + view.getHeight());
    }

    public static boolean contains(View view, float x, float y) {
        // Casting truncates toward zero, e.g. 149.9 becomes 149.
        return contains(view, (int) x, (int) y);
    }

    public static void setEnabledWithTraversal(boolean enabled, ViewGroup viewGroup) {
        // Recursion reaches every descendant, but viewGroup itself is left unchanged; the
        // clickable traversal below works the same way.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            childAt.setEnabled(enabled);
            if (childAt instanceof ViewGroup) {
                setEnabledWithTraversal(enabled, (ViewGroup) childAt);
            }
        }
    }

    public static void setClickableWithTraversal(boolean clickable, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            childAt.setClickable(clickable);
            if (childAt instanceof ViewGroup) {
                setClickableWithTraversal(clickable, (ViewGroup) childAt);
            }
        }
    }

}
