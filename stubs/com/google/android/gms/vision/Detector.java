// Stand-in for play-services-vision (not served): base of the detectors.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    public abstract SparseArray<T> detect(Frame frame);

    public boolean isOperational() {
        // Always false here, while Play services' detectors report true once their dependencies
        // are available.
        return false;
    }

    public void release() {
    }
}
