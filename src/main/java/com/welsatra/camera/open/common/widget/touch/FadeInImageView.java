/*
 * Sets two inherited ImageViewEx flags on every constructor path. Each constructor calls
 * initialize, which turns the inherited fade-in flag on and the inherited selectable flag off.
 */
package com.welsatra.camera.open.common.widget.touch;

import android.content.Context;
import android.util.AttributeSet;

public class FadeInImageView extends ImageViewEx {

    public FadeInImageView(Context context) {
        super(context);
        this.initialize();
    }

    public FadeInImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public FadeInImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    private void initialize() {
        fadeIn = true;

        // not use select rect
        selectable = false;
    }
}
