/*
 * Fits a HomeAdapter-backed grid RecyclerView held in a RelativeLayout to the display; both casts
 * fail otherwise. When three rows plus bottomPadding exceed the display height, items and the
 * button shrink to 80%, then width, top padding and per-item padding are derived and the adapter
 * is rebound.
 */
package com.welsatra.camera.open.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.util.DeviceUtils;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class HomeLayoutUtil {

    public static void initGridViewLayout(RecyclerView gridView, final View button, final int bottomPadding) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        HomeAdapter adapter = (HomeAdapter) gridView.getAdapter();

        int width = DeviceUtils.getDisplayWidth();
        int height = DeviceUtils.getDisplayHeight();
        int itemSize = GraphicUtils.getDimensionPixelSize(R.dimen.home_item_size);
        // Three rows, each an item plus 20 dp padding.
        int itemHeight = itemSize * 3 + GraphicUtils.dipsToPixels(20) * 3;

        // shrink the grid when it does not fit on the screen
        if (height < itemHeight + bottomPadding) {
            final float scale = 0.80f;
            adapter.setScale(scale);

            itemSize *= scale;
            itemHeight *= scale;

            button.setScaleX(scale);
            button.setScaleY(scale);
            // The button scales about the horizontal center and a point 120 dp down.
            button.setPivotX(width / 2);
            button.setPivotY(GraphicUtils.dipsToPixels(120));
        }

        // column 영역 설정
        final int minWidth = itemSize * 2;
        // Two item widths plus 30% of the rest, e.g. width 1080 and item 200 give 400 + 204 = 604.
        int gridWidth = (int) (minWidth + (width - minWidth) * 0.3f);

        // row 영역 설정
        int paddingTop;
        int paddingBottom = bottomPadding;
        int fullHeight = height;
        lp.width = gridWidth;
        int viewAreaHeight = fullHeight - itemHeight - paddingBottom;

        // 51% of free height becomes top padding and the rest is split over three rows, e.g. 1000
        // gives 510 and 163 each.
        paddingTop = (int) (viewAreaHeight * 0.51f);
        adapter.setItemPadding((viewAreaHeight - paddingTop) / 3);
        gridView.setPadding(0, paddingTop, 0, 0);
        adapter.notifyDataSetChanged();
    }
}
