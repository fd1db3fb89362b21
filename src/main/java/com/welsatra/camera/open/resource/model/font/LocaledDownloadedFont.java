/*
 * Pairs a downloaded font with one of its localized names, so a list can show that font in a
 * chosen language. getName and getLocaleType read the name entry, and every other method forwards
 * to the wrapped DownloadedFont. Both parts are required at construction.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.camera.open.resource.model.LocaledName;
import com.welsatra.camera.open.resource.model.attribute.Expirable;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.File;
import java.io.Serializable;

import jp.naver.android.common.exception.AssertException;

public class LocaledDownloadedFont extends BaseModel implements Serializable, Expirable {
    private static final long serialVersionUID = -2620189314956721734L;

    public DownloadedFont downloadedFont;
    public LocaledName fontLocale;
    
    public LocaledDownloadedFont(DownloadedFont downloadedFont, LocaledName fontLocale) {
        // Rejects a null font or name through AssertException, so the forwarding methods can
        // dereference both without checks.
        AssertException.assertNotNull(downloadedFont);
        AssertException.assertNotNull(fontLocale);
        
        this.downloadedFont = downloadedFont;
        this.fontLocale = fontLocale;
    }
    
    public String getName() {
        return fontLocale.name;
    }

    public File getFontFile() {
        return downloadedFont.getFontFile();
    }

    @Override
    public boolean isReallyExpired() {
        return downloadedFont.isReallyExpired();
    }

    public long getId() {
        return downloadedFont.id;
    }

    public FontFormat getFontFormat() {
        return downloadedFont.fontFormat;
    }

    public LocaleType getLocaleType() {
        // Taken from the name entry, not from the font.
        return fontLocale.getLocaleType();
    }

    public String getEnglishFontName() {
        return downloadedFont.getEnglishFontName();
    }

    @Override
    public boolean needToExpire() {
        return downloadedFont.needToExpire();
    }

    @Override
    public boolean needToShowExpireWarning() {
        return downloadedFont.needToShowExpireWarning();
    }

    public boolean isValidIfDownloaded() {
        return downloadedFont.isValidIfDownloaded();
    }
}
