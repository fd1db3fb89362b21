/*
 * Stores four floats, x, y, z and w, in the array v, which starts as all zeros.
 */
package com.linecorp.b612.android.filter.oasis.utils;

public class Vector4 {
    public float[] v = { 0, 0, 0, 0 };

    public Vector4() {
    }

    public Vector4(float x, float y, float z, float w) {
        v[0] = x;
        v[1] = y;
        v[2] = z;
        v[3] = w;
    }
}
