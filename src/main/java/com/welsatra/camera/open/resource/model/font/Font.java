/*
 * Describes a font as listed by the server: localized names, format, version, availability dates,
 * size and credits, plus state kept on the client. Per-font metadata lives in a FontMeta. A caller
 * swaps it in with setFontMeta and then calls populate, which copies this font's ID into it.
 * Download status has two sources. The stored status is set with setDownloadStatus, and a volatile
 * downloading flag, when true, overrides it and makes the getter report DOWNLOADING.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.LocaledName;
import com.welsatra.common.android.utils.helper.DateHelper;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

/**
 * 서버에서 받아오는 폰트 정보
 */
public class Font extends BaseModel implements Serializable {
    static final LogObject LOG = new LogObject("njapp");

    private static final long serialVersionUID = -5231759642397440637L;

    public long id;
    public String fileName;
    public int version;
    public FontFormat fontFormatType;
    public Date downloadableDate;
    public List<LocaledName> details = new ArrayList<LocaledName>();
    public int availableDays;
    public Date newMarkDate;
    public long fileSize;
    public String description;
    public String author;
    public String copyright;

    /**
     * Starts as a fresh FontMeta so the new-mark getters work before any stored meta is attached.
     * Its fontId stays 0 until populate runs.
     */
    private FontMeta fontMeta = new FontMeta(); // populate로 채움
    private DownloadStatus downloadStatus = DownloadStatus.NOT_DOWNLOADED; // 처음에는 다운로드 되어 있지 않은 상태라 가정
    /**
     * Volatile so a flag set on one thread is seen by a thread that reads getDownloadStatus.
     */
    private volatile boolean downloading;
    
    public int sortOrder = 0;

    public LocaledName getFontLocale(LocaleType locale) {
        // Returns the first localized name whose language equals the locale, or null if there is
        // none.
        for (LocaledName details : this.details) {
            if (details.language.equals(locale)) {
                return details;
            }
        }
        return null;
    }
    
    public void setDownloadStatus(DownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
    
    public boolean isDownloadableExpired() {
        return DateHelper.isDownloadableExpired(downloadableDate);
    }

    public DownloadStatus getDownloadStatus() {
        // The downloading flag takes precedence over the stored status.
        if (downloading) return DownloadStatus.DOWNLOADING;
        return downloadStatus;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getEnglishFontName() {
        for (LocaledName details : details) {
            if (details.language == LocaleType.ENGLISH) {
                return details.name;
            }
        }

        return null;
    }
    
    public Date getLastReadDateOfNewMark() {
        return fontMeta.lastReadDateOfNewMark;
    }
    
    /**
     * Replaces the meta object. Later setLastReadDateOfNewMark calls write into this object, which
     * the caller still holds.
     */
    public void setFontMeta(FontMeta fontMeta) {
        this.fontMeta = fontMeta;
    }
    
    public void setLastReadDateOfNewMark(Date lastReadDateOfNewMark) {
        this.fontMeta.lastReadDateOfNewMark = lastReadDateOfNewMark;
    }

    public FontMeta getFontMeta() {
        return fontMeta;
    }

    public void populate() {
        // Must run after setFontMeta; otherwise the newly attached meta keeps whatever fontId it
        // came with.
        fontMeta.fontId = id;
    }
}
