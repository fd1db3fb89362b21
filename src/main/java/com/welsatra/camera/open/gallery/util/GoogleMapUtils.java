/*
 * Reports whether the device offers the Google Maps system shared library, by searching the
 * package manager's list of system shared library names for an exact match.
 */
package com.welsatra.camera.open.gallery.util;

import android.content.Context;

import com.welsatra.camera.open.gallery.GalleryInitializer;

import jp.naver.android.commons.lang.StringUtils;

public class GoogleMapUtils {

    /**
     * GoogleMap機能が搭載されているか.
     */
    public static boolean isAvailable() {
        return hasSystemSharedLibraryInstalled(GalleryInitializer.getAppContext(), "com.google.android.maps");
    }

    /**
     * 指定したsystemShareLibraryがインストールされているかどうかを判定する。
     *
     * @param context           アプリケーションContext
     * @param systemSharedLibrary 判定したいsystemSharedLibrary名
     * @return 指定したsystemShareLibraryがインストールされていたらtrue
     */
    private static boolean hasSystemSharedLibraryInstalled(Context context, String systemSharedLibrary) {
        // An empty name, or a null name list from the package manager, gives false rather than an
        // error.
        if (StringUtils.isNotEmpty(systemSharedLibrary)) {
            String[] libraries = context.getPackageManager().getSystemSharedLibraryNames();
            if (libraries != null) {
                // Matching is case-sensitive equality, so a prefix or partial name does not count.
                for (String library : libraries) {
                    if (systemSharedLibrary.equals(library)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
