/*
 * Owns an offscreen render target plus a program that samples a texture through a matrix; every
 * call needs the GL context it was created on. A frame is built by bind(), one or more draw()
 * calls into rectangles, then unbind(). The result sits in getTextureId(), ready for
 * drawToSurface() or a readback. Subclasses change only the fragment shader and the target used to
 * sample the input; the buffer's own texture is always 2D.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.graphics.Rect;
import android.opengl.GLES20;

import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;

import java.nio.FloatBuffer;

/**
 * A framebuffer with a width x height colour texture; draw() copies a 2D texture into the bound
 * target through a 4x4 texture matrix.
 */
public class RenderCopy {
    /**
     * Each two-component texture coordinate arrives as (s, t, 0, 1) and is multiplied by
     * uTexMatrix, keeping x and y.
     */
    private static final String VERTEX =
            "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT_2D =
            "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    protected final int width;
    protected final int height;
    protected final int program;
    private final int textureTarget;
    private final int[] frameBuffer = new int[1];
    private final int textureId;
    private final FloatBuffer quad = GlesUtils.floatBuffer(GlesUtils.QUAD);
    private final FloatBuffer quadTex = GlesUtils.floatBuffer(GlesUtils.QUAD_TEX);

    public RenderCopy(int width, int height) {
        this(width, height, FRAGMENT_2D, GLES20.GL_TEXTURE_2D);
    }

    protected RenderCopy(int width, int height, String fragmentShader, int textureTarget) {
        this.width = width;
        this.height = height;
        this.textureTarget = textureTarget;
        program = GlesUtils.createProgram(this, VERTEX, fragmentShader);
        // The texture is returned bound, so the glTexImage2D below applies to it; the null data
        // only allocates width × height RGBA storage.
        textureId = GlesUtils.createTextureObject(this, GLES20.GL_TEXTURE_2D);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20Ex.glGenFramebuffers(this, 1, frameBuffer, 0);
        // The texture is attached as colour 0, then the default framebuffer is rebound so
        // construction leaves no target of its own bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void bind(boolean clear) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, width, height);
        if (clear) {
            // Clearing fills the buffer with opaque black before the frame's draws.
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /** Draws the texture into rect of the bound target. */
    public void draw(int texture, float[] texMatrix, Rect rect) {
        // rect.left and rect.top become the viewport origin, which GL counts from the lower-left
        // corner of the target.
        GLES20.glViewport(rect.left, rect.top, rect.width(), rect.height());
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, texture);
        // The uniform and attribute locations are looked up on every call rather than cached.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, with a stride of 8 bytes; the four vertices draw as a
        // two-triangle strip covering the viewport.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, quad);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 8, quadTex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
        GLES20.glBindTexture(textureTarget, 0);
    }

    /** Draws this buffer's texture to the current surface, filling width x height. */
    public void drawToSurface() {
        // The column-major identity matrix passes texture coordinates through unchanged, so the
        // whole texture fills the current surface from 0,0 to width × height.
        draw(textureId, new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, new Rect(0, 0, width, height));
    }

    public void release() {
        // Frees the framebuffer, texture and program on the current GL context.
        GLES20Ex.glDeleteFramebuffers(this, 1, frameBuffer, 0);
        GLES20Ex.glDeleteTextures(this, 1, new int[]{textureId}, 0);
        GLES20Ex.glDeleteProgram(this, program);
    }
}
