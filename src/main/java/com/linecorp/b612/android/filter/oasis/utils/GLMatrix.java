/*
 * Builds a 4x4 transform by chaining post calls. Each call fills the scratch array t with one
 * elementary matrix, and postConcat multiplies it into m, using r to hold the product. mapPoints
 * then applies m to packed quadruples such as VertexInfo.v16. Order matters: postScale(2, 2, 1)
 * then postTranslate(1, 0, 0) maps (1, 0) to (2, 0) and then to (3, 0). Because t and r are shared
 * scratch space, one instance must not be used by two threads at once.
 */
package com.linecorp.b612.android.filter.oasis.utils;

/**
 * 4x4 transform in column-major order, as GL expects. Each post call applies its transform after
 * the current one (M = T * M), like android.graphics.Matrix; mapPoints transforms (x, y, z, w)
 * quadruples in place.
 */
public class GLMatrix {
    public final float[] m = new float[16];
    private final float[] t = new float[16];
    private final float[] r = new float[16];

    public GLMatrix() {
        reset();
    }

    public void reset() {
        setIdentity(m);
    }

    private static void setIdentity(float[] a) {
        for (int i = 0; i < 16; i++) {
            // i % 5 == 0 picks indices 0, 5, 10 and 15, the diagonal of a flat 4x4 matrix.
            a[i] = (i % 5 == 0) ? 1 : 0;
        }
    }

    /**
     * m = t * m
     */
    private void postConcat(float[] t) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    // In column-major order, t[k * 4 + row] is row, k of t and m[col * 4 + k] is
                    // k, col of m.
                    sum += t[k * 4 + row] * m[col * 4 + k];
                }
                // The result goes into r, not m, because later sums still read the old m.
                r[col * 4 + row] = sum;
            }
        }
        System.arraycopy(r, 0, m, 0, 16);
    }

    public void postTranslate(float x, float y, float z) {
        setIdentity(t);
        // Column-major order keeps the translation in column 3, at indices 12 to 14.
        t[12] = x;
        t[13] = y;
        t[14] = z;
        postConcat(t);
    }

    public void postScale(float x, float y, float z) {
        setIdentity(t);
        t[0] = x;
        t[5] = y;
        t[10] = z;
        postConcat(t);
    }

    /**
     * Rotates by angle degrees about the axis (x, y, z), counter-clockwise looking down the axis.
     */
    public void postRotate(float angle, float x, float y, float z) {
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        // A zero-length axis leaves m unchanged.
        if (len == 0) {
            return;
        }
        x /= len;
        y /= len;
        z /= len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float nc = 1 - c;
        setIdentity(t);
        // Axis-angle matrix in column-major order; for 90 degrees about z, c is 0 and s is 1, so
        // t[1] is 1 and t[4] is -1, and (1, 0) maps to (0, 1).
        t[0] = x * x * nc + c;
        t[1] = y * x * nc + z * s;
        t[2] = x * z * nc - y * s;
        t[4] = x * y * nc - z * s;
        t[5] = y * y * nc + c;
        t[6] = y * z * nc + x * s;
        t[8] = x * z * nc + y * s;
        t[9] = y * z * nc - x * s;
        t[10] = z * z * nc + c;
        postConcat(t);
    }

    /**
     * Perspective projection of the frustum with the given clip planes, as glFrustum.
     */
    public void postFrustum(float left, float right, float bottom, float top, float near, float far) {
        for (int i = 0; i < 16; i++) {
            // Every entry is cleared instead of starting from the identity, because a frustum
            // needs t[15] to be 0.
            t[i] = 0;
        }
        t[0] = 2 * near / (right - left);
        t[5] = 2 * near / (top - bottom);
        t[8] = (right + left) / (right - left);
        t[9] = (top + bottom) / (top - bottom);
        t[10] = -(far + near) / (far - near);
        // Copies -z into w, so points mapped after a frustum need a divide by w, such as
        // VertexInfo.applyW.
        t[11] = -1;
        t[14] = -2 * far * near / (far - near);
        postConcat(t);
    }

    /**
     * Transforms each (x, y, z, w) quadruple of points in place.
     */
    public void mapPoints(float[] points) {
        // Values at the end that do not fill a whole quadruple are left untouched.
        for (int i = 0; i + 3 < points.length; i += 4) {
            // The inputs are copied out first, because each row writes back over them.
            float x = points[i], y = points[i + 1], z = points[i + 2], w = points[i + 3];
            for (int row = 0; row < 4; row++) {
                points[i + row] = m[row] * x + m[4 + row] * y + m[8 + row] * z + m[12 + row] * w;
            }
        }
    }
}
