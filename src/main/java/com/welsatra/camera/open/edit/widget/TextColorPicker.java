package com.welsatra.camera.open.edit.widget;

import android.view.View;

/**
 * Contract for a text color picker. It reports color, stroke-width, outline-width and color-picker
 * drag events through OnStatusChangedListener, and lets callers set the color, seekbar state and
 * fill-type availability. It also exposes two layouts and holds default and maximum progress
 * values for the stroke and outline seekbars.
 */
public interface TextColorPicker {

    int DEFAULT_OUT_LINE_PROGRESS = 25;
    int DEFAULT_OUT_LINE_WIDTH = 5;
    int STROKE_MAX_PROGRESS = 20;
    int OUT_LINE_MAX_PROGRESS = 50;

    void setOnColorChangedListener(OnStatusChangedListener listener);

    void setSeekbarEnabled(boolean enabled);

    void setThicknessSeekBarProperties(int progress, int max, boolean enabled);

    void setFillTypeEnabled(boolean enabled);

    void setColor(int rgb);

    View getAnimationLayout();

    View getSeekBarLayout();

    interface OnStatusChangedListener {
        void onColorChanged(int color);

        void onStrokeWidthChanged(int strokeWidthProgress);

        void onMoveHSVColorPicker();

        void onOutlineWidthChanged(int progress);
    }
}
