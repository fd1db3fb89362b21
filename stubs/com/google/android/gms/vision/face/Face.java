// Stand-in for play-services-vision (not served): a detected face.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.List;

/**
 * Lacks the real Face's id, Euler angles and eye and smile probabilities.
 */
public class Face {
    private final PointF position;
    private final float width;
    private final float height;
    private final List<Landmark> landmarks;

    public Face(PointF position, float width, float height, List<Landmark> landmarks) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.landmarks = landmarks;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }
}
