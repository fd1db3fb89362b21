/*
 * Declares Java bindings to native video encoding, decoding, muxing and frame functions that live
 * in three shared libraries. Encoders, decoders, muxers, frames, packets and scaling contexts
 * cross into Java only as opaque long values. The class keeps no state of its own, so callers must
 * hold these values and pass them back to the matching native calls.
 */
package com.linecorp.b612.android.ffmpeg;

import android.graphics.Bitmap;

public class FFmpegHandler {

    static {
        // Loading runs once, when the class is initialized. If any library is missing, loading
        // throws UnsatisfiedLinkError and none of the native methods can be used.
        System.loadLibrary("stlport_shared");
        System.loadLibrary("ffmpegencoder");
        System.loadLibrary("ffmpeghandler");
    }

    public native long initEncoder ( int width, int height, int fps, int bitrate );

    public native long initDecoder ( String inputPath );

    public native long allocMuxer ( String path, long fmt, int encoderCount );

    public native void closeCodec ( long codec );

    public native void  closeAndFreeMuxer ( long pMuxer );

    public native long allocRGBAToYUV420PSwsContext ( int format, int height );

    public native void freeSwsContext ( long pSwsContext );

    public native long allocPkt ();

    public native void freePkt ( long pPkt );

    public native long allocFrame ( int format, int width, int height, int isVideo );

    public native long allocFrameWithBuffer ( int format, int width, int height, int isVideo, long pCodec );

    public native void freeFrame ( long pFrame );

    public native void freeFrameWithoutBuffer( long pFrame );

    public native long getFramePts( long pFrame );

    public native void updateFramePts( long pFrame, int pts );

    public native long closeDecoder( long pCodec );

    public native long readFromDecoder( long pDecoder );

    public native long writeCodec ( long pMuxer, long pFrame, long pPkt );

    public native void ffmpegMain ( String [] argv );

    public native void drawBitmap ( long pFrame, int romOffsetX, int romOffsetY, Bitmap bitmap );

    public native void copyFrame ( long dstFrame, long srcFrame, int isVideo, int isStillImage );

    public native void writeFrameIntoMuxer( long pMuxer, long pFrame );

}
