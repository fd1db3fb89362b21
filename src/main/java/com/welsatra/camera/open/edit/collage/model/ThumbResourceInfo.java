/*
 * Holds four dimension resource ids given at construction, for the image and background width and
 * height of a thumbnail. compute resolves them through Resources.getDimensionPixelSize into the
 * matching public pixel fields, which stay 0 until compute is called.
 */
package com.welsatra.camera.open.edit.collage.model;

import android.content.Context;

/**
 * サムネイル型設定用model
 */
public class ThumbResourceInfo {

    /**
     * コンストラクタ
     *
     * @param imageWidth 画像幅のResourceID
     * @param imageHeight 画像高さのResourceID
     * @param bgWidth 背景幅のResourceID
     * @param bgHeight 背景高さのResourceID
     */
    public ThumbResourceInfo(int imageWidth, int imageHeight, int bgWidth, int bgHeight) {
        // Only the resource ids are stored here; no Context is needed until compute.
        this.thumbImageWidthId = imageWidth;
        this.thumbImageHeightId = imageHeight;
        this.thumbBgWidthId = bgWidth;
        this.thumbBgHeightId = bgHeight;
    }

    /** サムネイルを展開した際の画像の幅 */
    public int thumbImageWidth;

    /** サムネイルを展開した際の画像の高さ */
    public int thumbImageHeight;

    /** サムネイルを展開した際の背景の幅 */
    public int thumbBgWidth;

    /** サムネイルを展開した際の背景の高さ */
    public int thumbBgHeight;

    /** 画像幅のResourceID */
    private final int thumbImageWidthId;

    /** 画像高さのResourceID */
    private final int thumbImageHeightId;

    /** 背景幅のResourceID */
    private final int thumbBgWidthId;

    /** 背景高さのResourceID */
    private final int thumbBgHeightId;

    /**
     * サムネイルの大きさ設定
     *
     * @param context Context
     */
    public void compute(Context context) {
        // getDimensionPixelSize converts the dimension to whole pixels for the current display and
        // throws Resources.NotFoundException for an id that does not exist.
        this.thumbImageWidth = context.getResources().getDimensionPixelSize(this.thumbImageWidthId);
        this.thumbImageHeight = context.getResources().getDimensionPixelSize(this.thumbImageHeightId);
        this.thumbBgWidth = context.getResources().getDimensionPixelSize(this.thumbBgWidthId);
        this.thumbBgHeight = context.getResources().getDimensionPixelSize(this.thumbBgHeightId);
    }
}
