/*
 * A GridView that, while expanded, measures itself tall enough for all of its rows rather than the
 * height its parent offers, and writes that height into its layout params. When not expanded, it
 * measures exactly as a plain GridView.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class ExpandableHeightGridView extends android.widget.GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(final Context context) {
        super(context);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (isExpanded()) {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            final ViewGroup.LayoutParams params = getLayoutParams();
            // Storing the measured height in the params keeps later layout passes at full height.
            // It requires layout params to be set before measuring, or this line throws.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only records the flag; no layout is requested, so the change takes effect at the next
     * measure.
     */
    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }
}
