/*
 * Same offscreen target as its parent, but input is sampled with samplerExternalOES from a
 * GL_TEXTURE_EXTERNAL_OES texture. The 4x4 matrix passed to draw() is where that texture's
 * transform goes.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.opengl.GLES11Ext;

/**
 * Like RenderCopy, but draws decoder output: external (OES) textures with their SurfaceTexture
 * transform.
 */
public class RenderToFrameBuffer extends RenderCopy {
    private static final String FRAGMENT_EXT =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";

    public RenderToFrameBuffer(int width, int height) {
        super(width, height, FRAGMENT_EXT, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }
}
