/*
 * Parcel wrapper that writes an AbstractSectionDetail field by field and rebuilds it in the same
 * order. write and read must keep exactly matching field sequences, or every later value is read
 * as the wrong type. An IdentityCollection shared across one write or read records each instance
 * under an integer key, so an object met again is written only as its key and read back as the
 * same instance. The nested SectionMeta goes through SectionMeta$$Parcelable with the same map.
 */
package com.welsatra.camera.open.resource.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AbstractSectionDetail$$Parcelable implements Parcelable, ParcelWrapper<AbstractSectionDetail> {

  private AbstractSectionDetail abstractSectionDetail;

  public AbstractSectionDetail$$Parcelable(AbstractSectionDetail detail) {
    abstractSectionDetail = detail;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts a fresh identity map, so keys are only meaningful within this
    // one parcel.
    write(abstractSectionDetail, parcel, flags, new IdentityCollection());
  }

  @SuppressWarnings("unchecked")
  public static void write(AbstractSectionDetail detail, Parcel parcel, int flags, IdentityCollection identityMap) {
    // An instance already written in this parcel is emitted as its key alone, with no fields; read
    // resolves that key back to the earlier object.
    int key = identityMap.getKey(detail);
    if (key != -1) {
      parcel.writeInt(key);
    } else {
      // The new key goes first so read can register the instance before it reads the fields.
      int newKey = identityMap.put(detail);
      parcel.writeInt(newKey);
      parcel.writeInt(detail.discounted ? 1 : 0);
      parcel.writeParcelable(detail.sampleImageType, flags);
      parcel.writeString(detail.backgroundColor);
      parcel.writeString(detail.copyright);
      parcel.writeString(detail.author);
      // -1 marks a null list and keeps it distinct from an empty one, which writes size 0; read
      // turns any negative size back into null.
      if (detail.sampleImageList == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(detail.sampleImageList.size());
        for (String string : detail.sampleImageList) {
          parcel.writeString(string);
        }
      }
      parcel.writeString(detail.appDescription);
      parcel.writeString(detail.link);
      parcel.writeString(detail.description);
      parcel.writeInt(detail.serialLength);
      parcel.writeLong(detail.packageSize);
      parcel.writeInt(detail.lastProgress);
      parcel.writeInt(detail.purchasedCount);
      parcel.writeInt(detail.detailControlEnabled ? 1 : 0);
      parcel.writeString(detail.designatedCountries);
      parcel.writeString(detail.bannedCountries);
      // promotionModel goes through Java serialization, so it must be Serializable.
      parcel.writeSerializable(detail.promotionModel);
      parcel.writeInt(detail.missionCount);
      parcel.writeString(detail.regularPriceProductId);
      parcel.writeParcelable(detail.advertisedApp, flags);
      parcel.writeInt(detail.availableDays);
      parcel.writeLong(detail.updated);
      parcel.writeString(detail.mustUrl);
      parcel.writeString(detail.productId);
      parcel.writeParcelable(detail.purchaseMeta, flags);
      parcel.writeParcelable(detail.marketInfo, flags);
      // Passing the same identity map lets a SectionMeta referenced more than once be written
      // once.
      SectionMeta$$Parcelable.write(detail.sectionMeta, parcel, flags, identityMap);
      parcel.writeInt(detail.version);
      parcel.writeLong(detail.newMarkDateTimestamp);
      parcel.writeLong(detail.downloadableDateTimestamp);
      // The enum is stored by constant name, and null as a null string; on read, Enum.valueOf
      // throws IllegalArgumentException for a name that SaleType does not have.
      parcel.writeString(detail.saleType == null ? null : detail.saleType.name());
      parcel.writeString(detail.name);
      parcel.writeParcelable(detail.downloadType, flags);
      parcel.writeLong(detail.id);
      parcel.writeString(detail.representative);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public AbstractSectionDetail getParcel() {
    return abstractSectionDetail;
  }

  public static final Parcelable.Creator<AbstractSectionDetail$$Parcelable> CREATOR = new Creator<AbstractSectionDetail$$Parcelable>() {


    @Override
    public AbstractSectionDetail$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read also starts a fresh identity map to match the one used by
      // writeToParcel.
      return new AbstractSectionDetail$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public AbstractSectionDetail$$Parcelable[] newArray(int size) {
      return new AbstractSectionDetail$$Parcelable[size];
    }
  };

  @SuppressWarnings("unchecked")
  public static AbstractSectionDetail read(Parcel parcel, IdentityCollection identityMap) {
    int key = parcel.readInt();
    // A known key means the instance was already read. A key that is still reserved means its
    // construction is not finished, so an error is raised instead of returning a half-built
    // object.
    if (identityMap.containsKey(key)) {
      if (identityMap.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (AbstractSectionDetail) identityMap.get(key);
    }
    // The slot is reserved and filled before any field is read, so nested reads that refer back to
    // this key get this same instance.
    int reservation = identityMap.reserve();
    AbstractSectionDetail detail = new AbstractSectionDetail();
    identityMap.put(reservation, detail);
    // Booleans were written as 1 or 0, so any other int reads as false.
    detail.discounted = parcel.readInt() == 1;
    detail.sampleImageType = parcel.readParcelable(AbstractSectionDetail$$Parcelable.class.getClassLoader());
    detail.backgroundColor = parcel.readString();
    detail.copyright = parcel.readString();
    detail.author = parcel.readString();
    int size = parcel.readInt();
    List<String> list;
    if (size < 0) {
      list = null;
    } else {
      list = new ArrayList<String>(size);
      for (int i = 0; i < size; i++) {
        String item = parcel.readString();
        list.add(item);
      }
    }
    detail.sampleImageList = list;
    detail.appDescription = parcel.readString();
    detail.link = parcel.readString();
    detail.description = parcel.readString();
    detail.serialLength = parcel.readInt();
    detail.packageSize = parcel.readLong();
    detail.lastProgress = parcel.readInt();
    detail.purchasedCount = parcel.readInt();
    detail.detailControlEnabled = parcel.readInt() == 1;
    detail.designatedCountries = parcel.readString();
    detail.bannedCountries = parcel.readString();
    detail.promotionModel = (PromotionModel) parcel.readSerializable();
    detail.missionCount = parcel.readInt();
    detail.regularPriceProductId = parcel.readString();
    detail.advertisedApp = parcel.readParcelable(AbstractSectionDetail$$Parcelable.class.getClassLoader());
    detail.availableDays = parcel.readInt();
    detail.updated = parcel.readLong();
    detail.mustUrl = parcel.readString();
    detail.productId = parcel.readString();
    detail.purchaseMeta = parcel.readParcelable(AbstractSectionDetail$$Parcelable.class.getClassLoader());
    detail.marketInfo = parcel.readParcelable(AbstractSectionDetail$$Parcelable.class.getClassLoader());
    detail.sectionMeta = SectionMeta$$Parcelable.read(parcel, identityMap);
    detail.version = parcel.readInt();
    detail.newMarkDateTimestamp = parcel.readLong();
    detail.downloadableDateTimestamp = parcel.readLong();
    String saleTypeName = parcel.readString();
    detail.saleType = saleTypeName == null ? null : Enum.valueOf(SaleType.class, saleTypeName);
    detail.name = parcel.readString();
    detail.downloadType = (DownloadType) parcel.readParcelable(AbstractSectionDetail$$Parcelable.class.getClassLoader());
    detail.id = parcel.readLong();
    detail.representative = parcel.readString();
    // Registers the finished instance again under the key read from the parcel.
    identityMap.put(key, detail);
    return detail;
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
