/*
 * Saves the gallery sort order and the last browsed gallery position in the private GALLERY_INFO
 * preference file through static methods that use a Context set by setContext. Enums are stored by
 * ordinal and rebuilt on read through SortType.fromInt and Depth.values(). setContext must come
 * before any other call.
 */
package com.welsatra.camera.open.common.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.welsatra.camera.open.gallery.enums.SortType;
import com.welsatra.camera.open.gallery.model.GalleryPosition;

public class GalleryPreference {

    private static final String GALLERY_INFO = "GALLERY_INFO";
    private static final String PREF_SORTTYPE = "sortType";
    private static final String GP_BUCKETID = "gp.key.bucketId";
    private static final String GP_PHOTOID = "gp.key.photoId";
    private static final String GP_BUCKETNAME = "gp.key.bucketName";
    private static final String GP_DEPTH = "gp.key.depth ";
    
    private static Context context;
    public static void setContext(Context context) {
        GalleryPreference.context = context;
    }
    public static SortType getSortType() {
        SharedPreferences galleryPreference = context.getSharedPreferences(GALLERY_INFO, Context.MODE_PRIVATE);
        // Stored as the enum ordinal, with TAKEN's ordinal as the default; reordering the SortType
        // constants changes what saved values mean.
        int sortTypeId = galleryPreference.getInt(PREF_SORTTYPE, SortType.TAKEN.ordinal());
        return SortType.fromInt(sortTypeId);
    }
    public static void setSortType(SortType sortType) {
        SharedPreferences galleryPreference = context.getSharedPreferences(GALLERY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = galleryPreference.edit();
        edit.putInt(PREF_SORTTYPE, sortType.ordinal());
        edit.apply();
    }

    public static void setGalleryPosition(GalleryPosition position) {
        SharedPreferences canner = context.getSharedPreferences(GALLERY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = canner.edit();
        editor.putLong(GP_BUCKETID, position.getBucketId());
        editor.putLong(GP_PHOTOID, position.getPhotoId());
        editor.putString(GP_BUCKETNAME, position.getBucketName());
        // Depth is saved by ordinal; all four fields go out in one apply(), which writes to disk
        // in the background.
        editor.putInt(GP_DEPTH, position.getDepth().ordinal());
        editor.apply();
    }

    public static GalleryPosition getGalleryPosition() {
        SharedPreferences canner = context.getSharedPreferences(GALLERY_INFO, Context.MODE_PRIVATE);
        GalleryPosition pos = new GalleryPosition();
        pos.setBucketId(canner.getLong(GP_BUCKETID, 0L));
        pos.setPhotoId(canner.getLong(GP_PHOTOID, 0L));
        // The bucket name reads back null when never saved, while both ids default to 0.
        pos.setBucketName(canner.getString(GP_BUCKETNAME, null));
        int depth = canner.getInt(GP_DEPTH, 0);
        // The saved ordinal indexes Depth.values() directly: the default 0 selects the first
        // constant, and a number outside the array throws ArrayIndexOutOfBoundsException.
        pos.setDepth(GalleryPosition.Depth.values()[depth]);
        return pos;
    }   
    
    public static void resetPosition() {
    	setGalleryPosition(new GalleryPosition());
    }
}
