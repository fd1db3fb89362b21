/*
 * Pairs a server Font with one localized name and stores the last download progress for that
 * pairing. The thumbnail and image URLs are the same CDN image, built from the font's ID, file
 * name and version.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.camera.open.resource.helper.ServerTypeHelper;
import com.welsatra.camera.open.resource.model.LocaledName;
import com.welsatra.camera.open.resource.model.attribute.DownloadableItem;
import com.welsatra.camera.open.resource.model.attribute.ZipDownloadable;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;

public class LocaledFont extends BaseModel implements Serializable, ZipDownloadable, DownloadableItem {
    private static final long serialVersionUID = -4137856465241137749L;
    
    public Font font;
    public LocaledName fontLocale;
    /**
     * Starts at 0 for each instance. populate builds new wrappers on every call, so progress is
     * not carried over.
     */
    private int lastProgress = 0;

    public LocaledFont(Font font, LocaledName fontLocale) {
        this.font = font;
        this.fontLocale = fontLocale;
    }

    public String getName() {
        return fontLocale.name;
    }

    @Override
    public long getId() {
        return font.id;
    }

    public FontFormat getFontFormat() {
        return font.fontFormatType;
    }

    public String getEnglishFontName() {
        return font.getEnglishFontName();
    }

    @Override
    public String getThumbImageUrl() {
        return getUrl();
    }

    @Override
    public String getImageUrl() {
        return getUrl();
    }

    /**
     * For ID 12, fileName "sample" and version 3, the result is the CDN prefix followed by
     * "font/12/12_sample_sn_a_3.png".
     */
    private String getUrl() {
        return new StringBuilder(ServerTypeHelper.getCDNServer())
                .append("font/")
                .append(font.id).append("/")
                .append(font.id)
                .append("_")
                .append(font.fileName)
                .append("_sn_a_")
                .append(font.version)
                .append(".png")
                .toString();
    }

    @Override
    public int getLastProgress() {
        return lastProgress;
    }

    @Override
    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }
}
