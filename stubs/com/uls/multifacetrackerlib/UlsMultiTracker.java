// Stand-in for the ULS face tracker library (not served, native, licensed): no key activates it and it tracks no face.
package com.uls.multifacetrackerlib;

import android.content.Context;
import android.graphics.RectF;

/**
 * The real tracker is a licensed native library. Here activation always refuses (the licence
 * check stays in force), and a tracker that is used anyway finds and tracks no face: update
 * returns 0 and the per-face getters return null.
 */
public class UlsMultiTracker {

    public enum ImageDataType {
        NV21,
        ARGB
    }

    private final int maxFaces;
    private UlsTrackerMode trackMode = UlsTrackerMode.TRACK_FACE;

    public UlsMultiTracker(Context context, int maxFaces) {
        this.maxFaces = maxFaces;
    }

    /**
     * The Java side of the library is present, so loading is reported as done.
     */
    public static boolean loadIfNotLoadingExecuted() {
        return true;
    }

    /**
     * No licence key is accepted.
     */
    public boolean activate(String key) {
        return false;
    }

    public void initialise() {
    }

    public void setTrackMode(UlsTrackerMode mode) {
        this.trackMode = mode;
    }

    public void addFaces(RectF[] rects, int[] rotations) {
    }

    public void findFacesAndAdd(byte[] data, int width, int height, int rotation, ImageDataType type) {
    }

    /**
     * Number of faces tracked in the frame.
     */
    public int update(byte[] data, int width, int height, ImageDataType type) {
        return 0;
    }

    public float[] getShape(int index) {
        return null;
    }

    public float[] getShape3D(int index) {
        return null;
    }

    public float[] getConfidence(int index) {
        return null;
    }

    public float[] getTranslationInImage(int index) {
        return null;
    }

    public float[] getRotationAngles(int index) {
        return null;
    }

    public float getScaleInImage(int index) {
        return 0;
    }

    public float getPoseQuality(int index) {
        return 0;
    }

    public float[] getGaze(int index) {
        return null;
    }

    public float[] getPupils(int index) {
        return null;
    }
}
