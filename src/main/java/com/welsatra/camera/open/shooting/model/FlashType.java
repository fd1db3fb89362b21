package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.preference.CameraPreferenceAsyncImpl;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.common.tooltip.SimpleTooltipCtrl;

import java.util.ArrayList;

/**
 * Flash modes in cycle order; declaration order drives getNext, so reordering changes the toggle
 * sequence.
 */
public enum FlashType {
    /**
     * The camera flash mode to set a flash mode. Flash will be used
     * automatically as required.
     */
    AUTO("auto", 0, "flashauto", false,
        new SimpleTooltipCtrl.BaseParam(R.drawable.take_flash_auto_skin_flat, R.string.tooltip_camera_flash_auto, StyleGuide.CM02_06_100)),

    /**
     * The camera flash mode to set a flash mode. Flash will be on during preview and the picture taking.
     */
    ON("on", R.attr.state_idx1, "flashon", false,
        new SimpleTooltipCtrl.BaseParam(R.drawable.take_flash_on_skin_flat, R.string.tooltip_camera_flash_on, StyleGuide.CM02_06_100)),

    /**
     * The camera flash mode to set a flash mode. Flash will not be fired.
     */
    OFF("off", R.attr.state_idx2, "flashoff", true,
        new SimpleTooltipCtrl.BaseParam(R.drawable.take_flash_off_skin_flat, R.string.tooltip_camera_flash_off, StyleGuide.CM02_01)),

    /**
     * The camera flash mode to set a flash mode. Flash will be always on for
     * capturing image..
     */
    TORCH("torch", R.attr.state_idx3, "flashalways", true,
        new SimpleTooltipCtrl.BaseParam(R.drawable.take_flash_torch_skin_flat, R.string.tooltip_camera_flash_torch, StyleGuide.CM02_06_100)),

    ;

    public final String paramName;
    public final int stateIdx;
    public final String nstat;
    public final boolean availableOnMute;
    public final SimpleTooltipCtrl.BaseParam param;


    private FlashType(String paramName, int stateIdx, String nstat, boolean av, SimpleTooltipCtrl.BaseParam param) {
        this.paramName = paramName;
        this.stateIdx = stateIdx;
        this.availableOnMute = av;
        this.nstat = nstat;
        this.param = param;
    }

    /**
     * Steps to the next mode that the camera supports and, when preview-capture (mute) is on, that
     * is allowed in that state; returns this if a full cycle finds none.
     */
    public FlashType getNext(CameraModel cameraModel) {
        boolean mute = CameraPreferenceAsyncImpl.instance().isEffectivePreviewCaptureOn(cameraModel);
        ArrayList<FlashType> supported = cameraModel.getSupportedFlashTypes();

        FlashType next = this;
        while(true) {
            next = getNext(next);
            if((!mute || next.availableOnMute) && supported.contains(next)) {
                break;
            }

            // Back at the starting mode, so no other mode qualifies; this stops the loop from
            // running forever.
            if(equals(next)) {
                // ignore, current flash type
                return this;
            }
        }

        return next;
    }

    private FlashType getNext(FlashType current) {
        FlashType[] values = FlashType.values();

        int next = current.ordinal() + 1;
        if (next >= values.length) {
            next = 0;
        }

        return values[next];
    }

    /**
     * Unknown names fall back to AUTO; a null name throws from compareTo.
     */
    public static FlashType getType(String name) {
        for (FlashType type : FlashType.values()) {
            if (type.paramName.compareTo(name) == 0) {
                return type;
            }
        }

        return AUTO;
    }
    
    /**
     * Every mode other than OFF, including AUTO, counts as on.
     */
    public boolean isOn() {
    	return !OFF.equals(this);
    }
}
