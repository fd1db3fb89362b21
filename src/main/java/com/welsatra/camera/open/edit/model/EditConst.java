/*
 * Gathers constant keys for the edit screens. The String keys name the photo and thumbnail URIs
 * for home-background and collage editing, the image used for stamp drawing, and the selected
 * stamp or frame along with its category, category id and original and thumbnail paths. One int
 * request code sits beside them. The class holds only static constants and has no behaviour.
 */
package com.welsatra.camera.open.edit.model;

public class EditConst
{
    /**
     * ホーム画面背景用編集で取得された背景用写真のURI
     */
    public static final String HOME_BG_MYPHOTO_URI = "homeBgMyPhotoURI";
    
    /**
     * ホーム画面背景用編集で取得された背景用写真のサムネイルのURI
     */
    public static final String HOME_BG_MYPHOTO_THUMB_URI = "homeBgMyPhotoThumbURI";
    
    /**
     * ホーム画面背景用編集で保存されたBitmapファイルのURI
     */
    public static final String HOME_BG_SAVED_BITMAP_URI = "skinHomeBgSavedBitmapURI";
    
    /**
     * ホーム画面背景用編集のクロップ対象写真のURIのキー
     */
    public static final String HOME_BG_CROP_PHOTO_URI = "homeBgCropPhotoURI";
    
    /**
     * コラージュのフリーレイアウト用編集で取得された背景用写真のURI
     */
    public static final String COLLAGE_FREE_BACKGROUND_PHOTO_URI = "collageFreeBackgroundPhotoURI";
    
    /**
     * コラージュのフリーレイアウト用編集で取得された背景用写真のサムネイルのURI
     */
    public static final String COLLAGE_FREE_BACKGROUND_PHOTO_THUMB_URI = "collageFreeBackgroundPhotoThumbURI";
    
    /**
     * コラージュのグリッドレイアウト用編集で取得された背景用写真のURI
     */
    public static final String COLLAGE_GRID_BORDER_PHOTO_URI = "collageGridBorderPhotoURI";
    
    /**
     * コラージュのグリッドレイアウト用編集で取得された背景用写真のサムネイルのURI
     */
    public static final String COLLAGE_GRID_BORDER_PHOTO_THUMB_URI = "collageGridBorderPhotoThumbURI";

    /**
     * 画像にスタンプを押すための画面で使用する画像URI
     */
    public static final String COMBINED_PHOTO_URI_FOR_STAMP_DRAW = "combinedPhotoURIForStampDraw";
    
    /**
     * 画像スタンプのカテゴリー
     */
    public static final String PARAM_SELECTED_STAMP_CATEGORY = "selectedStampCategory";
    
    /**
     * 画像スタンプのカテゴリーのID
     */
    public static final String PARAM_LAST_SELECTED_STAMP_CATEGORY_ID = "lastSelectedStampCategoryId";
    
    /**
     * 画像スタンプ
     */
    public static final String PARAM_SELECTED_PHOTO_STAMP = "selectedPhotoStamp";
    
    /**
     * 画像フレームのカテゴリー
     */
    public static final String PARAM_SELECTED_FRAME_CATEGORY = "selectedFrameCategory";
    
    /**
     * 画像フレームのカテゴリーのID
     */
    public static final String PARAM_LAST_SELECTED_FRAME_CATEGORY_ID = "lastSelectedFrameCategoryId";
    
    public static final String PARAM_SHOP_TYPE = "shopType";

    /**
     * Stamp and frame each have an original-path key and a thumbnail-path key, mirroring the URI
     * and thumbnail-URI pairs above.
     */
    public static final String PARAM_SELECTED_STAMP_ORIGINAL_PATH = "selectedStampOriginalPath";
    public static final String PARAM_SELECTED_FRAME_ORIGINAL_PATH = "selectedFrameOriginalPath";
    public static final String PARAM_SELECTED_STAMP_THUMB_PATH = "selectedStampThumbPath";
    public static final String PARAM_SELECTED_FRAME_THUMB_PATH = "selectedFrameThumbPath";
    
    /**
     * The only int constant here; every other constant is a String key.
     */
    public static final int REQ_CODE_STAMP_DRAW = 6;
}
