/*
 * Lists the three camera aspect ratios. Each carries a state index, stat tags, a width-to-height
 * value, tooltip settings and a video size. The lookup methods map a name, a numeric ratio or the
 * edit-side AspectRatio to a constant, and fall back to THREE_TO_FOUR when nothing matches. The
 * nested VideoSize gives the recording resolution for the device level read from app preferences.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.AppPreferenceAsyncImpl;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;
import com.welsatra.camera.open.edit.model.AspectRatio;
import com.linecorp.b612.android.filter.oasis.utils.Size;
import com.linecorp.b612.android.utils.DeviceLevel;

import java.util.EnumMap;

public enum AspectRatioType {

    /**
     * Arguments come in the order state index, nstat, ratio, tooltip, then nstatShot. Ratios are
     * width over height, so 3F / 4.0F is 0.75.
     */
    THREE_TO_FOUR(0, "ratio34button", 3F / 4.0F,
            new SimpleTooltipCtrl.BaseParam(R.drawable.take_ratio_34_skin_flat, R.string.tooltip_ratio_34), "34", VideoSize.THREE_TO_FOUR),
    ONE_TO_ONE(R.attr.state_idx2, "ratio11button", 1.0F, new SimpleTooltipCtrl.BaseParam(R.drawable.take_ratio_11_skin_flat,
            R.string.tooltip_ratio_11), "11", VideoSize.ONE_TO_ONE),
    NINE_TO_SIXTEEN(R.attr.state_idx1, "ratiofullbutton", 9F / 16.0F, new SimpleTooltipCtrl.BaseParam(R.drawable.take_ratio_916_skin_flat,
            R.string.tooltip_ratio_full), "full", VideoSize.NINE_TO_SIXTEEN);

    public enum VideoSize {
        NINE_TO_SIXTEEN {
            @Override
            void init() {
                // Example: a B_MID device recording full-screen gets 540x960.
                sizeMap.put(DeviceLevel.A_HIGH, new Size(720, 1280));
                sizeMap.put(DeviceLevel.B_MID, new Size(540, 960));
                sizeMap.put(DeviceLevel.C_LOW, new Size(360, 640));
                sizeMap.put(DeviceLevel.NA, new Size(360, 640));
            }
        },
        THREE_TO_FOUR {
            @Override
            void init() {
                sizeMap.put(DeviceLevel.A_HIGH, new Size(720, 960));
                sizeMap.put(DeviceLevel.B_MID, new Size(480, 640));
                sizeMap.put(DeviceLevel.C_LOW, new Size(480, 640));
                sizeMap.put(DeviceLevel.NA, new Size(480, 640));
            }
        },
        ONE_TO_ONE {
            @Override
            void init() {
                sizeMap.put(DeviceLevel.A_HIGH, new Size(960, 960));
                sizeMap.put(DeviceLevel.B_MID, new Size(640, 640));
                sizeMap.put(DeviceLevel.C_LOW, new Size(640, 640));
                sizeMap.put(DeviceLevel.NA, new Size(640, 640));
            }
        };

        final EnumMap<DeviceLevel, Size> sizeMap = new EnumMap<DeviceLevel, Size>(DeviceLevel.class);

        /**
         * Each constant fills its own sizeMap from init() while it is being built. This works
         * because sizeMap is an instance field, initialised before the constructor body runs.
         */
        VideoSize() {
            init();
        }

        abstract void init();

        public Size getVideoSize() {
            return getVideoSize(AppPreferenceAsyncImpl.instance().getDeviceLevel());
        }

        /**
         * Each constant fills A_HIGH, B_MID, C_LOW and NA; EnumMap.get returns null for any other
         * level.
         */
        private Size getVideoSize(DeviceLevel deviceLevel) {
            return sizeMap.get(deviceLevel);
        }
    }

    public final int stateIdx;
    public final String nstat;
    public final String nstatShot;
    private final float ratioValue;
    public final SimpleTooltipCtrl.BaseParam param;
    public final VideoSize videoSize;

    private AspectRatioType(int stateIdx, String nstat, float ratioValue, SimpleTooltipCtrl.BaseParam param, String nstatShot,
            VideoSize videoSize) {
        this.stateIdx = stateIdx;
        this.nstat = nstat;
        this.nstatShot = nstatShot;
        this.ratioValue = ratioValue;
        this.param = param;
        this.videoSize = videoSize;
    }

    public float getRatioValue() {
        return ratioValue;
    }

    public AspectRatioType next() {
        // Cycles in declaration order: 3:4, then 1:1, then 9:16, then back to 3:4.
        int nextOrdinal = (ordinal() + 1) % values().length;
        return AspectRatioType.values()[nextOrdinal];
    }

    public boolean isFull() {
        return equals(NINE_TO_SIXTEEN);
    }

    public boolean isOneToOne() {
        return equals(ONE_TO_ONE);
    }

    public boolean isDefault() {
        return equals(THREE_TO_FOUR);
    }

    /**
     * Compares the constant's name while ignoring case; it does not compare the nstatShot field.
     * So "one_to_one" gives ONE_TO_ONE, and "11" falls back to THREE_TO_FOUR.
     */
    public static AspectRatioType getType(String nstatShot) {
        for (AspectRatioType type : values()) {
            if (type.toString().equalsIgnoreCase(nstatShot)) {
                return type;
            }
        }

        return THREE_TO_FOUR;
    }

    /**
     * Expects height over width and compares its inverse with a tolerance of 0.1. For example,
     * 1.333 inverts to 0.75 and matches THREE_TO_FOUR, while 1.78 inverts to about 0.562 and
     * matches NINE_TO_SIXTEEN.
     */
    public static AspectRatioType valueOf(float ratio) {
        for (AspectRatioType type : values()) {
            if (Math.abs(type.ratioValue - (1 / ratio)) < 0.1) {
                return type;
            }
        }
        return THREE_TO_FOUR;
    }

    public static AspectRatioType valueOf(AspectRatio ratio) {
        switch (ratio) {
        case ONE_TO_ONE:
            return ONE_TO_ONE;
        case THREE_TO_FOUR:
            return THREE_TO_FOUR;
        case NINE_TO_SIXTEEN:
            return NINE_TO_SIXTEEN;
        default:
            return THREE_TO_FOUR;
        }
    }

    /**
     * Scales a long side of 1280 by the ratio: 3:4 gives 960, 9:16 gives 720 and 1:1 gives 1280.
     */
    public int getVideoMaxWidth() {
        return (int) (1280 * getRatioValue());
    }
}
