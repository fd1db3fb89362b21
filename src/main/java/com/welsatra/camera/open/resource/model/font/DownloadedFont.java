/*
 * Records a font already stored on the device: its ID, file name, format, usage period, status,
 * download date and localized names. The names are kept as a list and can be converted to and from
 * a JSON string with Gson. Expiry is decided by ExpirableHelper, called with a buffer of 0 for the
 * warning and EXPIRE_WARN_AVAILABLE_DAY for real expiry. needToExpire further requires DOWNLOADED
 * status. The sort order is set from outside and is the only thing compareTo uses.
 * isValidIfDownloaded checks that a DOWNLOADED font's file actually exists on disk.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.resource.helper.ExpirableHelper;
import com.welsatra.camera.open.resource.helper.ZipFontHelper;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.LocaledName;
import com.welsatra.camera.open.resource.model.attribute.Expirable;
import com.welsatra.common.android.utils.model.BaseModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.naver.android.commons.lang.LogObject;

public class DownloadedFont extends BaseModel implements Serializable, Expirable, Comparable<DownloadedFont> {
    static final LogObject LOG = new LogObject("database");

    private static final long serialVersionUID = -5231759642397440637L;

    public long id;
    public String fileName;
    public FontFormat fontFormat;
    public int availableDays;
    /**
     * Defaults to DOWNLOADED, so a newly built record counts as stored on disk unless the status
     * is changed.
     */
    public DownloadStatus downloadStatus = DownloadStatus.DOWNLOADED;
    public Date downloadedDate;

    /**
     * The six-argument constructor assigns the caller's list itself, so later changes to that list
     * also show up here.
     */
    public List<LocaledName> details = new ArrayList<LocaledName>();

    private int sortOrder = 0;

    public File getFontFile() {
        return ZipFontHelper.getFontFile(id, fontFormat);
    }

    /**
     * Sets only the format to TTF; every other field keeps its default.
     */
    public DownloadedFont() {
        fontFormat = FontFormat.TTF;
    }

    public DownloadedFont(long id, String fileName, FontFormat fontFormat, int availableDays, Date downloadedDate, List<LocaledName> localedNames) {
        this.id = id;
        this.fileName = fileName;
        this.fontFormat = fontFormat;
        this.availableDays = availableDays;
        this.downloadedDate = downloadedDate;
        this.details = localedNames;
    }

    /**
     * Copies fields from a server Font. The details list is the same object as font.details, not a
     * copy.
     */
    public DownloadedFont(Font font, Date downloadedDate) {
        this(font.id, font.fileName, font.fontFormatType, font.availableDays, downloadedDate, font.details);
    }

    public LocaledName getFontLocale(LocaleType locale) {
        // Returns the first entry whose language equals the requested locale, or null if there is
        // none.
        for (LocaledName localedName : details) {
            if (localedName.language.equals(locale)) {
                return localedName;
            }
        }
        return null;
    }

    public String getDetailsByJson() {
        return new Gson().toJson(details);
    }
    
    /**
     * If Gson returns null, or parsing throws, the existing details list is left as it was. A
     * parse failure is only logged.
     */
    public void setDetailsByJson(String detailsByJson) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<LocaledName>>() {}.getType();
        try {            
            List<LocaledName> tempDetails = gson.fromJson(detailsByJson, listType);
            if (tempDetails == null) {
                return;
            }
            
            details = tempDetails;
        } catch (Exception ex) {
            LOG.warn(ex);
        }
    }
    
    @Override
    public boolean isReallyExpired() {
        // Passes EXPIRE_WARN_AVAILABLE_DAY (7) as the buffer, while the warning check passes 0.
        // How the buffer moves the cutoff is decided by ExpirableHelper.
        return isExpired(EXPIRE_WARN_AVAILABLE_DAY);
    }

    @Override
    public boolean needToExpire() {
        // True only when the warning condition holds and the font is still in DOWNLOADED status.
        return needToShowExpireWarning() && downloadStatus.equals(DownloadStatus.DOWNLOADED);
    }

    @Override
    public boolean needToShowExpireWarning() {
        return isExpired(0);
    }

    private boolean isExpired(int availableDaysBuffer) {
        return ExpirableHelper.isExpired(availableDaysBuffer, downloadStatus, availableDays, downloadedDate);
    }

    public String getEnglishFontName() {
        // The loop variable shadows the details field. The method returns the first English name,
        // or null if there is none.
        for (LocaledName details : details) {
            if (details.language == LocaleType.ENGLISH) {
                return details.name;
            }
        }

        return null;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compareTo(DownloadedFont another) {
        // Orders fonts by ascending sortOrder: 2 compared with 5 gives -3, so 2 sorts first.
        return sortOrder - another.sortOrder;
    }

    /** 
     * 폰트 다운로드 완료 상태이지만 실제로 폰트 파일이 없는 경우를 체크함.
     * 
     * 다운로드 완료 상태가 아니면 true 리턴
     */
    public boolean isValidIfDownloaded() {
        // Any status other than DOWNLOADED passes without a disk check.
        if (!DownloadStatus.DOWNLOADED.equals(downloadStatus)) return true;
        
        // Resolves the same ID-and-format path that getFontFile uses.
        File fontFile = ZipFontHelper.getFontFile(id, fontFormat);

        if (fontFile.exists()) {
            return true;
        }
        
        return false;
    }
}
