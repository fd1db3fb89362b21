/*
 * Keeps an ordered list of MediaItem objects, optionally backed by an open cursor whose row i
 * feeds item i. setCursor creates one item per row, getItem and indexOfItemByUri fill placeholder
 * items (mId 0) from their row, and closeCursor releases the cursor. sort puts items newest first,
 * and makeHeaderInfo then counts items per calendar day in list order, so calling it after sort
 * gives headers in display order. Parceling carries only the items.
 */
package com.welsatra.camera.open.gallery.media;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaSet implements Parcelable {

    // date key ("year.month.day") -> number of items on that date
    public LinkedHashMap<String, Counter> mHeaderInfo;
    /**
     * Iteration here can run while other code adds or removes items; the list constructor swaps in
     * the caller's own list, which is then shared rather than copied.
     */
    private List<MediaItem> mItems = new CopyOnWriteArrayList<MediaItem>();
    private Cursor mCursor = null;

    public static class Counter {
        /**
         * Starts at 1 because a Counter is created for the first item of a day.
         */
        private int count = 1;

        public void add() {
            count++;
        }

        public int getCount() {
            return count;
        }
    }

    public MediaSet(List<MediaItem> items) {
        mHeaderInfo = new LinkedHashMap<String, Counter>();
        mItems = items;
    }

    public MediaSet() {
        mHeaderInfo = new LinkedHashMap<String, Counter>();
    }

    /**
     * Replaces this set's contents with data's; items and Counter objects are shared with data,
     * and this set's cursor is kept.
     */
    public void set(MediaSet data) {
        if (data == null) return;
        if (null == mHeaderInfo) {
            mHeaderInfo = new LinkedHashMap<String, Counter>();
        }
        mHeaderInfo.clear();
        mItems.clear();

        LinkedHashMap<String, Counter> headerInfo = data.mHeaderInfo;
        if (null != headerInfo) {
            mHeaderInfo.putAll(headerInfo);
        }
        mItems.addAll(data.mItems);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the items; an exception is printed and dropped, leaving whatever was written
        // before it in the parcel.
        try {
            dest.writeTypedList(mItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void sort(com.welsatra.camera.open.gallery.enums.SortType type) {
        // Sorts a detached array, then refills mItems; Collections.sort is stable, so items with
        // equal times keep their earlier relative order.
        Object[] objects = mItems.toArray();
        List list = Arrays.asList(objects);
        Collections.sort(list, new MediaItemComparator(type));

        mItems.clear();
        for (int i = 0; i < list.size(); i++) mItems.add((com.welsatra.camera.open.gallery.media.MediaItem) list.get(i));
    }

    public static final Parcelable.Creator<MediaSet> CREATOR = new Parcelable.Creator<MediaSet>() {
        public MediaSet createFromParcel(Parcel source) {
            return new MediaSet(source);
        }

        public MediaSet[] newArray(int size) {
            return new MediaSet[size];
        }
    };

    /**
     * Reads back only the items; mHeaderInfo stays null on this path, and set and
     * makeHeaderInfo(SortType) recreate it.
     */
    public MediaSet(Parcel source) {
        mItems.clear();
        source.readTypedList(mItems, MediaItem.CREATOR);
    }

    public List<com.welsatra.camera.open.gallery.media.MediaItem> getItems() {
        return mItems;
    }

    public com.welsatra.camera.open.gallery.media.MediaItem getItem(int index) {
        // Returns null only for an empty set; an index outside the list still throws from get.
        if (isEmpty()) return null;
        com.welsatra.camera.open.gallery.media.MediaItem item = mItems.get(index);
        // A placeholder is filled from cursor row index, which assumes rows and items still line
        // up as setCursor built them; after sort or addItemToFirst that row may belong to a
        // different item. With no open cursor, the placeholder comes back unfilled.
        if (item.isEmpty()) {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.moveToPosition(index);
                populateMediaItemFromCursor(item);
            } else {
                // cursor is now invalidate
            }
        }
        return item;
    }


    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public int size() {
        return mItems.size();
    }

    public void clear() {
        mItems.clear();
    }

    private void makeHeaderInfo(long time) {

        Date date = new Date(time);
        // Date's deprecated getters use the default time zone and count years from 1900 and months
        // from 0, hence the offsets; parts aren't zero-padded, so the third month gives "3", not
        // "03".
        @SuppressWarnings("deprecation")
        String key = "" + (date.getYear() + 1900) + "." + (date.getMonth() + 1) + "."
                + date.getDate();

        Counter counter = mHeaderInfo.get(key);
        if (null == counter) {
            counter = new Counter();
            mHeaderInfo.put(key, counter);
        } else {
            counter.add();
        }
    }

    /**
     * A bucketId of 0 keeps every item. The result shares the same MediaItem objects and has no
     * cursor, so its getItem never fills placeholders; its header map stays empty until
     * makeHeaderInfo runs.
     */
    public com.welsatra.camera.open.gallery.media.MediaSet getMediaSetByBucketId(long bucketId,boolean filterVideos) {
        List<com.welsatra.camera.open.gallery.media.MediaItem> itmes = mItems;
        if (bucketId != 0) {//filter
            List<com.welsatra.camera.open.gallery.media.MediaItem> temp = new CopyOnWriteArrayList<>();
            for (com.welsatra.camera.open.gallery.media.MediaItem item : mItems) {
                if (item.mBucketId == bucketId) {
                    temp.add(item);
                }
            }
            itmes = temp;
        }
        com.welsatra.camera.open.gallery.media.MediaSet newMediaSet = new com.welsatra.camera.open.gallery.media.MediaSet();
        if(filterVideos){
            for(com.welsatra.camera.open.gallery.media.MediaItem item : itmes){
                if(!item.isVideo()){
                    newMediaSet.addItem(item);
                }
            }
        }else{
            newMediaSet.addAllItem(itmes);
        }
        return newMediaSet;
    }

    public boolean containsAll(List<MediaItem> list){
        return mItems.containsAll(list);
    }

    /**
     * Rebuilds the counts from scratch, leaving them empty for NONE. TAKEN uses the millisecond
     * taken date; any other type uses the added date converted from seconds, so 1000 s becomes
     * 1000000 ms.
     */
    public synchronized void makeHeaderInfo(com.welsatra.camera.open.gallery.enums.SortType type) {
        if (null == mHeaderInfo) {
            mHeaderInfo = new LinkedHashMap<String, Counter>();
        }
        mHeaderInfo.clear();

        if (com.welsatra.camera.open.gallery.enums.SortType.NONE == type) {
            return;
        }

        for (com.welsatra.camera.open.gallery.media.MediaItem item : mItems) {
            if (com.welsatra.camera.open.gallery.enums.SortType.TAKEN == type) {
                makeHeaderInfo(item.mDateTakenInMs);
            } else {
                makeHeaderInfo(item.mDateAddedInSec * 1000);
            }
        }
    }

    public void addItem(com.welsatra.camera.open.gallery.media.MediaItem item) {
        if (null == item) return;
        mItems.add(item);
    }

    public void addAllItem(List<com.welsatra.camera.open.gallery.media.MediaItem> items) {
        if (null == items || 0 == items.size()) {
            return;
        }
        mItems.addAll(items);
    }

    public void addItemToFirst(com.welsatra.camera.open.gallery.media.MediaItem item) {
        if (null == item) return;
        mItems.add(0, item);
    }

    public boolean removeItem(com.welsatra.camera.open.gallery.media.MediaItem item) {
        // Matches with MediaItem.equals, so the first item equal in every field is removed, not
        // necessarily the same instance.
        if (mItems.remove(item)) {
            return true;
        } else {
            return false;
        }
    }

    public MediaItem getItem(Uri uri) {
        for (MediaItem item : mItems) {
            if (item != null && uri.toString().equals(item.mContentUri)) {
                return item;
            }
        }
        return null;
    }

    public boolean lookupContainsItem(MediaItem item){
        for(MediaItem mItem : mItems){
            // Matches by file path alone, so a different item with the same path counts as
            // present.
            if(mItem!=null && mItem.mFilePath.equals(item.mFilePath)){
                return true;
            }
        }
        return false;
    }


    private static class MediaItemComparator implements Comparator<MediaItem> {

        private final com.welsatra.camera.open.gallery.enums.SortType type;

        public MediaItemComparator(com.welsatra.camera.open.gallery.enums.SortType type) {
            this.type = type;
        }

        /**
         * Orders newest first: times 2000 and 1000 give -1, placing 2000 first. ADDED compares
         * seconds, TAKEN and NONE compare milliseconds; any other type leaves both times at 0, so
         * every pair compares equal and the order is kept.
         */
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            long timeLeft = 0;
            long timeRight = 0;

            switch (type) {
                case TAKEN:
                case NONE:
                    timeLeft = lhs.mDateTakenInMs;
                    timeRight = rhs.mDateTakenInMs;
                    break;
                case ADDED:
                    timeLeft = lhs.mDateAddedInSec;
                    timeRight = rhs.mDateAddedInSec;
                    break;
            }

            if (timeLeft != timeRight) {
                return (timeLeft > timeRight) ? -1 : 1;
            }
            return 0;
        }
    }

    /**
     * Takes ownership of cursor, closing any previous one, and builds one item per row in row
     * order, so item i matches row i. Header counts aren't rebuilt here.
     */
    public void setCursor(Cursor cursor, com.welsatra.camera.open.gallery.enums.SortType type) {
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = cursor;
        mCursor.moveToFirst();

        mItems.clear();
        int count = mCursor.getCount();
        for (int i = 0; i < count; i++) {
            MediaItem item = new MediaItem();
            populateMediaItemFromCursor(item);
            addItem(item);
            mCursor.moveToNext();
        }
    }

    /**
     * Without a cursor, this scans mContentUri values. With one, it walks rows and items together:
     * a placeholder is compared with the content string built from its row's _ID and, on a match,
     * is filled before its index is returned, while a filled item is compared by its own
     * mContentUri. Returns -1 when nothing matches or the cursor has no rows.
     */
    public int indexOfItemByUri(String uri) {
        if (mCursor == null) {
            int size = mItems.size();
            for (int i = 0; i < size; i++) {
                if (mItems.get(i).mContentUri != null && mItems.get(i).mContentUri.equals(uri)) {
                    return i;
                }
            }
        } else if (mCursor.moveToFirst()) {
            int idColumn = mCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int i = 0;
            do {
                if (mItems.get(i).isEmpty()) {
                    if ((ImageFacade.BASE_CONTENT_STRING_IMAGES + mCursor.getLong(idColumn)).equals(uri)) {
                        populateMediaItemFromCursor(mItems.get(i));
                        return i;
                    }
                } else {
                    if (mItems.get(i).mContentUri.equals(uri)) {
                        return i;
                    }
                }
                ++i;
            } while (mCursor.moveToNext());
        }

        return -1;
    }

    private void populateMediaItemFromCursor(MediaItem item) {
        ImageFacade.populateMediaItemFromCursor(item, mCursor);
    }

    public void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
