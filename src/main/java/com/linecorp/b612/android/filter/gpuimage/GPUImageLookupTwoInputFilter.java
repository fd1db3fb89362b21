/*
 * Filter that samples a second texture, built from a bitmap, alongside its main input. The bitmap
 * is stored on the filter and uploaded later on the GL thread through runOnDraw. Around each draw
 * the texture is bound to unit GL_TEXTURE3, and the active unit is set back to GL_TEXTURE0
 * afterwards. The texture id -1 means nothing is uploaded yet, and onDestroy restores that value
 * so a later init uploads the bitmap again.
 */
package com.linecorp.b612.android.filter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;

public class GPUImageLookupTwoInputFilter extends GPUImageFilter {
    /**
     * Under GL rules this location is -1 when the fragment shader has no inputImageTexture2
     * uniform.
     */
    public int filterInputTextureUniform2;
    private int filterSourceTexture2 = -1;
    private Bitmap mBitmap;

    public GPUImageLookupTwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    /**
     * Pairs the given fragment shader with a pass-through vertex shader that copies position and
     * texture coordinates unchanged.
     */
    public GPUImageLookupTwoInputFilter(String fragmentShader, Bitmap bitmap) {
        this("attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                fragmentShader);
        mBitmap = bitmap;
    }

    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, because getProgram only has a linked program after that
        // call.
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        if (mBitmap != null) {
            setBitmap(mBitmap);
        }
    }

    public void setBitmap(final Bitmap bitmap) {
        mBitmap = bitmap;
        runOnDraw(new Runnable() {
            public void run() {
                // Only the first upload happens here; while a texture exists, later setBitmap
                // calls change mBitmap but not the texture. The runnable reads mBitmap when it
                // runs, so it uses the latest bitmap set before the draw.
                if (filterSourceTexture2 == -1) {
                    GLES20.glActiveTexture(33987);
                    // recycle is false so the bitmap stays valid for another upload after
                    // onDestroy.
                    filterSourceTexture2 = OpenGlUtils.loadTexture(this, mBitmap, -1, false);
                }
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        GLES20Ex.glDeleteTextures(this, 1, new int[]{filterSourceTexture2}, 0);
        filterSourceTexture2 = -1;
    }

    protected void onDrawArraysPre() {
        GLES20.glActiveTexture(33987);
        GLES20.glBindTexture(3553, filterSourceTexture2);
        // The value 3 matches GL_TEXTURE3 (33987), the unit the second texture was bound to above.
        GLES20.glUniform1i(filterInputTextureUniform2, 3);
    }

    protected void onDrawArraysAfter() {
        GLES20.glActiveTexture(33987);
        GLES20.glBindTexture(3553, 0);
        // Restores unit 0 so that later binds by the base filter land on the default unit.
        GLES20.glActiveTexture(33984);
    }
}
