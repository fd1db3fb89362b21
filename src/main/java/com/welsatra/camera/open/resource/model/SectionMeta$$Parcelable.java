/*
 * Wraps a SectionMeta so it can travel through an Android Parcel, and restores it on the other
 * side. write and read keep an IdentityCollection that maps each instance to an integer. An
 * instance already seen is written as that integer alone, and the reader resolves it to the same
 * object. read must consume fields in exactly the order write emits them, since a Parcel has no
 * field names and any mismatch shifts every later value.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.ResourceType;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SectionMeta$$Parcelable
        implements Parcelable, ParcelWrapper<SectionMeta> {

    private SectionMeta sectionMeta$$0;

    public SectionMeta$$Parcelable(SectionMeta sectionMeta) {
        sectionMeta$$0 = sectionMeta;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh identity map per top-level write means numbering restarts for every parcel,
        // matching the fresh map that CREATOR uses when reading.
        write(sectionMeta$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(SectionMeta sectionMeta, Parcel parcel, int flags,
                             IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet written in this parcel.
        int identity = identityMap.getKey(sectionMeta);
        if (identity != -1) {
            // A repeated instance becomes a back-reference: only its identity number goes out, and
            // no fields follow.
            parcel.writeInt(identity);
        } else {
            // The newly assigned identity precedes the fields so the reader can register the
            // object before reading them.
            parcel.writeInt(identityMap.put(sectionMeta));
            parcel.writeInt(sectionMeta.sectionIndex);
            parcel.writeSerializable(sectionMeta.lastReadDateOfNewMark);
            // Booleans travel as 1 or 0 and are read back as "== 1".
            parcel.writeInt(sectionMeta.mustItemValidated ? 1 : 0);
            parcel.writeSerializable(sectionMeta.downloadedDate);
            parcel.writeLong(sectionMeta.sectionId);
            parcel.writeParcelable(sectionMeta.downloadStatus, flags);
            parcel.writeInt(sectionMeta.locked ? 1 : 0);
            parcel.writeInt(sectionMeta.folded ? 1 : 0);
            parcel.writeInt(sectionMeta.availableDays);
            parcel.writeString(sectionMeta.foldedItemName);
            parcel.writeParcelable(sectionMeta.resourceType, flags);
        }
    }

    @Override
    public SectionMeta getParcel() {
        return sectionMeta$$0;
    }

    public static final Parcelable.Creator<SectionMeta$$Parcelable> CREATOR =
            new Parcelable.Creator<SectionMeta$$Parcelable>() {
                @Override
                public SectionMeta$$Parcelable createFromParcel(Parcel parcel) {
                    return new SectionMeta$$Parcelable(
                            read(parcel, new IdentityCollection()));
                }

                @Override
                public SectionMeta$$Parcelable[] newArray(int size) {
                    return new SectionMeta$$Parcelable[size];
                }
            };

    public static SectionMeta read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known identity means this instance was already read from the same parcel, so the
        // existing object is returned instead of reading fields.
        if (identityMap.containsKey(identity)) {
            // Reserved but not yet filled means the identity refers to an object still being
            // built, which cannot be resolved.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }

            return (SectionMeta) identityMap.get(identity);
        } else {
            // The key is reserved and bound to the empty object before any field is read, so
            // nested references back to it resolve to this same instance.
            int reservedKey = identityMap.reserve();
            SectionMeta sectionMeta = new SectionMeta();
            identityMap.put(reservedKey, sectionMeta);
            sectionMeta.sectionIndex = parcel.readInt();
            sectionMeta.lastReadDateOfNewMark = (Date) parcel.readSerializable();
            sectionMeta.mustItemValidated = parcel.readInt() == 1;
            sectionMeta.downloadedDate = (Date) parcel.readSerializable();
            sectionMeta.sectionId = parcel.readLong();
            // Nested parcelables are loaded with this wrapper's class loader.
            sectionMeta.downloadStatus = (DownloadStatus) parcel.readParcelable(
                    SectionMeta$$Parcelable.class.getClassLoader());
            sectionMeta.locked = parcel.readInt() == 1;
            sectionMeta.folded = parcel.readInt() == 1;
            sectionMeta.availableDays = parcel.readInt();
            sectionMeta.foldedItemName = parcel.readString();
            sectionMeta.resourceType = (ResourceType) parcel.readParcelable(
                    SectionMeta$$Parcelable.class.getClassLoader());
            // The object is also registered under the identity number taken from the parcel, which
            // later back-references will carry.
            identityMap.put(identity, sectionMeta);
            return sectionMeta;
        }
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so no content flags are
        // reported.
        return 0;
    }
}
