/*
 * Holds static render state shared by the filters: the current and previous filter type, camera
 * facing, pattern id, screen orientation, debug and collage flags, the collage rectangle, a
 * FilterParam and one FaceModel. The setters write the static fields directly. setCollageRect is
 * the only setter that also notifies listeners, by posting CollageRectChanged.CHANGED on
 * BusHolder.threadBus. getStickerCollageRect returns collageRect only while collageMode is set.
 */
package com.linecorp.b612.android.filter.oasis;

import android.graphics.RectF;

import com.welsatra.camera.open.common.util.BusHolder;
import com.linecorp.b612.android.filter.gpuimage.Rotation;
import com.elbenix.kale.android.camera.shooting.sticker.FaceModel;
import com.nhn.android.common.image.filter.FilterParam;

/**
 * Shared render state read by the filters on the GL thread: the live filter choice, camera facing,
 * screen orientation, the collage rectangle and the tracked faces. Rectangles are normalized to
 * 0..1 of the frame.
 */
public class FilterOasisParam {

    /**
     * The whole frame; a crop or collage rectangle equal to it means "not cropped".
     */
    public static final RectF DEFAULT_RECT = new RectF(0, 0, 1, 1);

    public static FilterOasisList.FilterType currentFilterType = FilterOasisList.FilterType._FILTER_None;
    public static FilterOasisList.FilterType previousFilterType = FilterOasisList.FilterType._FILTER_None;
    public static boolean facingFront = false;
    public static int patternId = 0;

    /**
     * These fields are package-private, so only classes in this package read them directly; code
     * outside the package has to use the setters.
     */
    static Rotation screenOrientation = Rotation.NORMAL;
    static boolean debug = false;
    static boolean collageMode = false;
    /**
     * Starts as a copy, so writing to collageRect can never change DEFAULT_RECT.
     */
    static RectF collageRect = new RectF(DEFAULT_RECT);
    static FilterParam filterParam;

    /**
     * A single instance exists for the whole process; getFaceModel always returns this same
     * object.
     */
    private static final FaceModel faceModel = new FaceModel();

    /**
     * Posted on BusHolder.threadBus when the collage rectangle changes.
     */
    public enum CollageRectChanged {
        CHANGED
    }

    public static FaceModel getFaceModel() {
        return faceModel;
    }

    public static int getFilterRandomCount(FilterOasisList.FilterType type) {
        return type.randomCount;
    }

    public static void setFilterParam(FilterParam param) {
        filterParam = param;
    }

    public static void setScreenOrientation(Rotation orientation) {
        screenOrientation = orientation;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setCollageMode(boolean isCollage) {
        collageMode = isCollage;
    }

    public static void setCollageRect(RectF rect) {
        // Copies the argument, so later edits to the caller's RectF neither change this state nor
        // bypass the CHANGED event.
        collageRect = new RectF(rect);
        BusHolder.threadBus.post(CollageRectChanged.CHANGED);
    }

    /**
     * The collage cell the stickers are drawn in; the whole frame outside collage mode.
     */
    public static RectF getStickerCollageRect() {
        // Returns the shared instance itself, not a copy; a caller that modifies it changes
        // collageRect or DEFAULT_RECT for every reader.
        return collageMode ? collageRect : DEFAULT_RECT;
    }
}
