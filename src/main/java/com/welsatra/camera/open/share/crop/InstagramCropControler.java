package com.welsatra.camera.open.share.crop;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;

import com.welsatra.camera.open.R;

/**
 * Lets the user change the background colour of the square by tapping the crop view; the colours
 * come from instagram_background_color_array, and the chosen one is kept for the next crop.
 */
public class InstagramCropControler {

    private static int staticColorValue = Color.WHITE;

    private final int[] colors;
    private InstagramCropView cropView;

    public InstagramCropControler(Activity owner, InstagramCropView cropView) {
        this.cropView = cropView;
        TypedArray array = owner.getResources().obtainTypedArray(R.array.instagram_background_color_array);
        colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, Color.WHITE);
        }
        array.recycle();
        cropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectColor(nextColor(colors, staticColorValue));
            }
        });
    }

    public static int getStaticColorValue() {
        return staticColorValue;
    }

    /**
     * The colour after current in the list, wrapping round; the first one when current is not
     * listed.
     */
    static int nextColor(int[] colors, int current) {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == current) {
                return colors[(i + 1) % colors.length];
            }
        }
        return colors[0];
    }

    private void selectColor(int color) {
        if (cropView == null) {
            return;
        }
        staticColorValue = color;
        cropView.setSelectedBackgroundColor(color);
    }

    /**
     * Stops reacting to taps, so the crop values stay as they are while saving.
     */
    public void release() {
        if (cropView != null) {
            cropView.setOnClickListener(null);
            cropView.setEnabled(false);
            cropView = null;
        }
    }
}
