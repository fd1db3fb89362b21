/*
 * Records one beauty edit step: the number of a base image file, the operation to apply, a second
 * operation for combining, and optional face-slimming flags. Snapshots are parcelled field by
 * field. SnapshotList adds the HistoryList cursor logic and writes the cursor ints before the
 * items, so writing and reading follow the same order.
 */
package com.welsatra.camera.open.edit.beauty;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.common.android.image.PlatformUtils;
import com.nhn.android.common.image.filter.CosmeticFilter.Operation;

import java.io.File;

public class Snapshot implements android.os.Parcelable {

    public Snapshot(int baseFileNum, Operation op, Operation opCombine) {
        this.baseFileNum = baseFileNum;
        this.operation = op;
        this.operationForCombine = opCombine;
    }

    public Snapshot setFaceSlimmingDetail(boolean[] detail) {
        // Stores the array reference itself and returns this so the call can be chained after the
        // constructor.
        this.faceSlimmingDetail = detail;
        return this;
    }

    final int baseFileNum;
    final Operation operation;
    final Operation operationForCombine;
    boolean[] faceSlimmingDetail;

    private static final String FILE_PREFIX = "beauty_base_file_";

    public static String getBaseFileName(int num) {
        // Joins the directory from PlatformUtils.getExternalFilesDir with the prefix and the
        // number, for example beauty_base_file_3.
        return PlatformUtils.getExternalFilesDir().getAbsolutePath()
                + File.separator + FILE_PREFIX + num;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // faceSlimmingDetail is left out of this text.
        sb.append("Snapshot base:").append(this.baseFileNum)
                .append(", op=").append(this.operation)
                .append(", opc=").append(this.operationForCombine);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(baseFileNum);
        dest.writeParcelable(operation, flags);
        dest.writeParcelable(operationForCombine, flags);
        // Parcel writes -1 as the length of a null array, and createBooleanArray reads that back
        // as null, so a missing detail survives the round trip.
        dest.writeBooleanArray(faceSlimmingDetail);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Operation's class loader is
     * passed so the parcelled operations can be rebuilt.
     */
    private Snapshot(Parcel in) {
        baseFileNum = in.readInt();
        operation = in.readParcelable(
                Operation.class.getClassLoader());
        operationForCombine = in.readParcelable(
                Operation.class.getClassLoader());
        faceSlimmingDetail = in.createBooleanArray();
    }

    public static final Creator<Snapshot> CREATOR
            = new Creator<Snapshot>() {
        @Override
        public Snapshot createFromParcel(Parcel in) {
            return new Snapshot(in);
        }

        @Override
        public Snapshot[] newArray(int size) {
            return new Snapshot[size];
        }
    };

    public static class SnapshotList extends HistoryList<Snapshot>
            implements Parcelable {

        public SnapshotList(int moveCapacity) {
            super(moveCapacity);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The items follow the four cursor ints written by the base class.
            dest.writeTypedList(items);
        }

        private SnapshotList(Parcel in) {
            super(in);
            // super(in) must consume the cursor ints first so that the typed list starts at the
            // right offset.
            in.readTypedList(items, Snapshot.CREATOR);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("SnapshotList")
                    .append(" cur=").append(this.getCurrentPosition())
                    .append(" ").append(this.items);
            return sb.toString();
        }

        /**
         * Hides HistoryList.CREATOR so that unparcelling a SnapshotList restores its items too.
         */
        public static final Creator<SnapshotList> CREATOR
                = new Creator<SnapshotList>() {
            @Override
            public SnapshotList createFromParcel(Parcel in) {
                return new SnapshotList(in);
            }

            @Override
            public SnapshotList[] newArray(int size) {
                return new SnapshotList[size];
            }
        };
    }


}
