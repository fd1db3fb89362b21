/*
 * Makes face detection return a non-null, possibly empty set of faces in every case: bitmaps too
 * small for the detector are rejected before it runs, and a runtime failure of the detector is
 * logged and swallowed.
 */
package com.welsatra.camera.open.edit.beauty;

import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;

/**
 * Wraps the face detector so that a frame it cannot handle (an image too small for it, or a
 * detector failure) gives no faces instead of an exception.
 */
class SafeFaceDetector {
    /** The detector needs at least this many pixels on each side. */
    static final int MIN_DIMENSION = 36;

    private final FaceDetector delegate;

    SafeFaceDetector(FaceDetector delegate) {
        this.delegate = delegate;
    }

    SparseArray<Face> detect(Frame frame) {
        // Only frames with a bitmap are size-checked, so a 40x20 bitmap fails the height test and
        // yields no faces, while a frame without a bitmap always reaches the detector.
        if (frame.getBitmap() != null
                && (frame.getBitmap().getWidth() < MIN_DIMENSION || frame.getBitmap().getHeight() < MIN_DIMENSION)) {
            return new SparseArray<Face>();
        }
        try {
            SparseArray<Face> faces = delegate.detect(frame);
            return faces == null ? new SparseArray<Face>() : faces;
        } catch (RuntimeException e) {
            BeautyCtrlImpl.LOG.warn("face detection failed", e);
            return new SparseArray<Face>();
        }
    }

    void release() {
        delegate.release();
    }
}
