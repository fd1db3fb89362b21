/*
 * Converts an RGBA source texture of mWidth by mHeight into planar Y, U and V bytes on the GPU,
 * rendering into an offscreen texture where each RGBA output pixel packs four bytes. Call init
 * first to build the program and vertex buffers, then createFrameBuffer with the source size to
 * allocate the width/2 by height*3/4 target, then draw with a source texture id. draw returns the
 * target texture id, or -1 while no framebuffer exists; destroy releases the program and the
 * framebuffer.
 */
package com.linecorp.b612.android.filter.gpuimage.util;

import android.opengl.GLES20;

import com.linecorp.b612.android.filter.gpuimage.OpenGlUtils;
import com.linecorp.b612.android.filter.gpuimage.Rotation;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RGB2YUV {
    public static final float CUBE[] = OpenGlUtils.CUBE8;

    private int mGLProgId;
    private int mGLAttribPosition;
    private int mGLAttribTextureCoordinate;
    private int mGLSrcTexture;
    private int mGLImageSize;

    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    private FloatBuffer mGLCubeBuffer;
    private FloatBuffer mGLTextureBuffer;
    private FloatBuffer mGLTextureFlipBuffer;

    /**
     * Source size in pixels, -1 until createFrameBuffer; used both to size the target and as the
     * shader's imageSize.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * Deletes any earlier program first (the wrapper ignores 0), so calling init again does not
     * leave the old program counted as live.
     */
    public void init() {
        GLES20Ex.glDeleteProgram(this, mGLProgId);
        mGLProgId = 0;

        final String vertexShader = "" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 v_texCoord;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    v_texCoord = inputTextureCoordinate.xy;\n" +
                "}";

        // Rows above two thirds of the target use the y weights: target pixel (x, y) reads source
        // pixels 4x to 4x+3 of row 2y, and past the source width fract wraps x while y moves down
        // a row, so one target row covers two source rows. The next sixth uses the u weights and
        // the last sixth the v weights, reading every second pixel of every second row (posMul 2).
        // For a 1280x720 source, target rows 0-359 hold 921,600 Y bytes, while rows 360-449 and
        // 450-539 hold 230,400 bytes each.
        final String fragmentShader = "" +
                "varying highp vec2 v_texCoord; \n" +
                "uniform sampler2D srcTexture; \n" +
                "uniform highp vec2 imageSize; \n" +
                "highp vec3 y = vec3( 0.25678823529411765, 0.5041294117647058, 0.09790588235294118); \n" +
                "highp vec3 u = vec3(-0.14822650980392155, -0.29098917647058825, 0.4392156862745098); \n" +
                "highp vec3 v = vec3( 0.4392156862745098, -0.3677904313725491, -0.07142525490196078); \n" +
                "\n" +
                "void main (void){ \n" +
                "    highp vec3 colorVec; \n" +
                "    highp vec2 srcVec; \n" +
                "    highp float resultAdd = 0.0; \n" +
                "    highp float posMul; \n" +
                "    if (2.0 > 3.0 * v_texCoord.y) { \n" +
                "        colorVec = y; \n" +
                "        srcVec = floor(v_texCoord.xy * (imageSize / vec2(2.0, 2.0 / 1.5))) * vec2(4.0, 2.0) + vec2(0.5, 0.5); \n" +
                "        resultAdd = 0.064453125; \n" +
                "        posMul = 1.0; \n" +
                "    } else { \n" +
                "        if (5.0 > 6.0 * v_texCoord.y) {" +
                "            colorVec = u; \n" +
                "            srcVec = v_texCoord.xy - vec2(0.0, 2.0 / 3.0); \n" +
                "        } else {" +
                "            colorVec = v; \n" +
                "            srcVec = v_texCoord.xy - vec2(0.0, 5.0 / 6.0); \n" +
                "        } \n" +
                "        srcVec = floor(srcVec * (imageSize / vec2(2.0, 8.0 / 6.0))) * vec2(8.0, 8.0) + vec2(1.0, 1.0); \n" +
                "        resultAdd = 0.501953125; \n" +
                "        posMul = 2.0; \n" +
                "    } \n" +
                "    srcVec.y += floor(srcVec.x / imageSize.x) * posMul; \n" +
                "    highp vec2 pos = srcVec; \n" +
                "    highp vec3 p0 = texture2D(srcTexture, fract(pos / imageSize)).rgb; \n" +
                "    highp vec3 p1 = texture2D(srcTexture, fract((pos + (vec2(1.0, 0.0) * posMul)) / imageSize)).rgb; \n" +
                "    highp vec3 p2 = texture2D(srcTexture, fract((pos + (vec2(2.0, 0.0) * posMul)) / imageSize)).rgb; \n" +
                "    highp vec3 p3 = texture2D(srcTexture, fract((pos + (vec2(3.0, 0.0) * posMul)) / imageSize)).rgb; \n" +
                "    gl_FragColor = vec4(" +
                "        dot(colorVec, p0) + resultAdd, \n" +
                "        dot(colorVec, p1) + resultAdd, \n" +
                "        dot(colorVec, p2) + resultAdd, \n" +
                "        dot(colorVec, p3) + resultAdd \n" +
                "    ); \n" +
                "} \n";

        mGLProgId = OpenGlUtils.loadProgram(this, vertexShader, fragmentShader);

        mGLAttribPosition = GLES20.glGetAttribLocation(mGLProgId, "position");
        mGLAttribTextureCoordinate = GLES20.glGetAttribLocation(mGLProgId, "inputTextureCoordinate");
        mGLSrcTexture = GLES20.glGetUniformLocation(mGLProgId, "srcTexture");
        mGLImageSize = GLES20.glGetUniformLocation(mGLProgId, "imageSize");

        // Direct native-order buffers let GL read the floats straight from native memory;
        // position(0) rewinds after put so reading starts at the first float.
        mGLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mGLCubeBuffer.put(CUBE)).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mGLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);

        float[] flipTexture = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true);
        mGLTextureFlipBuffer = ByteBuffer.allocateDirect(flipTexture.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) mGLTextureFlipBuffer.put(flipTexture)).position(0);
    }

    public void createFrameBuffer(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;

        // Computed from the new size; for 1280x720 these give 640 by 540, i.e. 1,382,400 bytes,
        // exactly 1.5 bytes per source pixel.
        final int w = getBitmapWidth();
        final int h = getBitmapHeight();

        // Drops the previous target first, so a resize releases the old texture and framebuffer
        // through the counting wrappers.
        if (mFrameBuffers != null) {
            destroyFramebuffers();
        }

        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[1];

        // generate a new frame buffer in OpenGL and store its id on this class
        GLES20Ex.glGenFramebuffers(this, 1, mFrameBuffers, 0);
        GLES20Ex.glGenTextures(this, 1, mFrameBufferTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                w, h, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // bind the frame buffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);

        // attach the texture to the frame buffer
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0);
        // Clears the new attachment while it is bound, then unbinds the texture and framebuffer so
        // later drawing goes to the default target.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // glUniform applies to whichever program is current here; draw sends imageSize again after
        // glUseProgram, so every draw uses the latest size.
        GLES20.glUniform2fv(mGLImageSize, 1, FloatBuffer.wrap(new float[] { this.mWidth, this.mHeight }));
    }

    public void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20Ex.glDeleteTextures(this, mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20Ex.glDeleteFramebuffers(this, mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    public int draw(int textureId) {
        // Returns -1 until createFrameBuffer has run, and again after destroyFramebuffers.
        if (mFrameBuffers == null || mFrameBufferTextures == null) {
            return -1;
        }

        // The viewport is the packed target size, not the source size, so each fragment maps to
        // one target pixel.
        GLES20.glViewport(0, 0, getBitmapWidth(), getBitmapHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mGLProgId);

        // Two floats per vertex from CUBE, paired with the unrotated texture coordinates; four
        // vertices are drawn as a triangle strip.
        GLES20.glVertexAttribPointer(mGLAttribPosition, 2, GLES20.GL_FLOAT, false, 0, mGLCubeBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribPosition);
        GLES20.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, mGLTextureBuffer);
        GLES20.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(mGLSrcTexture, 0);

        GLES20.glUniform2fv(mGLImageSize, 1, FloatBuffer.wrap(new float[] { mWidth, mHeight }));

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(mGLAttribPosition);
        GLES20.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Leaves units 0 and 1 with no texture, unit 0 active, the default framebuffer bound and
        // no program in use.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        // The converted bytes stay in the target texture; this is the same id that getTextureId
        // returns.
        return mFrameBufferTextures[0];
    }

    /**
     * Afterwards draw returns -1 until createFrameBuffer runs again, and init is needed to rebuild
     * the program.
     */
    public void destroy() {
        GLES20Ex.glDeleteProgram(this, mGLProgId);
        mGLProgId = 0;
        destroyFramebuffers();
    }

    public int getTextureId() {
        if (mFrameBufferTextures != null && 1 <= mFrameBufferTextures.length) {
            return mFrameBufferTextures[0];
        } else {
            return -1;
        }
    }

    /**
     * Each target pixel packs four Y bytes, so half the source width in pixels holds two source
     * rows per target row, e.g. 1280 gives 640.
     */
    public int getBitmapWidth() {
        return mWidth / 2;
    }

    /**
     * H/2 rows for the Y plane plus H/4 for the two chroma planes; integer division truncates, so
     * 722 gives 361 + 180 = 541.
     */
    public int getBitmapHeight() {
        return mHeight / 2 + mHeight / 4;
    }
}
