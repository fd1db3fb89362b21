/*
 * The base draw path binds the input on unit 0, and onDrawArraysPre adds the second image on unit
 * 3 with its own coordinate attribute. The bitmap upload is deferred to the GL thread through
 * runOnDraw and happens at most once per texture lifetime. destroy frees the texture and resets
 * its id to -1, so a later init uploads the kept bitmap again.
 */
package com.linecorp.b612.android.filter.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;
import com.linecorp.b612.android.filter.gpuimage.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Screen blend of a second image (set with setBitmap) over the input: 1 - (1 - a)(1 - b) per
 * channel. The second image is sampled with mTexture2CoordinatesBuffer, which subclasses may
 * replace before each draw.
 */
public class GPUImageScreenBlendFilter extends GPUImageFilter {
    /**
     * Same as the pass-through vertex shader, plus a second coordinate set forwarded for the
     * blended image.
     */
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";
    /**
     * Worked example: a = 0.5 and b = 0.5 give 1 - 0.25 = 0.75. A black second image leaves the
     * input unchanged, and a white one gives white.
     */
    public static final String SCREEN_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "     mediump vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "     mediump vec4 whiteColor = vec4(1.0);\n" +
            "     gl_FragColor = whiteColor - ((whiteColor - textureColor2) * (whiteColor - textureColor));\n" +
            "}";

    public int filterSecondTextureCoordinateAttribute;
    public int filterInputTextureUniform2;
    /**
     * -1 means nothing has been uploaded; the upload task checks it, and onDestroy sets it back.
     */
    public int filterSourceTexture2 = -1;
    protected ByteBuffer mTexture2CoordinatesBuffer;
    private Bitmap mBitmap;

    public GPUImageScreenBlendFilter() {
        super(VERTEX_SHADER, SCREEN_BLEND_FRAGMENT_SHADER);
        // The default for the second image is the unrotated table. Its eight floats take 32 bytes
        // in a direct, native-order buffer, the kind glVertexAttribPointer reads.
        float[] coordinate = TextureRotationUtil.TEXTURE_NO_ROTATION;
        ByteBuffer bb = ByteBuffer.allocateDirect(coordinate.length * 4).order(ByteOrder.nativeOrder());
        // Written through a float view, so the byte buffer's own position stays at 0.
        bb.asFloatBuffer().put(coordinate);
        mTexture2CoordinatesBuffer = bb;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up only after super.onInit has linked the program.
        filterSecondTextureCoordinateAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        filterInputTextureUniform2 = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        // Queues the upload again when the filter is re-initialised, since onDestroy cleared the
        // texture id.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            setBitmap(mBitmap);
        }
    }

    /**
     * Keeps the bitmap and uploads it on the next draw, once; the uploaded texture is kept until
     * onDestroy.
     */
    public void setBitmap(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        mBitmap = bitmap;
        runOnDraw(new Runnable() {
            public void run() {
                // If a texture already exists, a later setBitmap with another bitmap uploads
                // nothing. A bitmap recycled between queueing and drawing is skipped.
                if (filterSourceTexture2 == -1 && mBitmap != null && !mBitmap.isRecycled()) {
                    // The upload uses unit 3, the same unit the draw binds, which leaves unit 0's
                    // input binding untouched.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    filterSourceTexture2 = OpenGlUtils.loadTexture(GPUImageScreenBlendFilter.this, mBitmap, -1, false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy has deleted the program. The reset to -1 lets the next init
        // upload again.
        GLES20Ex.glDeleteTextures(this, 1, new int[]{filterSourceTexture2}, 0);
        filterSourceTexture2 = -1;
    }

    @Override
    protected void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(filterSecondTextureCoordinateAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // The sampler gets the unit number 3, not the texture id.
        GLES20.glUniform1i(filterInputTextureUniform2, 3);

        // A replacing buffer must hold at least eight floats in native order; it is rewound here
        // because it is read on every draw.
        mTexture2CoordinatesBuffer.position(0);
        GLES20.glVertexAttribPointer(filterSecondTextureCoordinateAttribute, 2, GLES20.GL_FLOAT, false, 0, mTexture2CoordinatesBuffer);
    }
}
