/*
 * Lists the crop aspect choices and gives each one its aspect numbers, resource ids and its own
 * rule for output pixel size. The size cap is 640 when DeviceStrategy.strategy is LOW_LEVEL and
 * 1280 otherwise. Fixed ratios pin one side to the cap and scale the other by the input's
 * proportions. Free-style choices pin the longer side instead. USER_DEFINE and FULL hand off to
 * FREE, so the three always give the same size for the same input.
 */
package com.welsatra.camera.open.crop.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.strategy.DeviceStrategy;
import com.welsatra.camera.open.edit.model.Size;

public enum CropRatio {
    /**
     * Ignores width and height and returns a square at the cap, for example 1280x1280.
     */
    ONE_TO_ONE(1, 1, R.drawable.crop_icon_ratio1_skin_flat,0, R.id.crop_button_ratio1) {
        @Override
        public Size getOutputSize(int width, int height) {
            int maxWidth =  DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640 : 1280;
            int maxHeight = DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640 : 1280;
            return new Size(maxWidth,maxHeight);
        }
    },
    /**
     * Width is the cap and height is scaled by height/width, so an 800x600 input gives 1280x960;
     * the float cast avoids integer division.
     */
    FOUR_TO_THREE(4, 3, R.drawable.crop_icon_ratio3_skin_flat,0, R.id.crop_button_ratio3) {
        @Override
        public Size getOutputSize(int width, int height) {
            int maxWidth = DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640 : 1280;
            float singleFloat = (float)height / width;
            float maxHeight = (DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640.0F : 1280.0F) * singleFloat ;
            return new Size(maxWidth,(int)maxHeight);
        }
    },
    /**
     * Height is the cap and width is scaled by width/height, so a 600x800 input gives 960x1280.
     */
    THREE_TO_FOUR(3, 4, R.drawable.crop_icon_ratio2_skin_flat,0, R.id.crop_button_ratio2) {
        @Override
        public Size getOutputSize(int width, int height) {
            float singleFloat = (float)width / height;
            int maxWidth = (int) (singleFloat * (DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640.0F : 1280.0F) );
            int maxHeight = (DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640 : 1280);
            return new Size(maxWidth, maxHeight);
        }
    },
    FREE(0, 0, R.drawable.crop_icon_ratiofree_skin_flat,0, R.id.crop_button_ratiofree) {
        @Override
        public Size getOutputSize(int width, int height) {
            // Ties go to this branch, so a 1000x1000 input gives 1280x1280. A 0x0 input divides 0
            // by 0 to NaN, which casts to a height of 0.
            if (width >= height) {
                int maxWidth = DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                        640 : 1280;
                float singleFloat = (float)height / width;
                int maxHeight = (int) (maxWidth * singleFloat);
                return new Size(maxWidth, maxHeight);
            } else {
                // The height is pinned to the cap, so a 500x2000 input gives 320x1280 (1280 ×
                // 0.25), and the int cast truncates any fraction.
                int maxHeight = DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                        640 : 1280;
                float singleFloat = (float)width / height;
                int maxWidth = (int) (maxHeight * singleFloat);
                return new Size(maxWidth, maxHeight);
            }
        }
    },
    /**
     * Every resource id is 0 here, and the size comes entirely from FREE.
     */
    USER_DEFINE(0, 0, 0,0, 0) {
        @Override
        public Size getOutputSize(int width, int height) {
            return FREE.getOutputSize(width, height);
        }
    },
    FULL(0, 0, R.drawable.crop_icon_ratiofull_skin_flat,0, R.id.crop_button_ratiofull) {
        @Override
        public Size getOutputSize(int width, int height) {
            return FREE.getOutputSize(width,height);
        }
    },
    /**
     * The aspect is 16:13, but the size follows the same rule as FOUR_TO_THREE and ignores those
     * numbers.
     */
    LINE(16, 13, R.drawable.crop_icon_ratioline_skin_flat,0, R.id.crop_button_ratioline) {
        @Override
        public Size getOutputSize(int width, int height) {
            int maxWidth = DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640 : 1280;
            float singleFloat = (float)height / width;
            float maxHeight = (DeviceStrategy.strategy == DeviceStrategy.LOW_LEVEL ?
                    640.0F : 1280.0F) * singleFloat ;
            return new Size(maxWidth,(int)maxHeight);
        }
    };

    public static final int FREE_MODE_MIN_RATIO = 9;
    public static final int FREE_MODE_MAX_RATIO = 16;

    // 全图最小比例 9：16
    public static final int FULL_MODE_MIN_RATIO_X = 9;
    public static final int FULL_MODE_MIN_RATIO_Y = 16;
    // 全图最大比例 3：4
    public static final int FULL_MODE_MAX_RATIO_X = 3;
    public static final int FULL_MODE_MAX_RATIO_Y = 4;

    /**
     * aspectX and aspectY are 0 for FREE, USER_DEFINE and FULL.
     */
    public int aspectX;
    public int aspectY;
    public int iconId;
    /**
     * Every constant passes 0 for textId.
     */
    public int textId;
    public int btnId;

    CropRatio(int aspectX, int aspectY, int iconId,int textId,int btnId) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.iconId = iconId;
        this.textId = textId;
        this.btnId = btnId;
    }

    public abstract Size getOutputSize(int width, int height);
}
