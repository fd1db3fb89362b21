/*
 * An enum singleton whose scan runs lazily on the first call and is cached in ids for every later
 * call. The method is synchronized so that concurrent first calls do only one scan.
 */
package com.welsatra.camera.open.common.model;

import android.hardware.Camera;

/**
 * The ids of the device's back and front cameras, looked up once. A device without a camera of a
 * kind gives 0 for it.
 */
public enum CameraIdHolder {
    INSTANCE;

    public enum Type {
        BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
        FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT);

        final int facing;

        Type(int facing) {
            this.facing = facing;
        }
    }

    private int[] ids;

    public synchronized int getCameraId(Type type) {
        if (ids == null) {
            ids = new int[Type.values().length];
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Walking from the highest index down lets a lower index overwrite a higher one, so
            // with back cameras at 0 and 2 the back id is 0.
            for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
                Camera.getCameraInfo(i, info);
                for (Type t : Type.values()) {
                    if (info.facing == t.facing) {
                        // The ordinal indexes ids, so the order of Type fixes the array layout.
                        ids[t.ordinal()] = i;
                    }
                }
            }
        }
        return ids[type.ordinal()];
    }
}
