/*
 * Converts a StampSectionSummary to and from an Android Parcel by writing and reading its fields
 * one at a time in a fixed order. The wrapper holds one summary. writeToParcel hands it to the
 * static write, and CREATOR rebuilds it through the static read. Both sides pass one
 * IdentityCollection along, so an object met twice in the same parcel is written in full once and
 * later referred to by its integer key. The read order must match the write order field for field;
 * adding or moving a field on one side only shifts every later value.
 */
package com.welsatra.camera.open.resource.model.stamp;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.billing.MarketPrice;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.MissionType;
import com.welsatra.camera.open.resource.model.PurchaseMeta;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.camera.open.resource.model.SectionMeta$$Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StampSectionSummary$$Parcelable
    implements Parcelable, ParcelWrapper<com.welsatra.camera.open.resource.model.stamp.StampSectionSummary>
{

    /**
     * The summary this wrapper carries, stored exactly as given to the constructor and returned by
     * getParcel.
     */
    private com.welsatra.camera.open.resource.model.stamp.StampSectionSummary stampSectionSummary$$0;
    public static final Parcelable.Creator<StampSectionSummary$$Parcelable> CREATOR = new Parcelable.Creator<StampSectionSummary$$Parcelable>() {


        // Each top-level read starts a new IdentityCollection, so identity keys only link objects
        // inside this one parcel.
        public StampSectionSummary$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new StampSectionSummary$$Parcelable(StampSectionSummary$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public StampSectionSummary$$Parcelable[] newArray(int size) {
            return new StampSectionSummary$$Parcelable[size] ;
        }

    }
    ;

    public StampSectionSummary$$Parcelable(com.welsatra.camera.open.resource.model.stamp.StampSectionSummary stampSectionSummary$$2) {
        stampSectionSummary$$0 = stampSectionSummary$$2;
    }

    /**
     * Zero, because the written data holds no file descriptors.
     */
    public int describeContents() {
        return  0 ;
    }

    /**
     * A fresh IdentityCollection per call mirrors createFromParcel, so keys written here are
     * scoped to this one parcel.
     */
    public void writeToParcel(android.os.Parcel parcel$$3, int flags) {
        write(stampSectionSummary$$0, parcel$$3, flags, new IdentityCollection());
    }

    public static void write(com.welsatra.camera.open.resource.model.stamp.StampSectionSummary stampSectionSummary$$3, android.os.Parcel parcel$$4, int flags$$1, IdentityCollection identities$$0) {
        // getKey gives -1 for an object not yet written in this parcel. Any other value means it
        // was written earlier, so only that key goes out and read hands back the earlier instance.
        int identity$$0 = identities$$0 .getKey(stampSectionSummary$$3);
        if (identity$$0 != (-1)) {
            parcel$$4 .writeInt(identity$$0);
        }  else {
            // put registers the object and returns its new key. The key is written before the
            // fields so read can find the instance under the same key.
            parcel$$4 .writeInt(identities$$0 .put(stampSectionSummary$$3));
            List<Stamp> list$$0 = stampSectionSummary$$3 .stamps;
            // A null list is written as the count -1, which read turns back into null. An empty
            // list writes 0 and reads back as an empty ArrayList.
            if (list$$0 == null) {
                parcel$$4 .writeInt((-1));
            }  else {
                parcel$$4 .writeInt(list$$0 .size());
                for (Stamp stamp$$0 : stampSectionSummary$$3 .stamps) {
                    // writeParcelable records each stamp's class name before its data, which
                    // readParcelable needs to find the right creator.
                    parcel$$4 .writeParcelable(stamp$$0, flags$$1);
                }
            }
            // Enums are stored by name rather than ordinal, with null written as a null string.
            // Reordering constants keeps old data readable, but renaming one breaks Enum.valueOf
            // in read.
            com.welsatra.camera.open.resource.model.MissionType temp$$1 = stampSectionSummary$$3 .missionType;
            String temp$$2 = null;
            if (temp$$1 == null) {
                temp$$2 = null;
            }  else {
                temp$$2 = stampSectionSummary$$3 .missionType.name();
            }
            parcel$$4 .writeString(temp$$2);
            parcel$$4 .writeString(stampSectionSummary$$3 .productId);
            parcel$$4 .writeParcelable(stampSectionSummary$$3 .purchaseMeta, flags$$1);
            parcel$$4 .writeParcelable(stampSectionSummary$$3 .marketInfo, flags$$1);
            // SectionMeta goes through its own static writer with the same identity collection, so
            // a SectionMeta shared with another object in this parcel is written only once.
            SectionMeta$$Parcelable.write(stampSectionSummary$$3 .sectionMeta, parcel$$4, flags$$1, identities$$0);
            parcel$$4 .writeInt(stampSectionSummary$$3 .version);
            parcel$$4 .writeLong(stampSectionSummary$$3 .newMarkDateTimestamp);
            parcel$$4 .writeLong(stampSectionSummary$$3 .downloadableDateTimestamp);
            com.welsatra.camera.open.resource.model.SaleType temp$$5 = stampSectionSummary$$3 .saleType;
            String temp$$6 = null;
            if (temp$$5 != null) {
                temp$$6 = stampSectionSummary$$3 .saleType.name();
            }  else {
                temp$$6 = null;
            }
            parcel$$4 .writeString(temp$$6);
            parcel$$4 .writeString(stampSectionSummary$$3 .name);
            parcel$$4 .writeParcelable(stampSectionSummary$$3 .downloadType, flags$$1);
            parcel$$4 .writeLong(stampSectionSummary$$3 .id);
            parcel$$4 .writeString(stampSectionSummary$$3 .representative);
        }
    }

    public com.welsatra.camera.open.resource.model.stamp.StampSectionSummary getParcel() {
        return stampSectionSummary$$0;
    }

    /**
     * Reads the identity key first. A known key returns the instance already built from this
     * parcel; otherwise a new summary is created and filled in exactly the order write used.
     */
    public static com.welsatra.camera.open.resource.model.stamp.StampSectionSummary read(android.os.Parcel parcel$$6, IdentityCollection identities$$1) {
        int identity$$1 = parcel$$6 .readInt();
        if (identities$$1 .containsKey(identity$$1)) {
            // A key that is still reserved means that instance is being built further up this same
            // read, a loop that cannot be resolved, so reading stops with
            // ParcelerRuntimeException.
            if (identities$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.welsatra.camera.open.resource.model.stamp.StampSectionSummary) identities$$1 .get(identity$$1));
        }
        // A slot is reserved and the empty instance stored in it before any field is read. It is
        // registered under the key read from the parcel only at the end.
        int temp$$14 = identities$$1 .reserve();
        com.welsatra.camera.open.resource.model.stamp.StampSectionSummary stampSectionSummary$$1 = new StampSectionSummary();
        identities$$1 .put(temp$$14, stampSectionSummary$$1);
        List<Stamp> list$$1 = null;
        // A count of -1 gives null. A count n reads exactly n stamps, each loaded with this
        // class's class loader so the app's Stamp class can be found.
        int int$$0 = parcel$$6 .readInt();
        if (int$$0 < 0) {
            list$$1 = null;
        }  else {
            list$$1 = new ArrayList<Stamp>(int$$0);
            for (int i$$0 = 0; i$$0 < int$$0; i$$0++) {
                list$$1 .add(((Stamp) parcel$$6 .readParcelable(StampSectionSummary$$Parcelable.class .getClassLoader())));
            }
        }
        stampSectionSummary$$1 .stamps = list$$1;
        com.welsatra.camera.open.resource.model.MissionType temp$$7 = null;
        String str$$0 = parcel$$6 .readString();
        if (str$$0 == null) {
            temp$$7 = null;
        }  else {
            // Enum.valueOf throws IllegalArgumentException if the stored name is no longer a
            // MissionType constant.
            temp$$7 = Enum.valueOf(MissionType.class, str$$0);
        }
        stampSectionSummary$$1 .missionType = temp$$7;
        stampSectionSummary$$1 .productId = parcel$$6 .readString();
        stampSectionSummary$$1 .purchaseMeta = ((PurchaseMeta) parcel$$6 .readParcelable(StampSectionSummary$$Parcelable.class .getClassLoader()));
        stampSectionSummary$$1 .marketInfo = ((MarketPrice) parcel$$6 .readParcelable(StampSectionSummary$$Parcelable.class .getClassLoader()));
        stampSectionSummary$$1 .sectionMeta = SectionMeta$$Parcelable.read(parcel$$6, identities$$1);
        stampSectionSummary$$1 .version = parcel$$6 .readInt();
        stampSectionSummary$$1 .newMarkDateTimestamp = parcel$$6 .readLong();
        stampSectionSummary$$1 .downloadableDateTimestamp = parcel$$6 .readLong();
        com.welsatra.camera.open.resource.model.SaleType temp$$8 = null;
        String str$$1 = parcel$$6 .readString();
        if (str$$1 != null) {
            temp$$8 = Enum.valueOf(SaleType.class, str$$1);
        }  else {
            temp$$8 = null;
        }
        stampSectionSummary$$1 .saleType = temp$$8;
        stampSectionSummary$$1 .name = parcel$$6 .readString();
        stampSectionSummary$$1 .downloadType = ((DownloadType) parcel$$6 .readParcelable(StampSectionSummary$$Parcelable.class .getClassLoader()));
        stampSectionSummary$$1 .id = parcel$$6 .readLong();
        stampSectionSummary$$1 .representative = parcel$$6 .readString();
        // Registers the finished instance under the key read at the start, so a later
        // back-reference to that key in this parcel returns this same object.
        identities$$1 .put(identity$$1, stampSectionSummary$$1);
        return stampSectionSummary$$1;
    }

}
