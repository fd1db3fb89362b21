/*
 * Holds one media entry, an image or a video, as public fields, and passes it between components
 * as a Parcelable. The Parcel constructor and writeToParcel must handle the same fields in the
 * same order; the cached Uri is not parceled and getUri rebuilds it. The validity checks treat a
 * zero location and out-of-range timestamps as missing. getMediaType works out an undefined type
 * from the MIME string on first call and stores the result. An mId of 0 marks a placeholder that
 * MediaSet fills later from its cursor.
 */
package com.welsatra.camera.open.gallery.media;

import android.net.Uri;

public final class MediaItem implements android.os.Parcelable{
    public static final int IMAGE_TYPE_SMALL = 0;
    public static final int IMAGE_TYPE_BIG = 2;
    /**
     * The date checks below compare against these bounds exclusively, so a timestamp equal to
     * either bound is invalid; each millisecond bound is its second bound times 1000.
     */
    public static final long MIN_VALID_DATE_IN_MS  = 157680000000L; // 60 * 60 * 24 * 365 * 5 * 1000;
    public static final long MAX_VALID_DATE_IN_MS  = 2049840000000L; // 60 * 60 * 24 * 365 * 65 * 1000;
    public static final long MIN_VALID_DATE_IN_SEC = 157680000; // 60 * 60 * 24 * 365 * 5;
    public static final long MAX_VALID_DATE_IN_SEC = 2049840000; // 60 * 60 * 24 * 365 * 65;
    public static final String MEDIA_DELIMITER     = "~/.";
    public static final String MINE_TYPE_GIF = "image/gif";
    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side only shifts every later value.
     */
    protected MediaItem(android.os.Parcel in) {
        mId = in.readLong();
        mGuid = in.readString();
        mThumbnailUri = in.readString();
        mCaption = in.readString();
        mEditUri = in.readString();
        mContentUri = in.readString();
        mMimeType = in.readString();
        int tmpMMediaType = in.readInt();
        // -1 restores null; any other value indexes MediaType.values(), so both ends must share
        // the same constant order.
        mMediaType = tmpMMediaType == -1 ? null : com.welsatra.camera.open.gallery.enums.MediaType.values()[tmpMMediaType];
        mBucketId = in.readLong();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mDateTakenInMs = in.readLong();
        mDateModifiedInSec = in.readLong();
        mDateAddedInSec = in.readLong();
        mDuration = in.readLong();
        mRotation = in.readFloat();
        mFilePath = in.readString();
        mDateTakenInMsFromExif = in.readLong();
        mIsExternalEntryImageItem = in.readByte() != 0;
    }

    /**
     * Leaves mId at 0, so isEmpty reports true until an id is set; MediaSet.setCursor creates its
     * items this way before filling them from the cursor.
     */
    public MediaItem() {
    }

    public static final android.os.Parcelable.Creator<com.welsatra.camera.open.gallery.media.MediaItem> CREATOR = new android.os.Parcelable.Creator<com.welsatra.camera.open.gallery.media.MediaItem>() {
        @Override
        public com.welsatra.camera.open.gallery.media.MediaItem createFromParcel(android.os.Parcel in) {
            return new com.welsatra.camera.open.gallery.media.MediaItem(in);
        }

        @Override
        public com.welsatra.camera.open.gallery.media.MediaItem[] newArray(int size) {
            return new com.welsatra.camera.open.gallery.media.MediaItem[size];
        }
    };

    public long mId                      = 0;
    public String mGuid;
    public String mThumbnailUri;
    public String mCaption               = "";
    public String mEditUri;
    public String mContentUri;
    public String mMimeType;
    /**
     * Starts as UNDEFINE so getMediaType derives the type from mMimeType on first call;
     * setMediaType or set can replace it, even with null.
     */
    private com.welsatra.camera.open.gallery.enums.MediaType mMediaType = com.welsatra.camera.open.gallery.enums.MediaType.UNDEFINE;

    public long   mBucketId                = 0;

    public double mLatitude;
    public double mLongitude;

    public long   mDateTakenInMs           = 0;
    public long   mDateModifiedInSec       = 0;
    public long   mDateAddedInSec          = 0;
    public long   mDuration;
    public float  mRotation;
    public String mFilePath;
    public long   mDateTakenInMsFromExif   = 0;
    public boolean    mIsExternalEntryImageItem = false;


    /**
     * Cache for getUri; equals, hashCode and parceling all leave it out.
     */
    private Uri uri;

    /**
     * Parsed once and cached; a later direct change to mContentUri is not reflected here, but set()
     * resets the cache.
     */
    public Uri getUri() {
        if (uri == null) {
            uri = Uri.parse(mContentUri);
        }
        return uri;
    }


    /**
     * mId stays 0 here as well, so isEmpty holds and MediaSet treats the item as a placeholder
     * when a cursor is open.
     */
    public MediaItem(String caption, String contentUri, String filePath, float rotation) {
        super();
        mCaption = caption;
        mContentUri = contentUri;
        mFilePath = filePath;
        mRotation = rotation;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        com.welsatra.camera.open.gallery.media.MediaItem mediaItem = (com.welsatra.camera.open.gallery.media.MediaItem) o;

        if (mId != mediaItem.mId) return false;
        if (mBucketId != mediaItem.mBucketId) return false;
        // Double.compare treats NaN as equal to itself and tells 0.0 from -0.0, unlike ==.
        if (Double.compare(mediaItem.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(mediaItem.mLongitude, mLongitude) != 0) return false;
        if (mDateTakenInMs != mediaItem.mDateTakenInMs) return false;
        if (mDateModifiedInSec != mediaItem.mDateModifiedInSec) return false;
        if (mDateAddedInSec != mediaItem.mDateAddedInSec) return false;
        if (mDuration != mediaItem.mDuration) return false;
        if (Float.compare(mediaItem.mRotation, mRotation) != 0) return false;
        if (mDateTakenInMsFromExif != mediaItem.mDateTakenInMsFromExif) return false;
        if (mIsExternalEntryImageItem != mediaItem.mIsExternalEntryImageItem) return false;
        if (mGuid != null ? !mGuid.equals(mediaItem.mGuid) : mediaItem.mGuid != null) return false;
        if (mThumbnailUri != null ? !mThumbnailUri.equals(mediaItem.mThumbnailUri) : mediaItem.mThumbnailUri != null)
            return false;
        if (mCaption != null ? !mCaption.equals(mediaItem.mCaption) : mediaItem.mCaption != null)
            return false;
        if (mEditUri != null ? !mEditUri.equals(mediaItem.mEditUri) : mediaItem.mEditUri != null)
            return false;
        if (mContentUri != null ? !mContentUri.equals(mediaItem.mContentUri) : mediaItem.mContentUri != null)
            return false;
        if (mMimeType != null ? !mMimeType.equals(mediaItem.mMimeType) : mediaItem.mMimeType != null)
            return false;
        if (mMediaType != mediaItem.mMediaType) return false;
        return mFilePath != null ? mFilePath.equals(mediaItem.mFilePath) : mediaItem.mFilePath == null;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mGuid != null ? mGuid.hashCode() : 0);
        result = 31 * result + (mThumbnailUri != null ? mThumbnailUri.hashCode() : 0);
        result = 31 * result + (mCaption != null ? mCaption.hashCode() : 0);
        result = 31 * result + (mEditUri != null ? mEditUri.hashCode() : 0);
        result = 31 * result + (mContentUri != null ? mContentUri.hashCode() : 0);
        result = 31 * result + (mMimeType != null ? mMimeType.hashCode() : 0);
        result = 31 * result + (mMediaType != null ? mMediaType.hashCode() : 0);
        result = 31 * result + (int) (mBucketId ^ (mBucketId >>> 32));
        temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (mDateTakenInMs ^ (mDateTakenInMs >>> 32));
        result = 31 * result + (int) (mDateModifiedInSec ^ (mDateModifiedInSec >>> 32));
        result = 31 * result + (int) (mDateAddedInSec ^ (mDateAddedInSec >>> 32));
        result = 31 * result + (int) (mDuration ^ (mDuration >>> 32));
        // Both +0.0f and -0.0f hash to 0 here, because -0.0f != +0.0f is false; equal items
        // therefore still get equal hashes.
        result = 31 * result + (mRotation != +0.0f ? Float.floatToIntBits(mRotation) : 0);
        result = 31 * result + (mFilePath != null ? mFilePath.hashCode() : 0);
        result = 31 * result + (int) (mDateTakenInMsFromExif ^ (mDateTakenInMsFromExif >>> 32));
        result = 31 * result + (mIsExternalEntryImageItem ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // String conversion shows only the caption, which is null if the four-argument constructor
        // was given null.
        return mCaption;
    }

    public boolean isLatLongValid() {
        // Only exactly (0, 0) counts as no location; a pair with one zero coordinate, such as (0,
        // 12.5), is valid.
        return (mLatitude != 0 || mLongitude != 0);
    }

    public boolean isDateTakenValid() {
        // A millisecond field checked against the millisecond bounds; 0, the default, fails.
        return (mDateTakenInMs > MIN_VALID_DATE_IN_MS && mDateTakenInMs < MAX_VALID_DATE_IN_MS);
    }

    public boolean isDateTakenFromExifValid() {
        return (mDateTakenInMsFromExif > MIN_VALID_DATE_IN_MS && mDateTakenInMsFromExif < MAX_VALID_DATE_IN_MS);
    }

    public boolean isDateModifiedValid() {
        // This field and mDateAddedInSec hold seconds, so they use the second bounds.
        return (mDateModifiedInSec > MIN_VALID_DATE_IN_SEC && mDateModifiedInSec < MAX_VALID_DATE_IN_SEC);
    }

    public boolean isDateAddedValid() {
        return (mDateAddedInSec > MIN_VALID_DATE_IN_SEC && mDateAddedInSec < MAX_VALID_DATE_IN_SEC);
    }

    public com.welsatra.camera.open.gallery.enums.MediaType getMediaType() {
        // Resolves once and stores the answer: a MIME type starting with "video/", such as
        // "video/mp4", gives VIDEO; anything else, including null or "image/gif", gives IMAGE.
        // Later changes to mMimeType don't alter a stored type, and a null mMediaType is returned
        // as is.
        if (mMediaType == com.welsatra.camera.open.gallery.enums.MediaType.UNDEFINE) {
            boolean isVideo = mMimeType != null && mMimeType.startsWith("video/");
            mMediaType = (isVideo) ? com.welsatra.camera.open.gallery.enums.MediaType.VIDEO : com.welsatra.camera.open.gallery.enums.MediaType.IMAGE;
        }
        return mMediaType;
    }

    public boolean usingLINEImageLoader() {
        // True only for a GIF MIME type (case-insensitive) whose path contains "LINECamera"; the
        // path is checked only after the MIME test passes.
        return MINE_TYPE_GIF.equalsIgnoreCase(mMimeType)
                && mFilePath.contains("LINECamera");
    }

    public boolean isGif() {
        return MINE_TYPE_GIF.equalsIgnoreCase(mMimeType);
    }

    public boolean isVideo() {
        // Goes through getMediaType, so the call may store a resolved type.
        return getMediaType() == com.welsatra.camera.open.gallery.enums.MediaType.VIDEO;
    }

    private static final String VIDEO = "video/";


    public void setMediaType(com.welsatra.camera.open.gallery.enums.MediaType type) {
        mMediaType = type;
    }

    public boolean isEmpty() {
        // MediaSet.getItem and indexOfItemByUri fill items for which this is true from the
        // matching cursor row.
        return mId == 0L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mGuid);
        dest.writeString(mThumbnailUri);
        dest.writeString(mCaption);
        dest.writeString(mEditUri);
        dest.writeString(mContentUri);
        dest.writeString(mMimeType);
        dest.writeInt(mMediaType == null ? -1 : mMediaType.ordinal());
        dest.writeLong(mBucketId);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeLong(mDateTakenInMs);
        dest.writeLong(mDateModifiedInSec);
        dest.writeLong(mDateAddedInSec);
        dest.writeLong(mDuration);
        dest.writeFloat(mRotation);
        dest.writeString(mFilePath);
        dest.writeLong(mDateTakenInMsFromExif);
        dest.writeByte((byte) (mIsExternalEntryImageItem ? 1 : 0));
    }

    /**
     * Field-by-field copy into this instance so existing references see the new values; a null
     * source leaves this item unchanged. The cached uri is dropped, so getUri parses the new one.
     */
    public void set(com.welsatra.camera.open.gallery.media.MediaItem data) {
        if (data == null) return;
        mId = data.mId;

        mGuid = data.mGuid;
        mThumbnailUri = data.mThumbnailUri;
        mCaption = data.mCaption;
        mEditUri = data.mEditUri;
        mContentUri = data.mContentUri;
        mMimeType = data.mMimeType;
        // Copies the raw value, so an UNDEFINE source stays UNDEFINE here instead of being
        // resolved.
        mMediaType = data.mMediaType;
        mBucketId = data.mBucketId;
        mLatitude = data.mLatitude;
        mLongitude= data.mLongitude;

        mDateTakenInMs = data.mDateTakenInMs;
        mDateModifiedInSec = data.mDateModifiedInSec;
        mDateAddedInSec = data.mDateAddedInSec;
        mDuration = data.mDuration;

        mRotation = data.mRotation;
        mFilePath = data.mFilePath;
        mDateTakenInMsFromExif = data.mDateTakenInMsFromExif;
        mIsExternalEntryImageItem = data.mIsExternalEntryImageItem;
        uri = null;
    }

}
