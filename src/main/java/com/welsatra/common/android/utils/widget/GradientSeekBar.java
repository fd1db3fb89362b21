/*
 * Replaces the seek bar's progress drawable with a LayerDrawable built from up to three layers,
 * then redraws. The old drawable's bounds are carried over so the track stays in place.
 */
package com.welsatra.common.android.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import com.welsatra.camera.open.common.widget.PopupSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar whose track is drawn from stacked drawables, e.g. a colour gradient between a
 * background and an overlay frame.
 */
public class GradientSeekBar extends PopupSeekBar {

    public GradientSeekBar(Context context) {
        super(context);
    }

    public GradientSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses background, underlying and overlay, bottom to top, as the track; null layers are left
     * out. The current bounds are kept.
     */
    public void setCustomDrawable(Drawable background, Drawable underlying, Drawable overlay) {
        // Layers stack in argument order, with index 0 drawn first: setCustomDrawable(bg, null,
        // frame) gives two layers with bg under frame, and with all three null the track has no
        // layers.
        List<Drawable> layers = new ArrayList<Drawable>();
        for (Drawable d : new Drawable[] { background, underlying, overlay }) {
            if (d != null) {
                layers.add(d);
            }
        }
        Drawable old = getProgressDrawable();
        LayerDrawable track = new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
        // A fresh LayerDrawable starts with empty bounds; copying the old ones lets it draw at the
        // right size before the next layout.
        if (old != null) {
            track.setBounds(old.getBounds());
        }
        setProgressDrawable(track);
        invalidate();
    }
}
