package com.welsatra.camera.open.resource.helper;

import com.welsatra.camera.open.resource.model.font.FontFormat;
import com.welsatra.common.android.image.PlatformUtils;

import java.io.File;

/**
 * Where downloaded fonts live: the font file "id.ext" in the base font directory, and the rest of
 * a font's zip in the directory "id" beside it.
 */
public class ZipFontHelper {

    private ZipFontHelper() {
    }

    public static String getBaseFontDir() {
        return PlatformUtils.getInternalFilesDir().getAbsolutePath() + "/font";
    }

    public static File getFontDir(long fontId) {
        return new File(getBaseFontDir(), Long.toString(fontId));
    }

    public static File getFontFile(long fontId, FontFormat fontFormat) {
        return new File(getBaseFontDir(), fontId + fontFormat.extension);
    }

    /** The font file as it comes out of the font's zip: "fileName.ext" at the top of the zip. */
    public static File getDownlaodedFontFile(File unzippedDir, long fontId, String fileName, FontFormat fontFormat) {
        return new File(unzippedDir, fileName + fontFormat.extension);
    }
}
