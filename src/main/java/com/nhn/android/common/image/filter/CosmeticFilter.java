/*
 * Java side of a native beauty-filter library: it loads the library once when the class
 * initializes, declares the native entry points and defines the parcelable data those entry points
 * exchange. An Operation holds per-effect strength levels plus optional touch parameters, and a
 * FaceRegion holds rectangles for detected facial parts; both can travel through a Parcel. The
 * native methods take bitmaps or raw pixel buffers, and cosmeticFilter also takes one int argument
 * per effect. A deprecated nested enum locates or copies face-detection data files in internal or
 * external storage.
 */
package com.nhn.android.common.image.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.image.HandyProfiler;
import com.welsatra.common.android.image.ImageLogger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.naver.android.commons.lang.LogObject;

public class CosmeticFilter {

    private static final LogObject LOG = new LogObject("beauty");

    public static final int COFILTER_ERR_OK = 0;
    public static final int COFILTER_ERR_INVALID_PARAM = 1;
    public static final int COFILTER_ERR_NOT_SUPPORT = 2;
    public static final int COFILTER_ERR_EYEHARR_LOAD = 3;
    public static final int COFILTER_ERR_EYEGLASSHARR_LOAD = 4;
    public static final int COFILTER_ERR_FACEHARR_LOAD = 5;
    public static final int COFILTER_ERR_MOUTHHARR_LOAD = 6;
    public static final int COFILTER_ERR_NOSEHARR_LOAD = 7;
    public static final int COFILTER_ERR_SRCIMAGE_EMPTY = 8;
    public static final int COFILTER_ERR_STORAGE_LOAD = 9;
    public static final int COFILTER_ERR_DSTIMAGE_EMPTY = 10;
    public static final int COFILTER_ERR_FACEDETECT_FAILED = 11;
    public static final int COFILTER_ERR_GETSEQELEM_FAILED = 12;
    public static final int COFILTER_ERR_MOUTHDETECT_FAILED = 13;
    public static final int COFILTER_ERR_LEFTEYEETECT_FAILED = 14;
    public static final int COFILTER_ERR_RIGHTEYEDETECT_FAILED = 15;
    public static final int COFILTER_ERR_NOSE_FAILED = 16;

    //miscellaneous definitions
    public static final int COIMAGE_TYPE_RGB = 0;
    public static final int COIMAGE_TYPE_ARGB = 1;
    public static final int COIMAGE_TYPE_ABGR = 2;
    public static final int COIMAGE_TYPE_RGBA = 3;
    public static final int COIMAGE_TYPE_BGRA = 4;

    public static final int COFILTER_JOB_EFFECT = 0;
    public static final int COFILTER_JOB_DONE = 1;
    public static final int COFILTER_JOB_SAVE = 2;

    /**
     * Keeps one left and one right level per AutoOperationType, indexed by ordinal, so both arrays
     * need values().length entries.
     */
    public static class Operation implements Parcelable {

        /**
         * set stores its lLevel argument in this array and getLLevels reads it back from here;
         * lLevels mirrors that for the right level.
         */
        private final int[] rLevels;
        private final int[] lLevels;

        /**
         * Optional touch edits, where null means none. touchParamsType records the
         * TouchOperationType index of the last two-argument touchSlim call.
         */
        private TouchParams[] touchSlim;
        private int touchParamsType;

        public Operation() {
            rLevels = new int[AutoOperationType.values().length];
            lLevels = new int[AutoOperationType.values().length];
        }

        /**
         * Deep copy: both level arrays and every TouchParams are duplicated, so editing the copy
         * leaves from unchanged. A null from gives all-zero levels. touchParamsType is copied only
         * when from has touch parameters; otherwise it stays 0.
         */
        public Operation(Operation from) {
            int[] rLevels, lLevels;
            if (from != null) {
                rLevels = new int[from.rLevels.length];
                System.arraycopy(from.rLevels, 0, rLevels, 0, rLevels.length);
                lLevels = new int[from.lLevels.length];
                System.arraycopy(from.lLevels, 0, lLevels, 0, lLevels.length);
            } else {
                rLevels = new int[AutoOperationType.values().length];
                lLevels = new int[AutoOperationType.values().length];
            }
            this.rLevels = rLevels;
            this.lLevels = lLevels;
            if (from != null && from.touchSlim != null) {
                this.touchSlim = new TouchParams[from.touchSlim.length];
                for (int i = 0; i < touchSlim.length; i++) {
                    touchSlim[i] = new TouchParams(from.touchSlim[i]);
                }
                touchParamsType = from.touchParamsType;
            }
        }

        /**
         * Returns this for chaining. Values round-trip: after set(t, 3, 7), getLLevels(t) returns
         * 3 and getRLevels(t) returns 7.
         */
        public Operation set(AutoOperationType type, int lLevel, int rLevel) {
            lLevels[type.ordinal()] = rLevel;
            rLevels[type.ordinal()] = lLevel;
            return this;
        }

        public int getRLevels(AutoOperationType type) {
            return lLevels[type.ordinal()];
        }

        public int getLLevels(AutoOperationType type) {
            return rLevels[type.ordinal()];
        }

        /**
         * Stores the caller's array itself, not a copy, and keeps the previous touchParamsType.
         */
        public Operation touchSlim(TouchParams[] tp) {
            touchSlim = tp;
            return this;
        }

        public Operation touchSlim(TouchParams[] tp, TouchOperationType type) {
            touchSlim = tp;
            touchParamsType = type.index;
            return this;
        }

        public TouchParams[] getTouchParams() {
            return touchSlim;
        }

        /**
         * Only positive values count. Levels of zero or below, and a null or zero-length touch
         * array, all leave the operation empty.
         */
        public boolean isEmpty() {
            for (int i : lLevels) {
                if (i > 0)
                    return false;
            }
            for (int i : rLevels) {
                if (i > 0)
                    return false;
            }
            if (touchSlim != null && touchSlim.length > 0)
                return false;

            return true;
        }

        @Override
        public String toString() {
            // Lists only the types with a positive level, then touch data as its type index
            // followed by the array length, for example touch(1)3.
            StringBuilder sb = new StringBuilder();
            sb.append("Operation[");
            for (AutoOperationType type : AutoOperationType.values()) {
                int lLevel = lLevels[type.ordinal()];
                int rLevel = rLevels[type.ordinal()];
                if (lLevel > 0 || rLevel > 0) {
                    sb.append(type.name());
                    sb.append(" l").append(lLevel);
                    sb.append(" r").append(rLevel);
                    sb.append(" ");
                }
            }
            if (touchSlim != null) {
                sb.append("touch(").append(touchParamsType).append(")").append(touchSlim.length);
            }
            sb.append("]");
            return sb.toString();
        }

        /**
         * Required by the Parcelable contract; it delegates to the private Parcel constructor.
         */
        public static final Creator<Operation> CREATOR = new Creator<Operation>() {
            @Override
            public Operation createFromParcel(Parcel source) {
                return new Operation(source);
            }

            @Override
            public Operation[] newArray(int size) {
                return new Operation[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the private Parcel constructor, which reads the same four
            // values back in the same sequence.
            dest.writeIntArray(rLevels);
            dest.writeIntArray(lLevels);
            dest.writeTypedArray(touchSlim, flags);
            dest.writeInt(touchParamsType);
        }

        /**
         * Arrays come back at whatever length was written; they are not resized to the current
         * number of AutoOperationType values.
         */
        private Operation(Parcel parcel) {
            rLevels = parcel.createIntArray();
            lLevels = parcel.createIntArray();
            touchSlim = parcel.createTypedArray(TouchParams.CREATOR);
            touchParamsType = parcel.readInt();
        }
    }

    /**
     * Each constant's ordinal indexes Operation's level arrays, so reordering or inserting
     * constants changes what stored or parcelled levels mean. max is 100 for every constant.
     */
    public static enum AutoOperationType {
        SKIN_WHITENING(100),
        SKIN_SMOOTHING(100),
        EYES_BIG(100),
        FACE_SMALL(100),
        MOUTH_SMILE(100),
        HEAD_SMALL(100),
        BONE_SMALL(100),
        CHIN_SMALL(100),
        ;

        public final int max;

        AutoOperationType(int max) {
            this.max = max;
        }
    }

    /**
     * TOUCH_MAGNIFY and TOUCH_MAGNIFY_EYE share index 3, so the touchParamsType stored in an
     * Operation cannot tell them apart.
     */
    public static enum TouchOperationType {
        TOUCH_DEFAULT(0),
        TOUCH_SLIMMING(1),
        TOUCH_WHITENING(2),
        TOUCH_MAGNIFY(3),
        TOUCH_MAGNIFY_EYE(3),
        TOUCH_MINIFY(4),
        TOUCH_BLEMISH(5),
        ;
        public final int index;

        TouchOperationType(int i) {
            index = i;
        }
    }

    public static class FaceRegion implements Parcelable {
        public Rect face;
        public Rect leftEye;
        public Rect rightEye;
        public Rect nose;
        public Rect mouth;
        public Rect chin;

        /**
         * Each part starts as an empty Rect, so the setters can update it in place.
         */
        public FaceRegion() {
            face = new Rect();
            leftEye = new Rect();
            rightEye = new Rect();
            nose = new Rect();
            mouth = new Rect();
            chin = new Rect();
        }

        public void setFaceRegion(int l, int t, int r, int b) {
            face.set(l, t, r, b);
        }

        public void setLeftEyeRegion(int l, int t, int r, int b) {
            leftEye.set(l, t, r, b);
        }

        public void setRightEyeRegion(int l, int t, int r, int b) {
            rightEye.set(l, t, r, b);
        }

        public void setMouthRegion(int l, int t, int r, int b) {
            mouth.set(l, t, r, b);
        }

        public void setNoseRegion(int l, int t, int r, int b) {
            nose.set(l, t, r, b);
        }

        public void setChinRegion(int l, int t, int r, int b) {
            chin.set(l, t, r, b);
        }

        /**
         * Measures from the left edge of the left eye to the right edge of the right eye, so it
         * includes both eye widths, not just the gap between the eyes.
         */
        public float eyesDistance() {
            return rightEye.right - leftEye.left;
        }

        /**
         * Ratio of basis to the eye span, boosted by 1.2 and capped at 1.1. Basis 100 over a span
         * of 200 gives 0.6, while a span of 100 gives 1.2, which is clamped to 1.1. A zero span
         * with a positive basis divides to infinity in float and so also yields the cap.
         */
        public float getFaceScale(int basis) {
            return Math.min(1.1f, basis / (float) (rightEye.right - leftEye.left) * 1.2f);
        }

        /**
         * Same ratio without the boost, capped at 1.5: basis 100 over a span of 50 is 2.0,
         * returned as 1.5.
         */
        public float getEyesScale(int basis) {
            return Math.min(1.5f, basis / (float) (rightEye.right - leftEye.left));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("FaceRegion");
            sb.append(" face=").append(face);
            sb.append(", lEye=").append(leftEye);
            sb.append(", rEye=").append(rightEye);
            sb.append(", mouth=").append(mouth);
            sb.append(", chin=").append(chin);
            sb.append(", nose=").append(nose);
            return sb.toString();
        }

        public static final Creator<FaceRegion> CREATOR = new Creator<FaceRegion>() {
            @Override
            public FaceRegion createFromParcel(Parcel source) {
                return new FaceRegion(source);
            }

            @Override
            public FaceRegion[] newArray(int size) {
                return new FaceRegion[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the private constructor, which reads the six rectangles
            // back as face, left eye, right eye, nose, mouth, chin.
            dest.writeParcelable(face, flags);
            dest.writeParcelable(leftEye, flags);
            dest.writeParcelable(rightEye, flags);
            dest.writeParcelable(nose, flags);
            dest.writeParcelable(mouth, flags);
            dest.writeParcelable(chin, flags);
        }

        private FaceRegion(Parcel parcel) {
            // Passes Rect's class loader so the parcel can find Rect's CREATOR for each field.
            face = parcel.readParcelable(Rect.class.getClassLoader());
            leftEye = parcel.readParcelable(Rect.class.getClassLoader());
            rightEye = parcel.readParcelable(Rect.class.getClassLoader());
            nose = parcel.readParcelable(Rect.class.getClassLoader());
            mouth = parcel.readParcelable(Rect.class.getClassLoader());
            chin = parcel.readParcelable(Rect.class.getClassLoader());
        }
    }

    /**
     * Declared native, so calling it before init has loaded the library throws
     * UnsatisfiedLinkError.
     */
    public native int process(Operation jobType, Bitmap srcImage, boolean isFacingFront);

    public native int setImage(Bitmap bitmap);

    public native int nativeSetFaceRegion(FaceRegion faceRegion);

    public native int nativeGetFaceRegion(FaceRegion faceRegion);

    public native int nativeGetUndoBufferSize();

    public native void nativeSetUndoBufferSize(int count);

    public native int getFilterStatus();

    /**
     * Arguments are positional, with each effect strength in its own int slot. Swapping two
     * neighbouring ints still compiles but changes which effect gets which strength.
     */
    public native int cosmeticFilter(int jobType, Bitmap srcBitmap, Bitmap dstBitmap,
    		int srcWidth, int srcHeight,
    		int dstWidth, int dstHeight,
    		TouchParams[] arrTouch
    		, int eyeLarge, int chinSlim, int smallFace, int blemish, int partialWhite
    		, int photogenic, int fullBlemish, int smile, int fullWhite, int eyeBrightness
    		, int babySkin, int magnify, int minify, int smallHead, int smallBone, int smallChin, int makeup
    		, boolean isSlimMode, boolean isFlip);
    
    public native int cosmeticFilterCapture(int jobType, int[] srcBuf, int[] dstBuf, int srcWidth, int srcHeight, int startX, int startY, int dstWidth, int dstHeight,
    		int rotate, int flip, int faceminsize, TouchParams[] arrTouch);

    /* face recognize */
    public native int faceRecognize();

    public native void releaseTouchCache();

    public native void releaseFaceRegionPre();

    /* out-focus */
    public native void initVignettingOutFocusCosmetic(int srcWidth, int srcHeight);

    public native void releaseVignettingOutFocusCosmetic();

    public native void initWarpInfo();

    public native void nativeSetDensity(int type);

    static native boolean setAppName(byte[] name);

    /**
     * Names the face-detection data files. prepareAllData returns the first directory that holds
     * all of them, copying them there if needed, or null when every copy attempt fails.
     */
    @Deprecated
    private enum FaceRecognizeData {
        LEFT_EYE("linecamera_lefteye_v1"),
        RIGHT_EYE("linecamera_righteye_v1"),
        FACE("linecamera_face_v1"),
        MOUTH("linecamera_mouth_v1"),
        ;

        private final int resId;
        private final String fileName;

        private FaceRecognizeData(String fileName) {
            this.resId = 0;
            this.fileName = fileName;
        }

        /**
         * Skips the copy when the file already exists. The stream is copied in 1 KB chunks; on an
         * IOException the method logs and returns false. The finally block closes both streams
         * again, which closeStreamSilently tolerates.
         */
        private boolean copyDataToDisk(Context context, File dir) {
            File dest = new File(dir, fileName);
            LOG.debug("copyDataToDisk0 " + dest);
            if (dest.exists()) {
                LOG.debug("copyDataToDisk1 already exists.");
                return true;
            }

            int readed;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getResources().openRawResource(resId);
                out = new FileOutputStream(dest);
                byte[] buf = new byte[1024];
                while ((readed = in.read(buf)) > 0) {
                    out.write(buf, 0, readed);
                }
                out.flush();
                out.close();
                in.close();
            } catch (IOException e) {
                LOG.warn("copyDataToDisk3 failed.");
                return false;
            } finally {
                closeStreamSilently(in);
                closeStreamSilently(out);
            }
            LOG.debug("copyDataToDisk2 succeed.");
            return true;
        }

        /**
         * Stops at the first file that fails, leaving any files copied before it in place.
         */
        static boolean copyAllDataToDir(Context context, File dir) {
            for (FaceRecognizeData data : values()) {
                if (!data.copyDataToDisk(context, dir))
                    return false;
            }
            return true;
        }

        static boolean checkAllDataExistInDir(File dir) {
            // A null dir, which getExternalFilesDir can return, counts as missing data.
            if (dir == null)
                return false;
            for (FaceRecognizeData data : values()) {
                File file = new File(dir, data.fileName);
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Search order: files already in internal storage, then files already in mounted external
         * storage, then a copy to external storage, and finally a copy to internal storage.
         */
        static File prepareAllData(Context context) {
            File internal = context.getFilesDir();
            if (checkAllDataExistInDir(internal)) {
                LOG.debug("prepareAllData1 " + internal);
                return internal;
            }
            String state = Environment.getExternalStorageState();
            // External storage is tried only when it is mounted; otherwise the search falls
            // through to copying into internal storage.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                File external = context.getExternalFilesDir(null);
                if (checkAllDataExistInDir(external)) {
                    LOG.debug("prepareAllData2 " + external);
                    return external;
                } else if (copyAllDataToDir(context, external)) {
                    LOG.debug("prepareAllData3 " + external);
                    return external;
                }
            }
            if (copyAllDataToDir(context, internal)) {
                LOG.debug("prepareAllData4 " + internal);
                return internal;
            }
            return null;
        }
    }

    /**
     * Returns the pixels row by row with the stride equal to the width, so pixel (x, y) sits at y
     * * width + x; a 200x100 bitmap yields 20000 entries.
     */
    private static int[] getData(Bitmap src) {
        int[] data = new int[src.getWidth() * src.getHeight()];
        src.getPixels(data, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return data;
    }

    /**
     * Synchronized and guarded by inited, so the library is loaded at most once. A failed load
     * leaves inited false and passes the error to FilterLibHelper, so a later call tries again.
     */
    static synchronized void init() {
        if (inited)
            return;

        HandyProfiler p = new HandyProfiler(ImageLogger.LOG);
        try {
            System.loadLibrary("CosmeticFilter");
            inited = true;
        } catch (Throwable ex) {
            FilterLibHelper.processError(ex);
        } finally {
            p.tockWithInfo("load CosmeticFilter.so");
        }
    }

    /**
     * Close failures are logged, not thrown, so the finally block in copyDataToDisk cannot replace
     * its return value.
     */
    private static void closeStreamSilently(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LOG.warn(e);
            }
        }
    }

    // ComosticFilter method parameters
    //   eyeLarge, chinSlim, smallFace, blemish, partialWhite,
    //   photogenic,fullBlemish, smile, fullWhite, eyeBrightness
    //   babySkin, magnify, minify, smallHead, smallBone, smallChin

    // Auto beauty list
    public static int filterId = 0;
    /**
     * Initialized in textual order from the public counter filterId, so EYELARGE is 0 and MAKEUP
     * is 16, leaving filterId at 17. These are not compile-time constants, and inserting a line
     * renumbers every constant after it.
     */
    public static final int COFILTER_EYELARGE	   = filterId++;
    public static final int COFILTER_CHINSLIM	   = filterId++;
    public static final int COFILTER_SMALLFACE	   = filterId++;
    public static final int COFILTER_BLEMISH       = filterId++;
    public static final int COFILTER_PARTIALWHITE  = filterId++;
    public static final int COFILTER_PHOTOGENIC    = filterId++;
    public static final int COFILTER_FULLBLEMISH   = filterId++;
    public static final int COFILTER_SMILE    	   = filterId++;
    public static final int COFILTER_FULLWHITE     = filterId++;
    public static final int COFILTER_EYEBRIGHTNESS = filterId++;
    public static final int COFILTER_BABYSKIN      = filterId++;
    public static final int COFILTER_MAGNIFY	   = filterId++;
    public static final int COFILTER_MINIFY	   	   = filterId++;
    public static final int COFILTER_SMALLHEAD     = filterId++;
    public static final int COFILTER_SMALLBONE     = filterId++;
    public static final int COFILTER_SMALLCHIN     = filterId++;
    public static final int COFILTER_MAKEUP        = filterId++;

    /**
     * Declared before the static block so its false initializer runs first; declared after the
     * block, that initializer would overwrite the true set by init().
     */
    private static volatile boolean inited = false;

    // Loads the native library once the class is initialized
    static {
        // Runs during class initialization, so a successful load links the native methods before
        // any instance exists.
        init();
    }

}
