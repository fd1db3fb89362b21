package com.welsatra.camera.open.shooting.strategy;

import android.hardware.Camera;

import com.welsatra.camera.open.shooting.model.FlashType;
import com.welsatra.camera.open.shooting.model.OnZoomChangedListener;

import java.util.List;

/**
 * Flash, zoom and exposure through android.hardware.Camera parameters, each change made under the
 * camera lock. Zoom steps go one level at a time, within 0..max zoom, and are reported to the
 * zoom listener as level and percent of the maximum.
 */
public class DefaultCameraSDKStrategy implements CameraSDKDependentStrategy {

    private final Object sync;
    private Camera camera;
    private OnZoomChangedListener zoomListener;

    public DefaultCameraSDKStrategy(Object sync) {
        this.sync = sync;
    }

    @Override
    public void init(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void release() {
        camera = null;
    }

    @Override
    public void setFlashType(FlashType flashType) {
        synchronized (sync) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            if (modes == null || !modes.contains(flashType.paramName)) {
                return;
            }
            params.setFlashMode(flashType.paramName);
            camera.setParameters(params);
        }
    }

    @Override
    public void setZoom(int zoom) {
        synchronized (sync) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            if (!params.isZoomSupported()) {
                return;
            }
            int max = params.getMaxZoom();
            int newZoom = Math.max(0, Math.min(zoom, max));
            params.setZoom(newZoom);
            camera.setParameters(params);
            if (zoomListener != null) {
                zoomListener.onZoomChanged(max == 0 ? 0 : newZoom * 100 / max, newZoom);
            }
        }
    }

    @Override
    public int getZoom() {
        synchronized (sync) {
            if (camera == null) {
                return 0;
            }
            return camera.getParameters().getZoom();
        }
    }

    @Override
    public void registerOnZoomChangedListener(OnZoomChangedListener listener) {
        this.zoomListener = listener;
    }

    /** Zoom is set in single steps, so there is no running smooth zoom to stop. */
    @Override
    public void stopZoom() {
    }

    @Override
    public void doZoomIn() {
        setZoom(getZoom() + 1);
    }

    @Override
    public void doZoomOut() {
        setZoom(getZoom() - 1);
    }

    @Override
    public void setExposureCompensation(int exposure) {
        synchronized (sync) {
            if (camera == null) {
                return;
            }
            Camera.Parameters params = camera.getParameters();
            params.setExposureCompensation(Math.max(params.getMinExposureCompensation(),
                    Math.min(exposure, params.getMaxExposureCompensation())));
            camera.setParameters(params);
        }
    }
}
