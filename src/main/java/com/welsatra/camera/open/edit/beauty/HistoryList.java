/*
 * Keeps an undo/redo history as a linked list of items plus a cursor, which move shifts between a
 * floor and the last index. Adding drops everything after the cursor, appends the new item, and
 * raises the floor so at most moveCapacity steps back can be taken; older items are not removed.
 * moveToFirst jumps to index 0 and remembers the cursor so that the next move returns there. Only
 * the cursor ints are parcelled here, and SnapshotList writes its items after them.
 */
package com.welsatra.camera.open.edit.beauty;

import android.os.Parcel;

import java.util.LinkedList;
import java.util.List;

class HistoryList<T> implements android.os.Parcelable {

    /**
     * Lowest position move can reach. It only grows, until reset sets it back to 0.
     */
    protected int prevLimit = 0;
    protected int moveCapacity;
    /**
     * Position saved by moveToFirst, or -1 when none is pending.
     */
    protected int positionBeforeMoveToFirst = -1;
    protected final TruncatableLinkedList<T> items = new TruncatableLinkedList<T>();

    protected HistoryList() {
        this.moveCapacity = DEFAULT_CAPACITY;
    }

    public HistoryList(int moveCapacity) {
        this.moveCapacity = moveCapacity;
    }

    /**
     * Reads the four ints in the order writeToParcel writes them. The item list stays empty here.
     */
    protected HistoryList(Parcel in) {
        moveCapacity = in.readInt();
        currentPosition = in.readInt();
        prevLimit = in.readInt();
        positionBeforeMoveToFirst = in.readInt();
    }

    protected int size() {
        return items.size();
    }

    /**
     * Index of the current item, -1 after construction or reset.
     */
    private int currentPosition = -1;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void reset() {
        items.clear();
        setCurrentPosition(-1);
        prevLimit = 0;
        positionBeforeMoveToFirst = -1;
    }

    protected void onAdded() {
        setCurrentPosition(size() - 1);
        // With a capacity of 100 and 150 items, the floor becomes 49 and getPrevSize reports 100.
        prevLimit = Math.max(prevLimit, size() - moveCapacity - 1);
        positionBeforeMoveToFirst = -1;
    }

    public boolean add(T newItem) {
        // Drops any redo entries after the cursor. With the cursor at -1, the whole list is
        // cleared.
        items.truncate(getCurrentPosition());
        boolean ret = items.add(newItem);
        onAdded();
        return ret;
    }

    public void move(int offset) {
        // A pending moveToFirst is undone by the next move, whatever the offset.
        if (positionBeforeMoveToFirst >= 0) {
            setCurrentPosition(positionBeforeMoveToFirst);
            positionBeforeMoveToFirst = -1;
            return;
        }

        setCurrentPosition(getCurrentPosition() + offset);

        // Clamps the result into the range prevLimit to size-1.
        if (getCurrentPosition() < prevLimit) {
            setCurrentPosition(prevLimit);
        } else if (getCurrentPosition() > size() - 1) {
            setCurrentPosition(size() - 1);
        }
    }

    public void moveToFirst() {
        positionBeforeMoveToFirst = getCurrentPosition();
        // Index 0 may lie below prevLimit. move never lands there, but moveToFirst does.
        setCurrentPosition(0);
    }

    public T getCurrentItem() {
        return getItemAtPosition(getCurrentPosition());
    }

    protected T getItemAtPosition(int pos) {
        // LinkedList.get throws IndexOutOfBoundsException for -1, so this throws on an empty
        // history.
        return items.get(pos);
    }

    public int getPrevSize() {
        return getCurrentPosition() - prevLimit;
    }

    public int getNextSize() {
        return size() - 1 - getCurrentPosition();
    }

    public List<T> getCurrentList() {
        // Returns a live subList view of items 0 through the cursor. With the cursor at -1 it is
        // empty.
        return items.subList(0, getCurrentPosition() + 1);
    }

    public void setCurrentPosition(int currentPosition) {
        // Only positive values past the end are pulled back to the last index. Negative values,
        // and any value on an empty list, are stored as given.
        if (size() > 0 && currentPosition > 0 && currentPosition > size() - 1) {
            this.currentPosition = size() - 1;
        } else {
            this.currentPosition = currentPosition;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(moveCapacity);
        dest.writeInt(getCurrentPosition());
        dest.writeInt(prevLimit);
        dest.writeInt(positionBeforeMoveToFirst);
    }

    private static final int DEFAULT_CAPACITY = 100;

    protected static class TruncatableLinkedList<T> extends LinkedList<T> {

        private static final long serialVersionUID = 1L;

        /**
         * removeRange is protected in AbstractList, so only a subclass can call it. A position at
         * or past the last index removes nothing.
         */
        public void truncate(int position) {
            int removeStartPosition = position + 1;
            int size = size();
            if (removeStartPosition < size()) {
                removeRange(removeStartPosition, size);
            }
        }

    }

    @SuppressWarnings("rawtypes")
    public static final Creator<HistoryList> CREATOR = new Creator<HistoryList>() {

        @SuppressWarnings("unchecked")
        @Override
        public HistoryList createFromParcel(Parcel in) {
            // Recreates only the cursor state, because the base parcel holds no items.
            return new HistoryList(in);
        }

        @Override
        public HistoryList[] newArray(int size) {
            return new HistoryList[size];
        }
    };
}
