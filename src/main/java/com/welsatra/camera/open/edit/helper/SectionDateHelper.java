/*
 * Decides whether a section's "new" mark should show and whether its download or purchase window
 * has lapsed, by running early-return checks on the section and its SectionMeta before handing the
 * date comparison to the inherited DateHelper overloads. resetLastReadDate clears the last-read
 * date in memory at once and writes it to the section DAO on the DB IO executor.
 */
package com.welsatra.camera.open.edit.helper;

import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionSummary;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.DownloadType;
import com.welsatra.camera.open.resource.model.SaleType;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.camera.open.resource.model.stamp.NewmarkSectionSummary;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.helper.HandyAsyncCommandEx;
import com.welsatra.common.android.utils.helper.HandyAsyncTaskEx;
import com.welsatra.common.android.utils.helper.ThreadingPolicy;

import java.util.Date;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.LogObject;

public class SectionDateHelper extends DateHelper {

    private static final LogObject LOG = new LogObject("SectionDateHelper");

    /**
     * Clears the in-memory date on the caller's thread, then persists it asynchronously. It
     * returns early when the date is already ZERO_DATE, so repeated calls queue no further writes.
     * sectionMeta must be non-null.
     */
    public static void resetLastReadDate(final ResourceType resourceType, final SectionMeta sectionMeta) {
        if (SectionMeta.ZERO_DATE.equals(sectionMeta.lastReadDateOfNewMark)) {
            return;
        }
        if (AppConfig.isDebug()) {
            LOG.warn(String.format("resetLastReadDate (%s, %d)", resourceType, sectionMeta.getSectionId()));
        }
        // The background task reads this field when it runs, so the value written is whatever the
        // field holds at that moment, not a copy taken here.
        sectionMeta.lastReadDateOfNewMark = SectionMeta.ZERO_DATE;
        new HandyAsyncTaskEx(new HandyAsyncCommandEx() {

            public boolean executeExceptionSafely() throws Exception {
                resourceType.getSectionMetaDao().update(sectionMeta.getSectionId(), sectionMeta.lastReadDateOfNewMark);
                return true;
            }

            public void onResult(boolean result, Exception exception) {
            }

        }).executeOnExecutor(ThreadingPolicy.DB_IO_EXECUTOR);
    }

    /**
     * Checks run in order and any match hides the mark: a manual section already downloaded, a
     * purchased and valid section, a zero newmark timestamp, or a downloadable date already
     * passed. Otherwise the newmark date, last-read date and now go to the inherited three-date
     * overload. getSectionMeta must be non-null on both paths that read it.
     */
    public static boolean isNewMarkVisible(AbstractSectionSummary section, Date now) {
        if (section.getDownloadType() == DownloadType.MANUAL) {
            SectionMeta sectionMeta = section.getSectionMeta();
            if (sectionMeta.isDownloaded()) {
                return false;
            }
        }

        if (section.isPurchasedAndValid()) {
            return false;
        }

        if (section.newMarkDateTimestamp == 0L) {
            return false;
        }

        // The test is strictly after, so a now equal to the downloadable date still reaches the
        // date comparison.
        if (section.getDownloadableDate() != null && now.after(section.getDownloadableDate())) {
            return false;
        }
        SectionMeta sectionMeta = section.getSectionMeta();
        return isNewMarkVisible(section.getNewmarkDate(), sectionMeta.lastReadDateOfNewMark, now);
    }

    /**
     * Unlike the summary overload, a null SectionMeta is allowed and passes null as the last-read
     * date. There are no purchase, timestamp or downloadable-date checks here.
     */
    public static boolean isNewMarkVisible(NewmarkSectionSummary newmarkSection, Date now) {
        SectionMeta sectionMeta = newmarkSection.getSectionMeta();
        if (sectionMeta != null && sectionMeta.isDownloaded()) {
            return false;
        }
        if (newmarkSection.newMarkDate == null) {
            return false;
        }
        return isNewMarkVisible(newmarkSection.newMarkDate, sectionMeta != null ? sectionMeta.lastReadDateOfNewMark : null, now);
    }

    /**
     * Only a manual-download section that is NOT_DOWNLOADED and has a downloadable date can count
     * as expired. The date test itself is the inherited single-date overload.
     */
    public static boolean isDownloadableExpired(AbstractSectionSummary section) {
        if (section.getDownloadType() != DownloadType.MANUAL) {
            return false;
        }
        SectionMeta sectionMeta = section.getSectionMeta();
        if (sectionMeta.getDownloadStatus() != DownloadStatus.NOT_DOWNLOADED) {
            return false;
        }
        if (section.getDownloadableDate() != null) {
            return isDownloadableExpired(section.getDownloadableDate());
        }
        return false;
    }

    /**
     * Uses the same downloadable date and inherited test as isDownloadableExpired, but applies to
     * paid sections and ignores download type and status.
     */
    public static boolean isPurchasableExpired(AbstractSectionSummary section) {
        if (section.saleType != SaleType.PAID) {
            return false;
        }
        if (section.getDownloadableDate() != null) {
            return isDownloadableExpired(section.getDownloadableDate());
        }
        return false;
    }

}
