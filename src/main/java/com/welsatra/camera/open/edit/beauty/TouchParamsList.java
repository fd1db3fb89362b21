/*
 * Keeps an undo history of TouchParams on top of HistoryList, where one history step can add
 * several items. itemPositionMap maps each step to the index in items of that step's last item, so
 * size counts steps and getCurrentList returns every item up to the current step. The Parcel
 * constructor reads fields in the same order that writeToParcel writes them.
 */
package com.welsatra.camera.open.edit.beauty;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhn.android.common.image.filter.TouchParams;

import java.util.List;

class TouchParamsList extends HistoryList<TouchParams> implements Parcelable {

    /**
     * Entry i is the index in items of the last item belonging to step i.
     */
    private final TruncatableLinkedList<Integer> itemPositionMap = new TruncatableLinkedList<Integer>();

    public TouchParamsList(int defaultPosition) { super(defaultPosition); }

    private TouchParamsList(Parcel in) {
        super(in);

        // Must stay in the same order as writeToParcel: superclass state first, then items, then
        // the map.
        in.readTypedList(items, TouchParams.CREATOR);
        in.readList(itemPositionMap, Integer.class.getClassLoader());
    }

    @Override
    public void reset() {
        super.reset();

        itemPositionMap.clear();
    }

    @Override
    protected int size() {
        // Reports steps rather than items, so the superclass's position logic moves by whole
        // steps.
        return itemPositionMap.size();
    }

    @Override
    protected TouchParams getItemAtPosition(int position) {
        return super.getItemAtPosition(itemPositionMap.get(position));
    }

    public boolean add(List<TouchParams> paramList) {
        // Drops the map entries after the current step, then cuts items back to the last kept
        // step, so a new add discards any redo history.
        itemPositionMap.truncate(getCurrentPosition());

        int lastPosition = -1;
        if (itemPositionMap.size() > 0) {
            lastPosition = itemPositionMap.getLast();
            items.truncate(lastPosition);
        }

        boolean result;
        if (paramList == null) {
            result = items.add(null);
            // A null list records one null item as a step of its own; with an empty map it lands
            // at index 0.
            itemPositionMap.add(++lastPosition);
        } else {
            result = items.addAll(paramList);
            // For example, with lastPosition 3, adding two items places them at 4 and 5 and
            // records 5. An empty list records a step ending at the same index as the one before.
            itemPositionMap.add(lastPosition + paramList.size());
        }

        onAdded();
        return result;
    }

    @Override
    public List<TouchParams> getCurrentList() {
        // Skips a leading null item; the end index gets +1 because subList excludes its end.
        int from = items.getFirst() == null ? 1 : 0;
        int to = itemPositionMap.get(getCurrentPosition()) + 1;
        return items.subList(from, to);
    }

    @Override
    public String toString() {
        return "TouchParamsList cur=" + getCurrentPosition() + " items=" + items
                + " itemPositionMap="+ itemPositionMap;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(items);
        dest.writeList(itemPositionMap);
    }

    public static final Parcelable.Creator<TouchParamsList> CREATOR
            = new Parcelable.Creator<TouchParamsList>() {
        @Override
        public TouchParamsList createFromParcel(Parcel in) {
            return new TouchParamsList(in);
        }

        @Override
        public TouchParamsList[] newArray(int size) {
            return new TouchParamsList[size];
        }
    };
}
