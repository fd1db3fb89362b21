/*
 * Adapts SectionDownloadParam to Parcelable by writing its section detail, its SectionDetailParam
 * and its resource type in a fixed order and reading them back in that same order. The nested
 * SectionDetailParam goes through SectionDetailParam$$Parcelable's static write and read with the
 * same IdentityCollection, so keys for both levels come from one collection and must be consumed
 * in matching order. An instance met again in the same pass is written only as its key.
 */
package com.welsatra.camera.open.activity.param;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.model.ResourceType;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SectionDownloadParam$$Parcelable implements Parcelable, ParcelWrapper<com.welsatra.camera.open.activity.param.SectionDownloadParam> {

    private com.welsatra.camera.open.activity.param.SectionDownloadParam sectionDownloadParam$$0;

    public SectionDownloadParam$$Parcelable(com.welsatra.camera.open.activity.param.SectionDownloadParam sectionDownloadParam$$2) {
        sectionDownloadParam$$0 = sectionDownloadParam$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(sectionDownloadParam$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(com.welsatra.camera.open.activity.param.SectionDownloadParam sectionDownloadParam$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identitys$$0) {
        // A second reference to the same object in this pass writes only its key and none of its
        // fields.
        int identity$$0 = identitys$$0.getKey(sectionDownloadParam$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
            return;
        }
        parcel$$1.writeInt(identitys$$0.put(sectionDownloadParam$$1));
        // The abstract section detail goes through the field's declared converter rather than a
        // fixed field layout, so whatever subclass it holds is wrapped as its own Parcelable.
        new com.welsatra.camera.open.activity.param.SectionDownloadParam.ItemListParcelConverter().toParcel(sectionDownloadParam$$1.sectionDetail, parcel$$1);
        // Passing identitys$$0 on means a SectionDetailParam already written in this pass is
        // written again only as its key.
        SectionDetailParam$$Parcelable.write(sectionDownloadParam$$1.detailParam, parcel$$1, flags$$0, identitys$$0);
        parcel$$1.writeParcelable(sectionDownloadParam$$1.resourceType, flags$$0);
    }

    @Override
    public com.welsatra.camera.open.activity.param.SectionDownloadParam getParcel() {
        return sectionDownloadParam$$0;
    }

    public static com.welsatra.camera.open.activity.param.SectionDownloadParam read(Parcel parcel$$3, IdentityCollection identitys$$2) {
        int identity$$1 = parcel$$3.readInt();
        if (identitys$$2.containsKey(identity$$1)) {
            if (identitys$$2.isReserved(identity$$1)) {
                // A reserved but unfinished key means a reference back to an object still being
                // built, which cannot be resolved, so reading stops.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.welsatra.camera.open.activity.param.SectionDownloadParam) identitys$$2.get(identity$$1);
        }
        int realIdentity$$0 = identitys$$2.reserve();
        com.welsatra.camera.open.activity.param.SectionDownloadParam sectionDownloadParam$$3 = new com.welsatra.camera.open.activity.param.SectionDownloadParam();
        // Stored under a reserved key before its fields are read so the instance is already in the
        // collection during the nested reads; it is stored again under the parcel's key at the
        // end.
        identitys$$2.put(realIdentity$$0, sectionDownloadParam$$3);
        sectionDownloadParam$$3.sectionDetail = ((com.welsatra.camera.open.activity.param.SectionDownloadParam.ItemListParcelConverter) new com.welsatra.camera.open.activity.param.SectionDownloadParam.ItemListParcelConverter()).fromParcel(parcel$$3);
        sectionDownloadParam$$3.detailParam = SectionDetailParam$$Parcelable.read(parcel$$3, identitys$$2);
        sectionDownloadParam$$3.resourceType = (com.welsatra.camera.open.common.model.ResourceType) parcel$$3.readParcelable(SectionDownloadParam$$Parcelable.class.getClassLoader());
        identitys$$2.put(identity$$1, sectionDownloadParam$$3);
        return sectionDownloadParam$$3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SectionDownloadParam$$Parcelable> CREATOR = new Parcelable.Creator<SectionDownloadParam$$Parcelable>() {
        @Override
        public SectionDownloadParam$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new SectionDownloadParam$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        @Override
        public SectionDownloadParam$$Parcelable[] newArray(int size) {
            return new SectionDownloadParam$$Parcelable[size];
        }
    };

}
