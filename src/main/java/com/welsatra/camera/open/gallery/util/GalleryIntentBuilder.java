/*
 * Builds the Intent that starts LineGalleryActivity. Callers create a Builder with a context and
 * gallery type, then chain setters that each store one option and return the same Builder. They
 * then call build, which hands the Builder to createIntentWithBuilder to copy the options into
 * extras. Setters may run in any order, and a repeated call overwrites the earlier value.
 */
package com.welsatra.camera.open.gallery.util;

import android.content.Context;
import android.content.Intent;

import com.welsatra.camera.open.activity.LineGalleryActivity;
import com.welsatra.camera.open.activity.param.CameraParam;
import com.welsatra.camera.open.gallery.enums.GalleryType;
import com.welsatra.camera.open.gallery.enums.StartMode;
import com.welsatra.camera.open.gallery.media.MediaItem;

import java.util.ArrayList;

public class GalleryIntentBuilder {

    /**
     * Options never set keep Java defaults: false flags, a zero count and a null camera parameter,
     * with startMode starting at NONE.
     */
    public static class Builder {
        private Context context;

        private int requestCode;

        private GalleryType galleryType = GalleryType.ALBUM;

        private boolean isStartWithAnimation;

        private boolean isPhotoStamp;

        private boolean isFromCamera;

        private boolean isDirectOpen;

        private StartMode startMode = StartMode.NONE;

        /**
         * コラージュの一覧から先に写真を選択してから、
         * ギャラを開く場合に前回選択したアイテムのリスト
         */
        private ArrayList<MediaItem> prevItem;
        private int collageCount;
        private boolean isHideExtraButton;
        private CameraParam cameraParam;

        /**
         * The galleryType passed here replaces the ALBUM field default, so that default never
         * reaches the intent.
         */
        public Builder(Context context, GalleryType galleryType) {
            this.context = context;
            this.galleryType = galleryType;
        }

        public Builder requestCode(int code) {
            this.requestCode = code;
            return this;
        }

        public Builder isFromCamera(boolean isFrom){
            this.isFromCamera = isFrom;
            return this;
        }

        public Builder isStartWithAnimation(boolean anim) {
            this.isStartWithAnimation = anim;
            return this;
        }

        public Builder isPhotoStamp(boolean isStamp){
            this.isPhotoStamp = isStamp;
            return this;
        }

        public Builder isDirectOpen(boolean isDirectOpen) {
            this.isDirectOpen = isDirectOpen;
            return this;
        }

        public Builder startMode(StartMode startMode) {
            this.startMode = startMode;
            return this;
        }

        /**
         * The caller's list itself is stored rather than a copy, so changes made to that list
         * before build are what gets sent.
         */
        public Builder prevCollageItem(ArrayList<MediaItem> prevCollageItem) {
            this.prevItem = prevCollageItem;
            return this;
        }

        public Builder collageCount(int count) {
            this.collageCount = count;
            return this;
        }

        public Builder isHideExtraButton(boolean isHideExtraButton) {
            this.isHideExtraButton = isHideExtraButton;
            return this;
        }

        public Builder cameraParam(CameraParam param) {
            this.cameraParam = param;
            return this;
        }

        public Intent build() {
            return createIntentWithBuilder(this);
        }
    }

    /**
     * {@link Builder}の設定からギャラリー起動用のIntentを作成する.
     *
     * @param builder 設定オブジェクト
     * @return Intent
     */
    public static Intent createIntentWithBuilder(Builder builder) {
        // Every extra is stored under a literal key string, so a reader must use exactly the same
        // spelling, gallaryType included, to find the value.
        Intent intent = new Intent(builder.context, LineGalleryActivity.class);
        intent.putExtra("gallaryType", builder.galleryType);
        intent.putExtra("isStartWithAnimation", builder.isStartWithAnimation);
        intent.putExtra("gallery.const.isPhotoStamp", builder.isPhotoStamp);
        intent.putExtra("gallery.const.direct_open", builder.isDirectOpen);
        intent.putExtra("gallery.const.isFromCamera", builder.isFromCamera);
        intent.putExtra("gallery.const.startMode", builder.startMode);
        // Written even when collageCount was never set, in which case the receiver sees zero.
        intent.putExtra("gallery.const.KEY_COLLAGE_SELECTABLE_COUNT", builder.collageCount);
        intent.putExtra("gallery.const.hideExtraButton", builder.isHideExtraButton);
        // The previous selection is the only optional extra: with no list set, its key is not
        // written at all, whereas cameraParam below is put even when null.
        if (builder.prevItem != null) {
            intent.putParcelableArrayListExtra("gallery.const.KEY_COLLAGE_BEFORE_SELECTED_ITEMS", builder.prevItem);
        }
        intent.putExtra("camera", builder.cameraParam);
        return intent;
    }
}
