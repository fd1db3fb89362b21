/*
 * Bundles a section's detail, its SectionDetailParam and a resource type into one object that
 * Parceler can place in a Parcel through SectionDownloadParam$$Parcelable.
 */
package com.welsatra.camera.open.activity.param;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.common.android.utils.model.BaseModel;

import org.parceler.Parcel;
import org.parceler.ParcelConverter;
import org.parceler.ParcelPropertyConverter;
import org.parceler.Parcels;

@Parcel
public class SectionDownloadParam extends BaseModel {
    /**
     * The field's type is abstract, so it is handled by the converter below instead of Parceler's
     * default field-by-field copying.
     */
    @ParcelPropertyConverter(ItemListParcelConverter.class)
    public AbstractSectionDetail sectionDetail;

    public SectionDetailParam detailParam;

    public ResourceType resourceType;

    public SectionDownloadParam() {
    }

    public SectionDownloadParam(SectionDetailParam detailParam, AbstractSectionDetail sectionDetail, ResourceType resourceType) {
        this.detailParam = detailParam;
        this.sectionDetail = sectionDetail;
        this.resourceType = resourceType;
    }

    public static class ItemListParcelConverter implements ParcelConverter<AbstractSectionDetail> {

        @Override
        public void toParcel(AbstractSectionDetail input, android.os.Parcel parcel) {
            // Wraps the detail with Parcels.wrap, which chooses a wrapper from the object's
            // runtime class, and writes it as a nested Parcelable with flags 0.
            parcel.writeParcelable(Parcels.wrap(input), 0);
        }

        @Override
        public AbstractSectionDetail fromParcel(android.os.Parcel parcel) {
            // Reads the nested Parcelable with AbstractSectionDetail's class loader and unwraps it
            // back to the detail object.
            return Parcels.unwrap(parcel.readParcelable(AbstractSectionDetail.class.getClassLoader()));
        }
    }
}
