/*
 * Describes one group of media for listing: one MediaItem, a name, total and image-only counts,
 * and a loading phase. A total of -1 means not yet counted, and getNumItems returns either count.
 */
package com.welsatra.camera.open.gallery.media;

public class SimpleMediaSet {
    private final int NONE = -1;

    public enum LoadingPhase {
        NONE,
        FIRST,
        SECOND,
        THIRD
    }

    public MediaItem mItem;
    public long mId;

    public String mName;
    public int mImageCount;
    public LoadingPhase mLoadingPhase = LoadingPhase.NONE;
    public int mCount = NONE;

    public MediaItem getItem() {
        return mItem;
    }

    public boolean isReadyCount() {
        return mCount != NONE;
    }

    public int getNumItems(boolean imageOnly) {
        return imageOnly ? mImageCount : mCount;
    }

    public String getDocId() {
        // Id 0 gives "_all"; any other id gives "_other".
        return mId == 0 ? "_all" : "_other";
    }
}
