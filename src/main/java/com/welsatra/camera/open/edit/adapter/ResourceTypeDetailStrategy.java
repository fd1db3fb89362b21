/*
 * Maps a ResourceType to how its section list is laid out: stamps keep the caller's column count
 * and the default image size, while frames use two columns and a fixed 96 by 128 dp image with
 * optional margins. getStrategy scans the constants and falls back to STAMP_STRATEGY for any type
 * with no strategy, including null, since equals on null is false.
 */
package com.welsatra.camera.open.edit.adapter;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.common.android.utils.util.GraphicUtils;

public enum ResourceTypeDetailStrategy {

    STAMP_STRATEGY(ResourceType.STAMP) {
        @Override
        public int getNumberOfColumns(int columns) {
            return columns;
        }
    },
    FRAME_STRATEGY(ResourceType.FRAME) {
        @Override
        public int getNumberOfColumns(int columns) {
            return 2;
        }

        @Override
        public void updateImageLayout(ViewGroup drawableLayout, boolean isMargin) {
            ViewGroup.LayoutParams layoutParams = drawableLayout.getLayoutParams();

            if (isMargin) {
                // This cast needs the view's parent to be a RelativeLayout; margins are 12 dp left
                // and right and 16 dp on top.
                RelativeLayout.LayoutParams sectionImgParams = (RelativeLayout.LayoutParams) layoutParams;
                sectionImgParams.setMargins(GraphicUtils.dipsToPixels(12.0F), GraphicUtils.dipsToPixels(16.0F),
                        GraphicUtils.dipsToPixels(12.0F), 0);
            }

            layoutParams.width = GraphicUtils.dipsToPixels(96.0F);
            layoutParams.height = GraphicUtils.dipsToPixels(128.0F);
        }
    };

    ResourceType resourceType;

    ResourceTypeDetailStrategy(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public abstract int getNumberOfColumns(int defaultColumns);

    /**
     * The default leaves the layout unchanged; only FRAME_STRATEGY overrides it.
     */
    public void updateImageLayout(ViewGroup drawableLayout, boolean isMargin) {
    }

    public static ResourceTypeDetailStrategy getStrategy(ResourceType rType) {
        for (ResourceTypeDetailStrategy strategy : values()) {
            if (strategy.resourceType.equals(rType)) {
                return strategy;
            }
        }
        return STAMP_STRATEGY;
    }
}
