/*
 * Sets the horizontal padding on a horizontal list item so that items are spaced evenly.
 */
package com.welsatra.camera.open.common.helper;

import android.view.View;
import android.widget.Adapter;

public class HorizontalListViewHelper {
    public static void adjustPaddingBetweenItems(final Adapter adapter, final int position, final View rootView, final int spaceBetweenItemDp) {
        // The last item gets the space on both sides and every other item only on the left, so n
        // items have n+1 gaps. A single-item list matches this first branch.
        if (position == adapter.getCount() - 1) {
            rootView.setPadding(spaceBetweenItemDp, 0, spaceBetweenItemDp, 0);
        } else if (position == 0) {
            rootView.setPadding(spaceBetweenItemDp, 0, 0, 0);
        } else {
            rootView.setPadding(spaceBetweenItemDp, 0, 0, 0);
        }
    }
}
