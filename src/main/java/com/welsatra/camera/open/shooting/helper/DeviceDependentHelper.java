/*
 * Device-specific camera checks: continuous-focus support and whether the front camera image is
 * reversed, based on Build.DEVICE and Build.MODEL.
 */
package com.welsatra.camera.open.shooting.helper;

import android.hardware.Camera;
import android.os.Build;

public class DeviceDependentHelper {
    /**
     * Case-insensitive prefix match on Build.DEVICE, since ".*" lets anything follow a listed
     * prefix.
     */
    static final String CF_NOT_SUPPORTED_DEVICE_REG_EXP = "(?i)(" 
            + "KYY"
            + "|f11"
            + "|f0"
            + "|fj"
            + "|f10"
            + ").*";
    
    static final String[] FRONT_CAMERA_REVERSED_MODELS = {
        "eye 2828"
    };
    
    static final String[] FRONT_CAMERA_REVERSED_DEVICES = {
        "SH12C", "SHI12", "imx51_bbg"
    };

    /**
     * A device matching the exclusion pattern reports no support, even if the parameters list
     * continuous-picture focus.
     */
    public static boolean isContinousPictureFocusSupported(Camera.Parameters params) {
        if (Build.DEVICE.matches(CF_NOT_SUPPORTED_DEVICE_REG_EXP)) {
            return false;
        }
        
        return params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    }
    
    public static boolean isContinousVideoFocusSupported(Camera.Parameters params) {
        if (Build.DEVICE.matches(CF_NOT_SUPPORTED_DEVICE_REG_EXP)) {
            return false;
        }
        
        return params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
    }

    /**
     * Matches Build.DEVICE or Build.MODEL exactly, ignoring case. Either list matching is enough.
     */
    public static boolean isFrontCameraReversed() {
        for (String device : FRONT_CAMERA_REVERSED_DEVICES) {
            if (device.equalsIgnoreCase(Build.DEVICE)) {
                return true;
            }
        }

        for (String model : FRONT_CAMERA_REVERSED_MODELS) {
            if (model.equalsIgnoreCase(Build.MODEL)) {
                return true;
            }
        }

        return false;
    }
}
