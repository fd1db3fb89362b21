/*
 * References a font of any FontType by type, format, string ID and display name. Path and
 * file-name lookups pass fontId and fontFormat to the FontType constant, so fontId must hold what
 * that type expects, such as a numeric ID for DOWNLOADED.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.common.android.utils.model.BaseModel;

import java.io.File;

import jp.naver.android.commons.lang.LogObject;

public class GenericFont extends BaseModel {
    static final LogObject LOG = new LogObject("njapp");

    public FontType fontType;
    public FontFormat fontFormat = FontFormat.TTF;
    public String fontId;
    public String fontName; 

    public GenericFont() {
        fontType = FontType.SYSTEM;
        fontFormat = FontFormat.TTF;
    }
    
    public GenericFont(FontType fontType, FontFormat fontFormat, String fontId, String fontName) {
        this.fontType = fontType;
        this.fontFormat = fontFormat;
        this.fontId = fontId;
        this.fontName = fontName;
    }

    public GenericFont(FontType fontType, FontFormat fontFormat, long fontId, String fontName) {
        this(fontType, fontFormat, Long.toString(fontId), fontName);
    }

    /**
     * A non-numeric fontId is logged and returns 0.
     */
    public long getFontId() {
        try {
            return Long.parseLong(fontId);
        } catch (Exception ex) {
            LOG.warn(ex);
        }

        return 0;
    }

    public File getFontPath() {
        return fontType.getFontPath(fontId, fontFormat);
    }

    public String getFontFileName() {
        return fontType.getFontFileName(fontId, fontFormat);
    }

    /**
     * Two fonts are equal when fontId, type and format all match. The display name is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GenericFont == false) return false;

        GenericFont otherFont = (GenericFont) o;
        return this.fontId.equals(otherFont.fontId)
                && this.fontType.equals(otherFont.fontType)
                && this.fontFormat.equals(otherFont.fontFormat);
    }
}
