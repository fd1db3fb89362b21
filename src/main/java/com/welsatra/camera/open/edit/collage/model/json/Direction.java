/*
 * Gives each drag-handle orientation a normal and a layer drawable resource id, which its two
 * getters turn into skinned drawables.
 */
package com.welsatra.camera.open.edit.collage.model.json;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.skin.SkinStyleHelper;

public enum Direction {
    UP_DOWN(R.drawable.crop_handle_v_layer00_skin_flat, R.drawable.crop_handle_v_layer01_skin_flat),
    LEFT_RIGHT(R.drawable.crop_handle_h_layer00_skin_flat, R.drawable.crop_handle_h_layer01_skin_flat);

    int drawableResId;
    int pressedResId;

    Direction(int drawableResId, int pressedResId) {
        this.drawableResId = drawableResId;
        this.pressedResId = pressedResId;
    }

    public Drawable getDrawable(Resources res) {
        return SkinStyleHelper.buildScaleButtonDrawable(res, drawableResId, pressedResId, false);
    }

    /**
     * Passes the same resource pair as getDrawable; only the final flag becomes true.
     */
    public Drawable getPressedDrawable(Resources res) {
        return SkinStyleHelper.buildScaleButtonDrawable(res, drawableResId, pressedResId, true);
    }
}
