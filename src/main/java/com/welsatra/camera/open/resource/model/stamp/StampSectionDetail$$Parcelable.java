/*
 * Lets a StampSectionDetail travel through an Android Parcel by wrapping it as a Parceler
 * ParcelWrapper. write() and read() must handle the fields in exactly the same order and with the
 * same types, since the parcel holds no field names. Adding, removing or reordering a field in one
 * needs the same change in the other. An IdentityCollection tracks instances already handled in
 * one pass. The first time an instance is met, its new id and all its fields are written; after
 * that only its id is written, and read() resolves it back to the same object.
 */
package com.welsatra.camera.open.resource.model.stamp;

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

public class StampSectionDetail$$Parcelable
        implements Parcelable, ParcelWrapper<StampSectionDetail> {

/**
 * Android finds this static field by name when rebuilding the wrapper; each top-level read starts
 * a fresh IdentityCollection so ids from other parcels cannot match.
 */
public static final Parcelable.Creator<StampSectionDetail$$Parcelable> CREATOR = new Parcelable.Creator<StampSectionDetail$$Parcelable>() {
@Override
public StampSectionDetail$$Parcelable createFromParcel(Parcel parcel) {
        return new StampSectionDetail$$Parcelable(read(parcel, new IdentityCollection()));
        }

@Override
public StampSectionDetail$$Parcelable[] newArray(int size) {
        return new StampSectionDetail$$Parcelable[size];
        }
        };
/**
 * The wrapped detail, returned unchanged by getParcel().
 */
private StampSectionDetail stampSectionDetail$$0;

public StampSectionDetail$$Parcelable(StampSectionDetail stampSectionDetail$$2) {
        stampSectionDetail$$0 = stampSectionDetail$$2;
        }

@Override
public void writeToParcel(Parcel parcel$$2, int flags) {
        // A new IdentityCollection per top-level write scopes the identity ids to this one parcel,
        // matching the fresh collection createFromParcel uses.
        write(stampSectionDetail$$0, parcel$$2, flags, new IdentityCollection());
        }

public static void write(StampSectionDetail stampSectionDetail$$1, Parcel parcel$$3, int flags, IdentityCollection identityMap$$1) {
        // getKey gives -1 when this instance has not yet been written in the current pass.
        int identity$$1 = identityMap$$1.getKey(stampSectionDetail$$1);
        if (identity$$1 != -1) {
        // Back-reference: only the id goes out, and read() returns the instance it already built
        // for that id.
        parcel$$3.writeInt(identity$$1);
        } else {
        // put assigns the next id, written before the fields so read() can register the object
        // under it.
        parcel$$3.writeInt(identityMap$$1.put(stampSectionDetail$$1));
        parcel$$3.writeString(stampSectionDetail$$1.backgroundColorInHome);
        parcel$$3.writeInt(stampSectionDetail$$1.existSeries ? 1 : 0);
        // A null list is written as size -1 so read() can tell it apart from an empty list, which
        // is written as 0 and read back as an empty ArrayList.
        if (stampSectionDetail$$1.stamps == null) {
        parcel$$3.writeInt(-1);
        } else {
        parcel$$3.writeInt(stampSectionDetail$$1.stamps.size());
        for (Stamp stamp$$3 : stampSectionDetail$$1.stamps) {
        // Each stamp is written through its own Parcelable implementation with the same flags.
        parcel$$3.writeParcelable(stamp$$3, flags);
        }
        }
        // Booleans travel as 1 or 0; read() treats only 1 as true.
        parcel$$3.writeInt(stampSectionDetail$$1.discounted ? 1 : 0);
        parcel$$3.writeParcelable(stampSectionDetail$$1.sampleImageType, flags);
        parcel$$3.writeString(stampSectionDetail$$1.backgroundColor);
        parcel$$3.writeString(stampSectionDetail$$1.copyright);
        parcel$$3.writeString(stampSectionDetail$$1.author);
        if (stampSectionDetail$$1.sampleImageList == null) {
        parcel$$3.writeInt(-1);
        } else {
        parcel$$3.writeInt(stampSectionDetail$$1.sampleImageList.size());
        for (String sampleImage : stampSectionDetail$$1.sampleImageList) {
        parcel$$3.writeString(sampleImage);
        }
        }
        parcel$$3.writeString(stampSectionDetail$$1.appDescription);
        parcel$$3.writeString(stampSectionDetail$$1.link);
        parcel$$3.writeString(stampSectionDetail$$1.description);
        parcel$$3.writeInt(stampSectionDetail$$1.serialLength);
        parcel$$3.writeLong(stampSectionDetail$$1.packageSize);
        parcel$$3.writeInt(stampSectionDetail$$1.lastProgress);
        parcel$$3.writeInt(stampSectionDetail$$1.purchasedCount);
        parcel$$3.writeInt(stampSectionDetail$$1.detailControlEnabled ? 1 : 0);
        parcel$$3.writeString(stampSectionDetail$$1.designatedCountries);
        parcel$$3.writeString(stampSectionDetail$$1.bannedCountries);
        // promotionModel goes through Java serialization, so it must stay Serializable.
        parcel$$3.writeSerializable(stampSectionDetail$$1.promotionModel);
        parcel$$3.writeInt(stampSectionDetail$$1.missionCount);
        parcel$$3.writeString(stampSectionDetail$$1.regularPriceProductId);
        parcel$$3.writeParcelable(stampSectionDetail$$1.advertisedApp, flags);
        parcel$$3.writeInt(stampSectionDetail$$1.availableDays);
        parcel$$3.writeLong(stampSectionDetail$$1.updated);
        parcel$$3.writeString(stampSectionDetail$$1.mustUrl);
        parcel$$3.writeString(stampSectionDetail$$1.productId);
        parcel$$3.writeParcelable(stampSectionDetail$$1.purchaseMeta, flags);
        parcel$$3.writeParcelable(stampSectionDetail$$1.marketInfo, flags);
        // The nested meta is written through its own wrapper with the same identity map, so ids
        // stay consistent across both objects in one pass.
        SectionMeta$$Parcelable.write(stampSectionDetail$$1.sectionMeta, parcel$$3, flags, identityMap$$1);
        parcel$$3.writeInt(stampSectionDetail$$1.version);
        parcel$$3.writeLong(stampSectionDetail$$1.newMarkDateTimestamp);
        parcel$$3.writeLong(stampSectionDetail$$1.downloadableDateTimestamp);
        // The enum travels as its constant name, or null; read() uses Enum.valueOf, which throws
        // IllegalArgumentException for a name with no matching constant.
        parcel$$3.writeString(stampSectionDetail$$1.saleType == null ? null : stampSectionDetail$$1.saleType.name());
        parcel$$3.writeString(stampSectionDetail$$1.name);
        parcel$$3.writeParcelable(stampSectionDetail$$1.downloadType, flags);
        parcel$$3.writeLong(stampSectionDetail$$1.id);
        parcel$$3.writeString(stampSectionDetail$$1.representative);
        }
        }

@Override
public StampSectionDetail getParcel() {
        return stampSectionDetail$$0;
        }

public static StampSectionDetail read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
        // The first int is always the identity id that write() put out.
        int identity$$2 = parcel$$4.readInt();
        if (identityMap$$2.containsKey(identity$$2)) {
        // A reserved id means that instance is still being built further up this read, so it
        // cannot be handed out yet.
        if (identityMap$$2.isReserved(identity$$2)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // An already built instance is returned as is, so references shared when written stay
        // shared after reading.
        return (StampSectionDetail) identityMap$$2.get(identity$$2);
        }
        StampSectionDetail stampSectionDetail$$3;
        int identity$$3 = identityMap$$2.reserve();
        stampSectionDetail$$3 = new StampSectionDetail();
        // The empty object is registered before its fields are read, so later lookups during this
        // read can find it.
        identityMap$$2.put(identity$$3, stampSectionDetail$$3);
        stampSectionDetail$$3.backgroundColorInHome = parcel$$4.readString();
        stampSectionDetail$$3.existSeries = parcel$$4.readInt() == 1;
        int size$$1 = parcel$$4.readInt();
        List<Stamp> list$$1;
        // A negative size stands for a null list, mirroring write().
        if (size$$1 < 0) {
        list$$1 = null;
        } else {
        list$$1 = new ArrayList<Stamp>(size$$1);
        for (int i$$1 = 0; i$$1 < size$$1; i$$1++) {
        // This wrapper's class loader is used to resolve each nested Parcelable class.
        list$$1.add((Stamp) parcel$$4.readParcelable(StampSectionDetail$$Parcelable.class.getClassLoader()));
        }
        }
        stampSectionDetail$$3.stamps = list$$1;
        stampSectionDetail$$3.discounted = parcel$$4.readInt() == 1;
        stampSectionDetail$$3.sampleImageType = (AbstractSectionDetail.SampleImageType) parcel$$4.readParcelable(StampSectionDetail$$Parcelable.class.getClassLoader());
        stampSectionDetail$$3.backgroundColor = parcel$$4.readString();
        stampSectionDetail$$3.copyright = parcel$$4.readString();
        stampSectionDetail$$3.author = parcel$$4.readString();
        int size$$2 = parcel$$4.readInt();
        List<String> list$$2;
        if (size$$2 < 0) {
        list$$2 = null;
        } else {
        list$$2 = new ArrayList<String>(size$$2);
        for (int i$$2 = 0; i$$2 < size$$2; i$$2++) {
        list$$2.add(parcel$$4.readString());
        }
        }
        stampSectionDetail$$3.sampleImageList = list$$2;
        stampSectionDetail$$3.appDescription = parcel$$4.readString();
        stampSectionDetail$$3.link = parcel$$4.readString();
        stampSectionDetail$$3.description = parcel$$4.readString();
        stampSectionDetail$$3.serialLength = parcel$$4.readInt();
        stampSectionDetail$$3.packageSize = parcel$$4.readLong();
        stampSectionDetail$$3.lastProgress = parcel$$4.readInt();
        stampSectionDetail$$3.purchasedCount = parcel$$4.readInt();
        stampSectionDetail$$3.detailControlEnabled = parcel$$4.readInt() == 1;
        stampSectionDetail$$3.designatedCountries = parcel$$4.readString();
        stampSectionDetail$$3.bannedCountries = parcel$$4.readString();
        stampSectionDetail$$3.promotionModel = (PromotionModel) parcel$$4.readSerializable();
        stampSectionDetail$$3.missionCount = parcel$$4.readInt();
        stampSectionDetail$$3.regularPriceProductId = parcel$$4.readString();
        stampSectionDetail$$3.advertisedApp = (AppAdvertiseMeta) parcel$$4.readParcelable(StampSectionDetail$$Parcelable.class.getClassLoader());
        stampSectionDetail$$3.availableDays = parcel$$4.readInt();
        stampSectionDetail$$3.updated = parcel$$4.readLong();
        stampSectionDetail$$3.mustUrl = parcel$$4.readString();
        stampSectionDetail$$3.productId = parcel$$4.readString();
        stampSectionDetail$$3.purchaseMeta = (PurchaseMeta) parcel$$4.readParcelable(StampSectionDetail$$Parcelable.class.getClassLoader());
        stampSectionDetail$$3.marketInfo = (MarketPrice) parcel$$4.readParcelable(StampSectionDetail$$Parcelable.class.getClassLoader());
        stampSectionDetail$$3.sectionMeta = SectionMeta$$Parcelable.read(parcel$$4, identityMap$$2);
        stampSectionDetail$$3.version = parcel$$4.readInt();
        stampSectionDetail$$3.newMarkDateTimestamp = parcel$$4.readLong();
        stampSectionDetail$$3.downloadableDateTimestamp = parcel$$4.readLong();
        String string$$7 = parcel$$4.readString();
        // A null string gives a null saleType; otherwise the name is turned back into its
        // constant.
        stampSectionDetail$$3.saleType = string$$7 == null ? null : (SaleType) Enum.valueOf(SaleType.class, string$$7);
        stampSectionDetail$$3.name = parcel$$4.readString();
        stampSectionDetail$$3.downloadType = (DownloadType) parcel$$4.readParcelable(StampSectionDetail$$Parcelable.class.getClassLoader());
        stampSectionDetail$$3.id = parcel$$4.readLong();
        stampSectionDetail$$3.representative = parcel$$4.readString();
        // Recorded under the id read from the parcel, so back-references with that id return this
        // instance.
        identityMap$$2.put(identity$$2, stampSectionDetail$$3);
        return stampSectionDetail$$3;
        }

@Override
public int describeContents() {
        // 0 reports no special objects such as file descriptors in the parcel.
        return 0;
        }

        }
