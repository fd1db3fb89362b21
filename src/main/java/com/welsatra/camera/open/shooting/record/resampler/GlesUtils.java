/*
 * Low-level GLES20 setup shared by the resampler's render classes, all of which must run on a
 * thread with a current GL context. Textures are returned bound and configured, so a caller can
 * upload pixels right away. Programs are compiled, linked and returned with their shaders already
 * flagged for deletion. Float arrays become direct buffers that GL can read vertex data from.
 */
package com.welsatra.camera.open.shooting.record.resampler;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.linecorp.b612.android.filter.gpuimage.util.GLES20Ex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES helpers of the resampler: textures, shader programs and a full-rectangle quad.
 */
public class GlesUtils {

    /** x, y of a quad covering the viewport, as a triangle strip. */
    static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** s, t of the same quad. */
    static final float[] QUAD_TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private GlesUtils() {
    }

    public static void checkGlError(String tag, int line) {
        // glGetError reports one pending error per call, and only that one is logged, as hex;
        // GL_INVALID_ENUM, for example, appears as 0x500.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(tag, "GL error 0x" + Integer.toHexString(error) + " at line " + line);
        }
    }

    public static int createTextureObject(Object owner, int textureTarget) {
        int[] textures = new int[1];
        GLES20Ex.glGenTextures(owner, 1, textures, 0);
        // The new texture stays bound when this returns, and createImageTexture relies on that to
        // upload into it.
        GLES20.glBindTexture(textureTarget, textures[0]);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping keeps linear filtering at the borders from sampling the opposite edge.
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    public static int createImageTexture(Object owner, Bitmap bitmap) {
        int texture = createTextureObject(owner, GLES20.GL_TEXTURE_2D);
        // Uploads the bitmap as level 0 of the texture left bound by createTextureObject.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture;
    }

    static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in the native byte order GL expects; the position goes back to 0
        // so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    static int createProgram(Object owner, String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20Ex.glCreateProgram(owner);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // After linking, the shaders are only flagged for deletion; GL frees them once the program
        // is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
