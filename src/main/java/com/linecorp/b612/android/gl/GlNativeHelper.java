/*
 * Declares a native glReadPixels that writes to a raw memory address; the two native libraries are
 * loaded when the class initializes.
 */
package com.linecorp.b612.android.gl;

public class GlNativeHelper {
    native public void glReadPixels(int x, int y, int width, int height, int format, int type, long dataPtr);

    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("b612_glnativehelper");
    }
}
