/*
 * Each constructor first builds the Button, then attaches AutofitHelper with the same attributes
 * and style, so the XML attributes the helper reads also apply to buttons.
 */
package com.welsatra.camera.open.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import me.grantland.widget.AutofitHelper;

/**
 * A button whose text shrinks to fit its width, through the autofittextview library's helper.
 */
public class AutoFitButton extends Button {

    public AutoFitButton(Context context) {
        super(context);
        // A button created in code has no attributes, so the helper uses its defaults.
        AutofitHelper.create(this);
    }

    public AutoFitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutofitHelper.create(this, attrs);
    }

    public AutoFitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AutofitHelper.create(this, attrs, defStyle);
    }
}
