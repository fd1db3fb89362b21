/*
 * Holds one section's stored download state, expiry inputs (download date and available days) and
 * display flags, and derives an effective status from them. getDownloadStatus combines the stored
 * status, an expiry check through ExpirableHelper and an in-progress check against the
 * SectionSummaryStateHolder singleton. Some methods read that derived status and others read the
 * raw field, so they can disagree while a download runs or after expiry. The class is Serializable
 * and annotated for Parceler, and equals and hashCode cover every instance field.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.bo.SectionSummaryStateHolder;
import com.welsatra.camera.open.resource.helper.ExpirableHelper;
import com.welsatra.camera.open.resource.helper.ZipSectionHelper;
import com.welsatra.camera.open.resource.model.attribute.Expirable;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

import org.parceler.Parcel;

@Parcel
public class SectionMeta extends BaseModel implements Expirable, Serializable {

    /**
     * Stands for "no date"; hasDownloadedDate compares against it by value.
     */
    public static final Date ZERO_DATE = new Date(0);

    private static final long serialVersionUID = -3501919387330770726L;

    static final LogObject LOG = new LogObject("njapp");

    /**
     * -1 means no index has been assigned.
     */
    public int sectionIndex = -1;

    @Deprecated
    public boolean folded = false;

    @Deprecated
    public String foldedItemName;

    @Deprecated
    public Date lastReadDateOfNewMark = ZERO_DATE;

    /**
     * Package-private, so the Parcelable companion in this package can read and set it directly;
     * callers outside see it through getDownloadStatus or getRawDownloadStatus.
     */
    DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOADED;

    public Date downloadedDate = ZERO_DATE;

    public int availableDays = 0;

    public boolean locked = false;

    public boolean mustItemValidated = false;

    /**
     * Set directly by the Parcelable companion and most constructors, which skips the zero-id
     * debug log in setSectionId.
     */
    long sectionId;

    public ResourceType resourceType;

    public SectionMeta() {
    }

    public SectionMeta(long sectionId, ResourceType resourceType) {
        this.sectionId = sectionId;
        this.resourceType = resourceType;
    }

    public SectionMeta(long sectionId, ResourceType resourceType, boolean folded) {
        this(sectionId, resourceType);
        this.folded = folded;
    }

    public SectionMeta(long sectionId, ResourceType resourceType, String foldedItemName) {
        this(sectionId, resourceType);
        this.foldedItemName = foldedItemName;
    }

    public SectionMeta(long sectionId, ResourceType resourceType, Date lastReadDateOfNewMark) {
        this(sectionId, resourceType);
        this.lastReadDateOfNewMark = lastReadDateOfNewMark;
    }

    /**
     * Unlike the other constructors, this one goes through setSectionId, so a zero id is logged in
     * debug builds.
     */
    public SectionMeta(long sectionId, ResourceType resourceType,
                       DownloadStatus downloadStatus, Date downloadedDate, int availableDays) {
        this.setSectionId(sectionId);
        this.resourceType = resourceType;
        this.downloadStatus = downloadStatus;
        this.downloadedDate = downloadedDate;
        this.availableDays = availableDays;
    }

    public DownloadStatus getDownloadStatus() {

        // DOWNLOADED is checked first, so a downloaded section past its available days reports
        // DOWNLOADED_BUT_EXPIRED, and the downloading check is never consulted for it.
        if (DownloadStatus.DOWNLOADED.equals(downloadStatus)) {
            if (isExpired(0)) {
                // 만료됨
                return DownloadStatus.DOWNLOADED_BUT_EXPIRED;
            }
            return downloadStatus;
        }

        // A section stored as NOT_DOWNLOADED that the holder reports as in progress for this id
        // and type is returned as DOWNLOADING.
        if (SectionSummaryStateHolder.instance().isDownloading(getSectionId(), resourceType)) {
            return DownloadStatus.DOWNLOADING;
        }

        return downloadStatus;
    }

    public boolean isValid() {
        // Uses the raw field, so an in-progress download or any derived status does not affect
        // validity.
        return downloadStatus == DownloadStatus.DOWNLOADED && !isExpired(0);
    }

    public boolean isDownloaded() {
        return getDownloadStatus().isDownloaded();
    }

    public DownloadStatus getRawDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isExpired() {
        // True for a derived DELETED status or an expiry with no extra grace days.
        return (DownloadStatus.DELETED.equals(getDownloadStatus()) || isExpired(0));
    }

    public boolean hasDownloadedDate() {
        return !downloadedDate.equals(ZERO_DATE);
    }

    @Override
    @Deprecated
    public boolean isReallyExpired() {
        // Passes 7 as extendDays, so this becomes true only 7 days later than the zero-day check.
        return isExpired(7);
    }

    @Override
    public boolean needToExpire() {
        // Also needs the raw status to be DOWNLOADED, so sections never downloaded get no expiry
        // action.
        return needToShowExpireWarning() && downloadStatus.equals(DownloadStatus.DOWNLOADED);
    }

    @Override
    public boolean needToShowExpireWarning() {
        return isExpired(0);
    }

    private boolean isExpired(final int extendDays) {
        return ExpirableHelper.isExpired(extendDays, availableDays, downloadedDate);
    }


    /**
     * Any raw status other than DOWNLOADED counts as valid; only a downloaded section is checked
     * against its directory on disk.
     */
    public boolean isDirValidIfDownloaded() {
        if (!DownloadStatus.DOWNLOADED.equals(downloadStatus)) {
            return true;
        }

        File sectionDir = ZipSectionHelper.getSectionDir(getSectionId(), resourceType);
        return sectionDir.exists();
    }

    public long getSectionId() {
        // A zero id is only logged in debug builds; the value is returned either way.
        if (sectionId == 0 && AppConfig.isDebug()) {
            LOG.error("getSectionId 0");
        }
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        if (sectionId == 0 && AppConfig.isDebug()) {
            LOG.error("setSectionId 0");
        }
        this.sectionId = sectionId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance never equals a SectionMeta.
        if (o == null || SectionMeta.class != o.getClass()) return false;

        SectionMeta that = (SectionMeta) o;

        if (sectionId != that.sectionId) return false;
        if (sectionIndex != that.sectionIndex) return false;
        if (folded != that.folded) return false;
        if (availableDays != that.availableDays) return false;
        if (locked != that.locked) return false;
        if (mustItemValidated != that.mustItemValidated) return false;
        if (foldedItemName != null ? !foldedItemName.equals(that.foldedItemName) : that.foldedItemName != null)
            return false;
        if (lastReadDateOfNewMark != null ? !lastReadDateOfNewMark.equals(that.lastReadDateOfNewMark) : that.lastReadDateOfNewMark != null)
            return false;
        if (downloadStatus != that.downloadStatus) return false;
        if (downloadedDate != null ? !downloadedDate.equals(that.downloadedDate) : that.downloadedDate != null)
            return false;
        return resourceType == that.resourceType;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; the fields below are
        // the same ones equals compares, so equal objects hash alike.
        int result = (int) (sectionId ^ (sectionId >>> 32));
        result = 31 * result + sectionIndex;
        result = 31 * result + (folded ? 1 : 0);
        result = 31 * result + (foldedItemName != null ? foldedItemName.hashCode() : 0);
        result = 31 * result + (lastReadDateOfNewMark != null ? lastReadDateOfNewMark.hashCode() : 0);
        result = 31 * result + (downloadStatus != null ? downloadStatus.hashCode() : 0);
        result = 31 * result + (downloadedDate != null ? downloadedDate.hashCode() : 0);
        result = 31 * result + (availableDays);
        result = 31 * result + (locked ? 1 : 0);
        result = 31 * result + (mustItemValidated ? 1 : 0);
        result = 31 * result + (resourceType != null ? resourceType.hashCode() : 0);
        return result;
    }

    public SectionMeta(SectionMeta sectionMeta) {
        this.setSectionId(sectionMeta.sectionId);
        this.sectionIndex = sectionMeta.sectionIndex;
        this.folded = sectionMeta.folded;
        this.foldedItemName = sectionMeta.foldedItemName;
        // Dates are copied into new Date objects so changing one instance's date leaves the other
        // untouched; the string and enum fields are shared references.
        this.lastReadDateOfNewMark = new Date(sectionMeta.lastReadDateOfNewMark.getTime());
        this.downloadStatus = sectionMeta.downloadStatus;
        this.downloadedDate = new Date(sectionMeta.downloadedDate.getTime());
        this.availableDays = sectionMeta.availableDays;
        this.locked = sectionMeta.locked;
        this.mustItemValidated = sectionMeta.mustItemValidated;
        this.resourceType = sectionMeta.resourceType;
    }
}
