/*
 * Unlike RenderCopy, it owns no render target and draws into whatever target is bound, inside the
 * viewport rectangle given on each call. The texture comes from the caller; width and height are
 * only stored for callers to read back.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.opengl.GLES20;

import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;

import java.nio.FloatBuffer;

/**
 * Blends a watermark texture of width x height over the bound target at a position, through a 3x3
 * texture matrix.
 */
public class RenderWaterMark {
    /**
     * Texture coordinates are (s, t, 1), so a 3x3 matrix can translate them as well as scale them;
     * a column-major matrix whose last column is (0.5, 0, 1) shifts s by 0.5.
     */
    private static final String VERTEX =
            "uniform mat3 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec3 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    private final int width;
    private final int height;
    private final int program;
    private final FloatBuffer quad = GlesUtils.floatBuffer(GlesUtils.QUAD);
    /**
     * Three floats per vertex: corners (0,0), (1,0), (0,1) and (1,1), each followed by 1, in the
     * same order as QUAD.
     */
    private final FloatBuffer quadTex = GlesUtils.floatBuffer(new float[]{0f, 0f, 1f, 1f, 0f, 1f, 0f, 1f, 1f, 1f, 1f, 1f});

    public RenderWaterMark(int width, int height) {
        this.width = width;
        this.height = height;
        program = GlesUtils.createProgram(this, VERTEX, FRAGMENT);
    }

    public void draw(int texture, float[] texMatrix3x3, int x, int y, int drawWidth, int drawHeight) {
        GLES20.glViewport(x, y, drawWidth, drawHeight);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The source colour is added unscaled and the target is scaled by one minus the source
        // alpha, so the texture's colours must already be multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix3x3, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, quad);
        GLES20.glEnableVertexAttribArray(coord);
        // A stride of 12 bytes, three floats per vertex, to match the vec3 attribute.
        GLES20.glVertexAttribPointer(coord, 3, GLES20.GL_FLOAT, false, 12, quadTex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        // Blending is switched off again so later draws on the same context are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        GLES20Ex.glDeleteProgram(this, program);
    }
}
