/*
 * Wraps the GLES20 calls that create and delete framebuffers, programs and textures so that each
 * one is also reported to LeakDebug.INTANCE with the caller's owner object, giving running counts
 * of live GL objects.
 */
package com.linecorp.b612.android.filter.gpuimage.util;

import android.opengl.GLES20;

/**
 * for check memory leak support.
 */
public class GLES20Ex {
    public static void glGenFramebuffers(Object owner, int n, int[] framebuffers, int offset) {
        GLES20.glGenFramebuffers(n, framebuffers, offset);
        LeakDebug.INTANCE.increaseFrameBuffer(owner, n);
    }

    public static void glDeleteFramebuffers(Object owner, int n, int[] framebuffers, int offset) {
        GLES20.glDeleteFramebuffers(n, framebuffers, offset);
        LeakDebug.INTANCE.releaseFrameBuffer(owner, n);
    }

    public static int glCreateProgram(Object owner) {
        int n = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure, so only a real program is counted.
        if (n != 0) {
            LeakDebug.INTANCE.increaseProgram(owner);
        }
        return n;
    }

    public static void glDeleteProgram(Object owner, int program) {
        if (program == 0) {
            return;
        }
        GLES20.glDeleteProgram(program);
        LeakDebug.INTANCE.releaesProgram(owner);
    }

    public static void glGenTextures(Object owner, int n, int[] textures, int offset) {
        GLES20.glGenTextures(n, textures, offset);
        LeakDebug.INTANCE.increaseTexture(owner, n);
    }

    public static void glDeleteTextures(Object owner, int n, int[] textures, int offset) {
        // Deletion resets entries to -1, so a second delete on the same one-element array lands
        // here and logs a warning instead of counting down twice.
        if (n == 1 && textures[0] == -1) {
            LeakDebug.INTANCE.LOG.warn("== skip glDeleteTextures " + owner);
            return;
        }
        GLES20.glDeleteTextures(n, textures, offset);
        // Must run before the reset loop, because releaseTexture skips -1 entries and would count
        // nothing afterwards.
        LeakDebug.INTANCE.releaseTexture(owner, n, textures);
        for (int i = 0; i < textures.length; i++) {
            textures[i] = -1;
        }
    }
}
