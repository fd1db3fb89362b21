/*
 * A lookup table with no behaviour beyond isFace. Callers read p1 to p4 and scale directly to
 * place and size items on a detected face.
 */
package com.elbenix.kale.android.camera.shooting.sticker;

/**
 * Where on the face an item is placed. The centre is the midpoint of landmarks p1 and p2 of the
 * 2D shape; the size is the 3D distance of landmarks p3 and p4 times scale. Landmarks are numbered
 * as in FaceData.Index (36/45 outer eye corners, 29 nose centre, 8 chin).
 */
public enum FaceLocationType {
    /**
     * When p1 equals p2 the midpoint is that single landmark. For example, FACE centres on
     * landmark 27 and CHIN on landmark 8.
     */
    FACE(27, 27, 36, 45, 2.0f),
    FACE_CENTER(29, 29, 36, 45, 2.0f),
    LEFT_EYE(36, 39, 36, 39, 1.5f),
    RIGHT_EYE(42, 45, 42, 45, 1.5f),
    NOSE(30, 33, 31, 35, 1.5f),
    MOUTH(60, 64, 48, 54, 1.2f),
    CHIN(8, 8, 48, 54, 1.2f);

    public final int p1;
    public final int p2;
    public final int p3;
    public final int p4;
    public final float scale;

    FaceLocationType(int p1, int p2, int p3, int p4, float scale) {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
        this.p4 = p4;
        this.scale = scale;
    }

    public boolean isFace() {
        return this == FACE;
    }
}
