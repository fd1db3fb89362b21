/*
 * Resolves where a font file lives for each kind of font. SYSTEM builds a file under the platform
 * font folder from a short name plus extension. DOWNLOADED treats the string as a numeric ID and
 * asks ZipFontHelper for the file. USER builds a file under a fonts folder inside the camera save
 * directory. Stored integers map back through getFontTypeFromValue, which falls back to SYSTEM.
 * updateDir recomputes the user folder on a background executor and migrates the old folder into
 * it.
 */
package com.welsatra.camera.open.resource.model.font;

import com.welsatra.camera.open.common.util.CameraBitmapSaver;
import com.welsatra.camera.open.resource.helper.ZipFontHelper;
import com.welsatra.common.android.utils.helper.HandyExecutor;

import java.io.File;

import jp.naver.android.commons.lang.LogObject;

public enum FontType {
    SYSTEM(0) {
        @Override
        public File getFontPath(String shortFontName, FontFormat fontFormat) {
            return new File(SYSTEM_FONT_BASE_PATH, getFontFileName(shortFontName, fontFormat));
        }
        
        @Override
        public String getFontFileName(String shortFontName, FontFormat fontFormat) {
            return shortFontName + fontFormat.extension;
        }            
    },
    DOWNLOADED(1) {
        @Override
        public File getFontPath(String fontId, FontFormat fontFormat) {
            // A non-numeric ID is logged and falls back to 0; for example, "abc" resolves to the
            // file for ID 0.
            long longId = 0;
            try {
                longId = Long.parseLong(fontId);
            } catch (Exception ex) {
                LOG.warn(ex);
            }
            return ZipFontHelper.getFontFile(longId, fontFormat);
        }

        @Override
        public String getFontFileName(String shortFontName, FontFormat fontFormat) {
            return shortFontName + fontFormat.extension;
        }        
    },
    USER(2) {
        @Override
        public File getFontPath(String shortFontName, FontFormat fontFormat) {
            return new File(userFontBasePath, getFontFileName(shortFontName, fontFormat));
        }
        
        @Override
        public String getFontFileName(String fontId, FontFormat fontFormat) {
            return fontId + fontFormat.extension;
        }        
    };

    static final LogObject LOG = new LogObject("njapp");

    private final int value;  
    public int getValue() {  
        return value;  
    }
   
    public static final String SYSTEM_FONT_BASE_PATH = "/system/fonts/";
    /**
     * Set at class load using the ANR-safe lookup. It is volatile because updateDir rewrites it
     * from another thread.
     */
    public static volatile String userFontBasePath = CameraBitmapSaver.getSaveDirectoryANRSafely().getAbsolutePath() + "/fonts/";

    private FontType(int value) {  
      this.value = value;  
    }
    
    /**
     * The string means a short name for SYSTEM and USER, and a numeric ID for DOWNLOADED.
     */
    public abstract File getFontPath(String fontName, FontFormat fontFormat);
    public abstract String getFontFileName(String fontName, FontFormat fontFormat);
    
    public static FontType getFontTypeFromValue(int value) {
        for (FontType type : FontType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }

        // Unknown values fall back to SYSTEM; for example, value 9 returns SYSTEM.
        return FontType.SYSTEM;
    }
    
    public static void updateDir() {
        HandyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The path is switched before migration runs, so getFontPath may already point at
                // the new folder while files are still moving.
                FontType.userFontBasePath = CameraBitmapSaver.getSaveDirectory().getAbsolutePath() + "/fonts/";

                File newFontDir = new File(FontType.userFontBasePath);
                File oldFontDir = new File(CameraBitmapSaver.getOldSaveDirectory().getAbsolutePath() + "/fonts/");
                // The new folder is created only when migrateDir returns false.
                if (!CameraBitmapSaver.migrateDir(oldFontDir, newFontDir)) newFontDir.mkdirs();
            }
        });
    }
}
