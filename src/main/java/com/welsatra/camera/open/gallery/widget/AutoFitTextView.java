/*
 * A subclass with no behaviour of its own: the three standard view constructors go straight to the
 * library's AutofitTextView, so layouts can inflate it.
 */
package com.welsatra.camera.open.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.grantland.widget.AutofitTextView;

/**
 * A text view whose text shrinks to fit its width, from the served autofittextview library.
 */
public class AutoFitTextView extends AutofitTextView {

    public AutoFitTextView(Context context) {
        super(context);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
