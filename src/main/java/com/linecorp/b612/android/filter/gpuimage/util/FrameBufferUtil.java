package com.linecorp.b612.android.filter.gpuimage.util;

import android.opengl.GLES20;

/**
 * Owns one framebuffer with a single RGBA texture as its color attachment 0. All GL calls must run
 * on the thread that holds the GL context.
 */
public class FrameBufferUtil {
    /**
     * Shared instance with no buffers until createFrameBuffer is called on it. Until then bind and
     * unbind do nothing and getTextureId returns -1.
     */
    public static FrameBufferUtil NULL = new FrameBufferUtil();

    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    private int width = -1;
    private int height = -1;
    /**
     * Calling this again replaces the previous framebuffer and texture. isSetLNear selects nearest
     * filtering instead of linear.
     */
    public void createFrameBuffer(int width, int height, int textureIndex, boolean isSetLNear) {
        if (mFrameBuffers != null) {
            destroyFramebuffer();
        }

        this.width = width;
        this.height = height;

        mFrameBuffers = new int[1];
        // -1 is the id that GLES20Ex.glDeleteTextures treats as already deleted and skips.
        mFrameBufferTextures = new int[] {-1};

        // generate a new frame buffer in OpenGL and store its id on this class
        GLES20Ex.glGenFramebuffers(this, 1, mFrameBuffers, 0);

        // generate a new texture in OpenGL and bind it as the current 2D texture
        GLES20Ex.glGenTextures(this, 1, mFrameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);

        // allocate the texture storage for the given size.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        float mipfilterSet = GLES20.GL_LINEAR;
        float magfilterSet = GLES20.GL_LINEAR;

        if (isSetLNear) {
            mipfilterSet = GLES20.GL_NEAREST;
            magfilterSet = GLES20.GL_NEAREST;
        }

        // set min and mag filters (linear or nearest) with clamp to edge, there is only one
        // x and y so no point in repeating.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, mipfilterSet);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, magfilterSet);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // bind the frame buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);

        // attach the texture to the frame buffer
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
        // Clearing through the new framebuffer makes the texture start with the current clear
        // color rather than undefined contents.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Leaves texture and framebuffer bindings at 0, so callers draw to the default target
        // until they bind this one.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void bindFrameBuffer() {
        if (mFrameBuffers == null) {
            return;
        }
        // Re-attaches the texture on every bind. Does nothing before createFrameBuffer or after
        // destroyFramebuffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
    }

    public void unbindFrameBuffer() {
        if (mFrameBuffers == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void destroyFramebuffer() {
        // The texture is deleted before the framebuffer. Both arrays become null, so a second call
        // does nothing and getTextureId returns -1.
        if (mFrameBufferTextures != null) {
            // Use OpenGL's glDeleteTextures method to delete the texture
            // associated with this frame buffer
            GLES20Ex.glDeleteTextures(this, mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            // Use OpenGL's glDeleteFramebuffers method to delete this frame
            // buffer.
            GLES20Ex.glDeleteFramebuffers(this, mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    public int getTextureId() {
        if (mFrameBuffers != null && mFrameBufferTextures != null && mFrameBufferTextures.length != 0) {
            return mFrameBufferTextures[0];
        } else {
            return -1;
        }
    }

    /**
     * Last size passed to createFrameBuffer, kept even after destroyFramebuffer; -1 before the
     * first call.
     */
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
