/*
 * Minimap view that draws its own content and then, once a strategy is set, overlays that
 * strategy's shapes and stroke in minimap mode.
 */
package com.welsatra.camera.open.crop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.welsatra.camera.open.edit.beauty.TouchBeautyPreviewMinimap;
import com.welsatra.common.android.utils.helper.ViewHelper;

public class FreeDrawPreviewMinimap extends TouchBeautyPreviewMinimap {

    private FreeDrawStrategy freeDrawStrategy = null;

    public FreeDrawPreviewMinimap(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewHelper.setLayerTypeToSoftware(this);
    }

    public void setFreeDrawStrategy(FreeDrawStrategy freeDrawStrategy) {
        this.freeDrawStrategy = freeDrawStrategy;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (freeDrawStrategy == null) {
            return;
        }

        canvas.save();
        // Shifts the canvas so the preview point (previewX, previewY) lands at the minimap's
        // centre, so the strategy can draw in full-view coordinates.
        canvas.translate(-previewX + minimapHalfLength, -previewY + minimapHalfLength);
        freeDrawStrategy.onDraw(this, canvas, true);
        canvas.restore();
    }
}
