/*
 * Parceler wrapper that flattens a FrameSectionDetail into an Android Parcel and rebuilds it. A
 * Parcel has no field names, so write and read must visit fields in exactly the same order with
 * the same encodings; a new field has to go at the same position in both. An IdentityCollection,
 * shared with SectionMeta$$Parcelable, records each object once. An object met again is written
 * only as its identity key and read back as the same instance. Lists are written with a size
 * prefix, where -1 stands for null.
 */
package com.welsatra.camera.open.resource.model.frame;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.common.billing.MarketPrice;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.AppAdvertiseMeta;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.PromotionModel;
import com.welsatra.camera.open.resource.model.PurchaseMeta;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.camera.open.resource.model.SectionMeta$$Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FrameSectionDetail$$Parcelable
    implements Parcelable, ParcelWrapper<FrameSectionDetail> {

  private FrameSectionDetail frameSectionDetail;

  public FrameSectionDetail$$Parcelable(FrameSectionDetail detail) {
    // Wraps the detail without copying it; getParcel returns this same reference.
    frameSectionDetail = detail;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A fresh IdentityCollection per top-level write means shared references are detected only
    // within this one parcel.
    write(frameSectionDetail, parcel, flags, new IdentityCollection());
  }

  public static void write(FrameSectionDetail detail, Parcel parcel, int flags, IdentityCollection identityMap) {
    int identity = identityMap.getKey(detail);
    // A key other than -1 means this detail was already written, so only its key is emitted; this
    // stops shared references and cycles from being written twice.
    if (identity != -1) {
      parcel.writeInt(identity);
      return;
    }
    // The new key is written first; read uses it to register the rebuilt detail.
    parcel.writeInt(identityMap.put(detail));
    List<Frame> frames = detail.frames;
    // Writing -1 for null and the size otherwise keeps a null list distinct from an empty one.
    if (frames == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(frames.size());
      for (Frame frame : detail.frames) {
        parcel.writeParcelable(frame, flags);
      }
    }
    parcel.writeString(detail.endBackgroundColor);
    // Booleans are written as 1 or 0, and read treats only 1 as true.
    parcel.writeInt(detail.discounted ? 1 : 0);
    parcel.writeParcelable(detail.sampleImageType, flags);
    parcel.writeString(detail.backgroundColor);
    parcel.writeString(detail.copyright);
    parcel.writeString(detail.author);
    List<String> sampleImageList = detail.sampleImageList;
    if (sampleImageList == null) {
      parcel.writeInt(-1);
    } else {
      parcel.writeInt(sampleImageList.size());
      for (String sampleImage : detail.sampleImageList) {
        parcel.writeString(sampleImage);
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
    // Uses Java serialization, so PromotionModel must stay Serializable.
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
    // Passes the same identityMap, so a SectionMeta referenced more than once is written once.
    SectionMeta$$Parcelable.write(detail.sectionMeta, parcel, flags, identityMap);
    parcel.writeInt(detail.version);
    parcel.writeLong(detail.newMarkDateTimestamp);
    parcel.writeLong(detail.downloadableDateTimestamp);
    SaleType saleType = detail.saleType;
    // Stores the enum by name, or null for no value; read uses Enum.valueOf, which throws
    // IllegalArgumentException for a name that no longer exists.
    parcel.writeString(saleType == null ? null : saleType.name());
    parcel.writeString(detail.name);
    parcel.writeParcelable(detail.downloadType, flags);
    parcel.writeLong(detail.id);
    parcel.writeString(detail.representative);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public FrameSectionDetail getParcel() {
    return frameSectionDetail;
  }

  public static final Parcelable.Creator<FrameSectionDetail$$Parcelable> CREATOR = new Creator<FrameSectionDetail$$Parcelable>() {
    @Override
    public FrameSectionDetail$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read gets its own IdentityCollection, matching writeToParcel.
      return new FrameSectionDetail$$Parcelable(read(parcel, new IdentityCollection()));
    }

    @Override
    public FrameSectionDetail$$Parcelable[] newArray(int size) {
      return new FrameSectionDetail$$Parcelable[size];
    }
  };

  public static FrameSectionDetail read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known key is either a finished object, returned as the shared instance, or a reserved one
    // still being built, which signals a reference loop.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (FrameSectionDetail) identityMap.get(identity);
    }
    // The detail is registered under a reserved key before its fields are read, so nested reads
    // that point back to it find this same object.
    int reservedKey = identityMap.reserve();
    FrameSectionDetail detail = new FrameSectionDetail();
    identityMap.put(reservedKey, detail);
    int frameCount = parcel.readInt();
    // A negative count yields a null list, and the loop below then runs zero times.
    ArrayList<Frame> frameList = frameCount < 0 ? null : new ArrayList<Frame>(frameCount);
    for (int i = 0; i < frameCount; i++) {
      frameList.add((Frame) parcel.readParcelable(FrameSectionDetail$$Parcelable.class.getClassLoader()));
    }
    detail.frames = frameList;
    detail.endBackgroundColor = parcel.readString();
    detail.discounted = parcel.readInt() == 1;
    detail.sampleImageType = (AbstractSectionDetail.SampleImageType) parcel.readParcelable(FrameSectionDetail$$Parcelable.class.getClassLoader());
    detail.backgroundColor = parcel.readString();
    detail.copyright = parcel.readString();
    detail.author = parcel.readString();
    int sampleImageCount = parcel.readInt();
    ArrayList<String> sampleImageList = sampleImageCount < 0 ? null : new ArrayList<String>(sampleImageCount);
    for (int i = 0; i < sampleImageCount; i++) {
      sampleImageList.add(parcel.readString());
    }
    detail.sampleImageList = sampleImageList;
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
    detail.advertisedApp = (AppAdvertiseMeta) parcel.readParcelable(FrameSectionDetail$$Parcelable.class.getClassLoader());
    detail.availableDays = parcel.readInt();
    detail.updated = parcel.readLong();
    detail.mustUrl = parcel.readString();
    detail.productId = parcel.readString();
    detail.purchaseMeta = (PurchaseMeta) parcel.readParcelable(FrameSectionDetail$$Parcelable.class.getClassLoader());
    detail.marketInfo = (MarketPrice) parcel.readParcelable(FrameSectionDetail$$Parcelable.class.getClassLoader());
    detail.sectionMeta = SectionMeta$$Parcelable.read(parcel, identityMap);
    detail.version = parcel.readInt();
    detail.newMarkDateTimestamp = parcel.readLong();
    detail.downloadableDateTimestamp = parcel.readLong();
    String saleTypeName = parcel.readString();
    detail.saleType = saleTypeName == null ? null : Enum.valueOf(SaleType.class, saleTypeName);
    detail.name = parcel.readString();
    detail.downloadType = (DownloadType) parcel.readParcelable(FrameSectionDetail$$Parcelable.class.getClassLoader());
    detail.id = parcel.readLong();
    detail.representative = parcel.readString();
    // Also registers the detail under the key written by the sender, so later back-references
    // using that key resolve to this object.
    identityMap.put(identity, detail);
    return detail;
  }
}
