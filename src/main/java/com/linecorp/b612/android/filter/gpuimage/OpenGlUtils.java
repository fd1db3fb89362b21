/*
 * Static helpers for GL ES 2.0 textures and shader programs, plus full-screen quad coordinates and
 * a stream reader. Texture and program creation pass a key or tag through to GLES20Ex. Texture ids
 * use -1 to mean "no texture": loadTexture allocates a new texture for -1 and otherwise overwrites
 * the existing one, and releaseTexture ignores -1. loadProgram builds on loadShader and returns 0
 * if any stage fails.
 */
package com.linecorp.b612.android.filter.gpuimage;

import static android.opengl.GLES20.GL_TEXTURE_2D;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.utils.util.BitmapEx;
import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;
import com.elbenix.kale.android.config.KaleConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import jp.naver.android.commons.lang.LogObject;

public class OpenGlUtils {
    /**
     * Four (x, y) corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float CUBE8[] = new float[8];
    /**
     * The same four corners as (x, y, z, w), with z = 0 and w = 1.
     */
    public static final float CUBE16[] = new float[16];
    static final LogObject LOG = new LogObject("OpenGLUtils");

    /**
     * Writes into indexes 0 to 15, so an array shorter than 16 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void put(float[] array, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8, float v9, float v10, float v11, float v12, float v13, float v14, float v15, float v16) {
        array[0] = v1;
        array[1] = v2;
        array[2] = v3;
        array[3] = v4;
        array[4] = v5;
        array[5] = v6;
        array[6] = v7;
        array[7] = v8;
        array[8] = v9;
        array[9] = v10;
        array[10] = v11;
        array[11] = v12;
        array[12] = v13;
        array[13] = v14;
        array[14] = v15;
        array[15] = v16;
    }

    public static void put(float[] array, float v1, float v2, float v3, float v4, float v5, float v6, float v7, float v8) {
        array[0] = v1;
        array[1] = v2;
        array[2] = v3;
        array[3] = v4;
        array[4] = v5;
        array[5] = v6;
        array[6] = v7;
        array[7] = v8;
    }

    static {
        put(CUBE8, -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F);
        put(CUBE16, -1.0F, -1.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 1.0F, -1.0F, 1.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F);
    }

    /**
     * Unlike loadTexture, this always deletes preTexture (skipped when it is -1) and creates a
     * fresh texture, so the new bitmap may have a different size.
     */
    public static int loadTextureWithClear(Object key, Bitmap bitmap, int preTexture) {
        HandyProfiler profiler = new HandyProfiler(LOG);
        int[] textures = new int[1];

        releaseTexture(key, preTexture);

        GLES20Ex.glGenTextures(key, 1, textures, 0);
        GLES20.glBindTexture('\u0de1', textures[0]);
        GLES20.glTexParameterf(3553, 10240, 9729.0F);
        GLES20.glTexParameterf(3553, 10241, 9729.0F);
        GLES20.glTexParameterf(3553, '\u2802', 33071.0F);
        GLES20.glTexParameterf(3553, '\u2803', 33071.0F);

        GLUtils.texImage2D('\u0de1', 0, bitmap, 0);

        // The profiler is always created, but its timing is logged only when logging is enabled.
        if (KaleConfig.logging()) {
            profiler.tockWithDebug("(+)loadTextureWithClear " + BitmapEx.toString(bitmap));
        }
        return textures[0];
    }


    /**
     * With usedTexId == -1, this allocates storage sized to the bitmap. Otherwise it only replaces
     * pixels in the existing texture, so the bitmap must fit inside that texture's size or GL
     * reports an error.
     */
    public static int loadTexture(Object key, final Bitmap bitmap, int usedTexId, boolean recyle) {
        int[] texture = new int[1];
        if (usedTexId == -1) {
            GLES20Ex.glGenTextures(key, 1, texture, 0);
            GLES20.glBindTexture('\u0de1', texture[0]);
            GLES20.glTexParameterf(3553, 10240, 9729.0F);
            GLES20.glTexParameterf(3553, 10241, 9729.0F);
            GLES20.glTexParameterf(3553, '\u2802', 33071.0F);
            GLES20.glTexParameterf(3553, '\u2803', 33071.0F);
            GLUtils.texImage2D('\u0de1', 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(3553, usedTexId);
            GLUtils.texSubImage2D('\u0de1', 0, 0, 0, bitmap);
            texture[0] = usedTexId;
        }

        // Recycling is only valid after the upload, because texImage2D and texSubImage2D have
        // already copied the pixels into GL. After this the caller must not use the bitmap again.
        if (recyle) bitmap.recycle();
        return texture[0];
    }

    /**
     * Same reuse rule as the Bitmap overload. format serves as both the internal format and the
     * pixel format, with one unsigned byte per component.
     */
    public static int loadTexture(Object tag, final ByteBuffer byteBuffer, int width, int height, int format, int usedTexId) {
        int[] texture = new int[1];
        if (usedTexId == -1) {
            GLES20Ex.glGenTextures(tag, 1, texture, 0);
            GLES20.glBindTexture(GL_TEXTURE_2D, texture[0]);
            GLES20.glTexParameterf(GL_TEXTURE_2D, 10240, 9729.0F);
            GLES20.glTexParameterf(GL_TEXTURE_2D, 10241, 9729.0F);
            GLES20.glTexParameterf(GL_TEXTURE_2D, '\u2802', 33071.0F);
            GLES20.glTexParameterf(GL_TEXTURE_2D, '\u2803', 33071.0F);
            GLES20.glTexImage2D(GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        } else {
            GLES20.glBindTexture(GL_TEXTURE_2D, usedTexId);
            GLES20.glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, width, height, format, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
            texture[0] = usedTexId;
        }
        return texture[0];
    }

    /**
     * 35713 is GL_COMPILE_STATUS. On a failed compile the method returns 0, which callers treat as
     * failure.
     */
    public static int loadShader(String vertex, int type) {
        int[] uniformLocArray = new int[1];
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, vertex);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, 35713, uniformLocArray, 0);
        if (0 == uniformLocArray[0]) {
            String msg = "Compilation\n" + GLES20.glGetShaderInfoLog(shader);
            return 0;
        } else {
            return shader;
        }
    }

    public static int loadProgram(Object tag, String strVSource, String strFSource) {
        // 35633 is GL_VERTEX_SHADER and 35632 is GL_FRAGMENT_SHADER; the fragment shader is
        // compiled only if the vertex shader succeeded.
        int uiVShader = loadShader(strVSource, 35633);
        if (0 == uiVShader) {
            return 0;
        } else {
            int uiFShader = loadShader(strFSource, 35632);
            if (0 == uiFShader) {
                return 0;
            } else {
                int uiProgram = GLES20Ex.glCreateProgram(tag);
                GLES20.glAttachShader(uiProgram, uiVShader);
                GLES20.glAttachShader(uiProgram, uiFShader);
                GLES20.glLinkProgram(uiProgram);
                int[] iLinked = new int[1];
                // 35714 is GL_LINK_STATUS; any value of 0 or less counts as a failed link.
                GLES20.glGetProgramiv(uiProgram, 35714, iLinked, 0);
                if (0 >= iLinked[0]) {
                    GLES20Ex.glDeleteProgram(tag, uiProgram);
                    return 0;
                } else {
                    // Under GL rules, the shaders are flagged for deletion here but freed only
                    // once they are detached from the linked program.
                    GLES20.glDeleteShader(uiVShader);
                    GLES20.glDeleteShader(uiFShader);
                    return uiProgram;
                }
            }
        }
    }

    /**
     * Reads the whole stream in 1024-byte chunks and returns its bytes in reverse order. The
     * stream is not closed here.
     */
    public static byte[] getColorByteArray(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            byte[] byteBuffer = new byte[1024];
            // The start value 0x80000000 (Integer.MIN_VALUE) only ensures it is not -1, so the
            // loop body runs at least once.
            for (int byteReadSize = 0x80000000; byteReadSize != -1; ) {
                byteReadSize = inputStream.read(byteBuffer);
                if (byteReadSize != -1) {
                    byteArrayOutputStream.write(byteBuffer, 0, byteReadSize);
                }
            }
        } catch (IOException e) {
            String msg = "OpenGlUtils.getColorByteArray IOException : " + e.getStackTrace();
        }

        // reverse the byte order of the whole stream content
        byte[] buffer = byteArrayOutputStream.toByteArray();
        // Example: {1, 2, 3} swaps index 0 with 2, then i == temp stops the loop, giving {3, 2,
        // 1}; an empty stream leaves temp at -1 and skips the loop.
        for (int i = 0, temp = buffer.length - 1; i < temp; i++, temp--) {
            byte a = buffer[i];
            buffer[i] = buffer[temp];
            buffer[temp] = a;
        }

        return buffer;
    }

    public static void releaseTexture(Object tag, int videoTextureId) {
        if (videoTextureId == -1) {
            return;
        }
        GLES20Ex.glDeleteTextures(tag, 1, new int[]{videoTextureId}, 0);
    }
}
