/*
 * Holds camera state that other code sets and reads through plain accessors: the launch parameter
 * object, the tooltip controller and a gallery-enabled flag.
 */
package com.welsatra.camera.open.shooting.model;

import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.common.tooltip.TooltipCtrl;

import jp.naver.android.commons.lang.LogObject;

public class CameraResource {

    private static final LogObject LOG = new LogObject(CameraResource.class.getSimpleName());

    /**
     * Null until setCameraParam is called. The getter returns whatever was set last.
     */
    private CameraParam cameraParam;

    private boolean lineGalleryEnabled;

    private boolean isLiveResetReserved = false;

    private TooltipCtrl tooltipCtrl;

    public CameraResource() {
    }

    public void setLineGalleryEnabled(boolean isEnabled) {
        lineGalleryEnabled = isEnabled;
    }

    public boolean isLineGalleryEnabled() {
        return lineGalleryEnabled;
    }
    
    public boolean isLiveResetReserved() {
        return isLiveResetReserved;
    }

    public void setTooltipCtrl(TooltipCtrl ctrl) {
        this.tooltipCtrl = ctrl;
    }

    public TooltipCtrl getTooltipCtrl() {
        return tooltipCtrl;
    }

    public void setCameraParam(CameraParam param) {
        cameraParam = param;
    }

    public CameraParam getCameraParam() {
        return cameraParam;
    }
}
