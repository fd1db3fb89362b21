/*
 * Holds shared constants for gallery code: string keys under which values are stored and looked
 * up, an event area code and a collage limit. The class has only static final fields and no
 * behavior, so nothing here runs or holds state. Keys match by exact string value, so changing a
 * value breaks any code or saved data that uses the old one. The Java names and the stored strings
 * do not follow one pattern; for example, KEY_ID maps to "keyid", while others use a
 * "gallery.const." prefix.
 */
package com.welsatra.camera.open.gallery;

public final class GalleryConstFields {
    public static final String KEY_GALLERY_TYPE = "gallaryType";
    public static final String KEY_ID = "keyid";
    public static final String KEY_URI = "uri";
    public static final String KEY_IS_BACK_TO_LIST = "gallery.const.backToList";
    public static final String KEY_IS_INFO_VISIBLE = "gallery.const.info.visible";
    public static final String KEY_POSITION = "gallery.const.position";
    public static final String KEY_ITEM = "gallery.const.photoItem";
    public static final String KEY_IS_START_WITH_ANIMATION = "isStartWithAnimation";
    public static final String KEY_IS_PHOTO_STAMP = "gallery.const.isPhotoStamp";
    public static final String KEY_PATH = "gallery.const.path";
    public static final String KEY_SORT_TYPE = "sortType";
    public static final String KEY_BUCKET_ID = "bucketId";
    public static final String KEY_BUCKET_NAME = "bucketName";
    public static final String KEY_ROTATION = "gallery.const.rotation";
    public static final String KEY_IS_FROM_CAMERA = "gallery.const.isFromCamera";

    public static final String KEY_IS_IMAGE_ONLY = "gallery.const.isImageOnly";
    public static final String KEY_START_MODE = "gallery.const.startMode";
    public static final String KEY_SHOW_SELECT_BUTTON = "gallery.const.showSelect";
    public static final String KEY_SELECTED_ITEMS = "selectedItems";
    public static final String KEY_INITIAL_RECT = "gallery.const.initialRect";
    public static final String KEY_IS_HIDE_EXTRA_BUTTON = "gallery.const.hideExtraButton";
    public static final String KEY_COLLAGE_SELECTABLE_COUNT = "gallery.const.KEY_COLLAGE_SELECTABLE_COUNT";
    public static final String KEY_COLLAGE_BEFORE_SELECTED_ITEMS = "gallery.const.KEY_COLLAGE_BEFORE_SELECTED_ITEMS";
    public static final String KEY_IS_DIRECT_OPEN = "gallery.const.direct_open";
    public static final String KEY_ADMOB_ENABLED = "gallery.const.admobEnabled";

    public static final String NSTAT_GALLERY = "agy";

    /**
     * Fixed limit of 9 for collage selection, shared by any code that reads it.
     */
    public static final int COLLAGE_MAX_COUNT = 9;

    public static final String KEY_PREVIEW_MODE = "gallery.key.preview";

}
