/*
 * Holds one sticker quad in several forms: the rectangle, the 2D corners, the homogeneous corners,
 * and a scratch array for texture coordinates. v16 is packed as quadruples, the layout
 * GLMatrix.mapPoints transforms in place. Once v16 has been transformed, applyW, buildCenter and
 * buildTextureCoordinate all read it.
 */
package com.linecorp.b612.android.filter.oasis.filter.sticker;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The quad of one sticker item in clip space. vertex is the untransformed rectangle; v8 holds its
 * corners as (x, y) and v16 as (x, y, z, w), both in the order of OpenGlUtils.CUBE8: (left, top),
 * (right, top), (left, bottom), (right, bottom), where top is the smaller y.
 */
public class VertexInfo {
    public final RectF vertex = new RectF();
    public final float[] v8 = new float[8];
    public final float[] v16 = new float[16];
    /**
     * Reused on every call; buildTextureCoordinate returns this same array, so the next call
     * overwrites what an earlier caller holds.
     */
    private final float[] textureCoordinate = new float[8];

    public VertexInfo() {
    }

    public VertexInfo(RectF rect) {
        vertex.set(rect);
        buildVertex();
        commitVertex();
    }

    /**
     * Fills v8 and v16 with the corners of vertex, z 0 and w 1.
     */
    public void buildVertex() {
        v8[0] = vertex.left;
        v8[1] = vertex.top;
        v8[2] = vertex.right;
        v8[3] = vertex.top;
        v8[4] = vertex.left;
        v8[5] = vertex.bottom;
        v8[6] = vertex.right;
        v8[7] = vertex.bottom;
        // To change corners by hand, edit v8 and call commitVertex; note that commitVertex resets
        // every w to 1 and overwrites any transform already applied to v16.
        commitVertex();
    }

    /**
     * Copies the (x, y) corners of v8 into v16, with z 0 and w 1.
     */
    public void commitVertex() {
        for (int i = 0; i < 4; i++) {
            v16[i * 4] = v8[i * 2];
            v16[i * 4 + 1] = v8[i * 2 + 1];
            v16[i * 4 + 2] = 0;
            v16[i * 4 + 3] = 1;
        }
    }

    /**
     * Sets center to the mean (x, y) of the four corners of v16.
     */
    public void buildCenter(PointF center) {
        float x = 0;
        float y = 0;
        for (int i = 0; i < 4; i++) {
            x += v16[i * 4];
            y += v16[i * 4 + 1];
        }
        // Corners (0,0), (2,0), (0,2), (2,2) give (1,1); x and y are not divided by w, so call
        // applyW first when w is not 1.
        center.set(x / 4, y / 4);
    }

    /**
     * Perspective divide: x, y and z of each corner are divided by its w, which becomes 1.
     */
    public void applyW() {
        for (int i = 0; i < 4; i++) {
            float w = v16[i * 4 + 3];
            // A corner with w 0 is left unchanged instead of dividing by zero.
            if (w == 0) {
                continue;
            }
            v16[i * 4] /= w;
            v16[i * 4 + 1] /= w;
            v16[i * 4 + 2] /= w;
            v16[i * 4 + 3] = 1;
        }
    }

    /**
     * Texture coordinates of the background under each corner: clip space -1..1 mapped to 0..1.
     */
    public float[] buildTextureCoordinate() {
        for (int i = 0; i < 4; i++) {
            // Here too w 0 counts as 1, and unlike applyW this leaves v16 itself unchanged.
            float w = v16[i * 4 + 3] == 0 ? 1 : v16[i * 4 + 3];
            // x -1 maps to 0, 0 to 0.5, and 1 to 1.
            textureCoordinate[i * 2] = (v16[i * 4] / w + 1) / 2;
            textureCoordinate[i * 2 + 1] = (v16[i * 4 + 1] / w + 1) / 2;
        }
        return textureCoordinate;
    }
}
