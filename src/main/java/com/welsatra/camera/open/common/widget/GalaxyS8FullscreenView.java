/*
 * A RelativeLayout with no behavior of its own; its constructors only pass their arguments to the
 * superclass, so it lays out children exactly as RelativeLayout does.
 */
package com.welsatra.camera.open.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GalaxyS8FullscreenView extends RelativeLayout {
    public GalaxyS8FullscreenView(Context context) {
        super(context);
    }

    public GalaxyS8FullscreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalaxyS8FullscreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
