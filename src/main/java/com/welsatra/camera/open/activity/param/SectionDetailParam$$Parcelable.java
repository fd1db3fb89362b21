/*
 * Adapts SectionDetailParam to Parcelable by writing and reading its fields one by one, recording
 * each instance under an integer key in an IdentityCollection. The static write and read take the
 * collection from the caller, so an enclosing object's wrapper can share one collection with
 * nested objects; writeToParcel and CREATOR each start a fresh one. Both must keep the same order:
 * eventId, editMode, the forward flag, sectionId, headerGradientColor, resourceType.
 */
package com.welsatra.camera.open.activity.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.EditMode;
import com.welsatra.camera.open.common.model.ResourceType;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SectionDetailParam$$Parcelable implements Parcelable, ParcelWrapper<com.welsatra.camera.open.activity.param.SectionDetailParam> {

    private com.welsatra.camera.open.activity.param.SectionDetailParam sectionDetailParam$$0;

    public SectionDetailParam$$Parcelable(com.welsatra.camera.open.activity.param.SectionDetailParam sectionDetailParam$$2) {
        sectionDetailParam$$0 = sectionDetailParam$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(sectionDetailParam$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.welsatra.camera.open.activity.param.SectionDetailParam sectionDetailParam$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identitys$$0) {
        // An instance already written in this pass is recorded only by its key, so repeated
        // references are not written twice and read back as the same object.
        int identity$$0 = identitys$$0.getKey(sectionDetailParam$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
            return;
        }
        parcel$$1.writeInt(identitys$$0.put(sectionDetailParam$$1));
        parcel$$1.writeInt(sectionDetailParam$$1.eventId);
        com.welsatra.camera.open.common.model.EditMode editMode$$0 = sectionDetailParam$$1.editMode;
        // The enum travels as its constant name, or a null string for no mode, and is restored
        // with Enum.valueOf, so a name that no longer matches a constant makes reading throw.
        parcel$$1.writeString(editMode$$0 == null ? null : editMode$$0.name());
        parcel$$1.writeInt(sectionDetailParam$$1.ableToForwardResultToShop ? 1 : 0);
        parcel$$1.writeLong(sectionDetailParam$$1.sectionId);
        // -1 marks a null array, distinct from an empty one: null writes -1, an empty array writes
        // 0, and {a, b} writes 2, a, b.
        if (sectionDetailParam$$1.headerGradientColor == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(sectionDetailParam$$1.headerGradientColor.length);
            for (int i$$0 = 0; i$$0 < sectionDetailParam$$1.headerGradientColor.length; i$$0++) {
                parcel$$1.writeInt(sectionDetailParam$$1.headerGradientColor[i$$0]);
            }
        }
        parcel$$1.writeParcelable(sectionDetailParam$$1.resourceType, flags$$0);
    }

    @Override
    public com.welsatra.camera.open.activity.param.SectionDetailParam getParcel() {
        return sectionDetailParam$$0;
    }

    public static com.welsatra.camera.open.activity.param.SectionDetailParam read(Parcel parcel$$3, IdentityCollection identitys$$2) {
        int identity$$1 = parcel$$3.readInt();
        // A key seen before returns the stored instance, but a key that is still only reserved
        // means this object is being built further up the same read, so it stops with an exception
        // rather than return a half-made object.
        if (identitys$$2.containsKey(identity$$1)) {
            if (identitys$$2.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.welsatra.camera.open.activity.param.SectionDetailParam) identitys$$2.get(identity$$1);
        }
        // The new, empty object is stored under a freshly reserved key before its fields are read,
        // and under the key read from the parcel once all fields are set.
        int realIdentity$$0 = identitys$$2.reserve();
        com.welsatra.camera.open.activity.param.SectionDetailParam sectionDetailParam$$3 = new com.welsatra.camera.open.activity.param.SectionDetailParam();
        identitys$$2.put(realIdentity$$0, sectionDetailParam$$3);
        sectionDetailParam$$3.eventId = parcel$$3.readInt();
        String s$$0 = parcel$$3.readString();
        sectionDetailParam$$3.editMode = (s$$0 == null ? null : Enum.valueOf(com.welsatra.camera.open.common.model.EditMode.class, s$$0));
        sectionDetailParam$$3.ableToForwardResultToShop = parcel$$3.readInt() == 1;
        sectionDetailParam$$3.sectionId = parcel$$3.readLong();
        int int$$0 = parcel$$3.readInt();
        sectionDetailParam$$3.headerGradientColor = (int[]) null;
        // Only a length of zero or more builds an array, so -1 leaves the field null and 0 yields
        // an empty array.
        if (int$$0 >= 0) {
            int[] int$$1 = new int[int$$0];
            for (int i$$1 = 0; i$$1 < int$$0; i$$1++) {
                int$$1[i$$1] = parcel$$3.readInt();
            }
            sectionDetailParam$$3.headerGradientColor = int$$1;
        }
        sectionDetailParam$$3.resourceType = (com.welsatra.camera.open.common.model.ResourceType) parcel$$3.readParcelable(SectionDetailParam$$Parcelable.class.getClassLoader());
        identitys$$2.put(identity$$1, sectionDetailParam$$3);
        return sectionDetailParam$$3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SectionDetailParam$$Parcelable> CREATOR = new Parcelable.Creator<SectionDetailParam$$Parcelable>() {
        @Override
        public SectionDetailParam$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new SectionDetailParam$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public SectionDetailParam$$Parcelable[] newArray(int size) {
            return new SectionDetailParam$$Parcelable[size];
        }
    };

}
