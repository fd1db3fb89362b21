/*
 * Colours a section detail's background view. A colour code of -1 means none and gives a
 * transparent background. Any other value becomes a solid fill with corners rounded by 3 dp.
 */
package com.welsatra.camera.open.shop.detail;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.common.android.utils.util.GraphicUtils;

public class BgHelper {
    public static void updateBG(AbstractSectionDetail detail, ImageView backgroundView) {
        if (-1 == detail.getBackgroundColorCode()) {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            int color = detail.getBackgroundColorCode();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(GraphicUtils.dipsToPixels(3.0f));
            drawable.setColor(color);
            backgroundView.setBackgroundDrawable(drawable);
        }
    }
}
