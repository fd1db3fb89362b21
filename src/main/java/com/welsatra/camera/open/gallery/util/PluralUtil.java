/*
 * Wraps a PluralResources built once from the application resources in a single enum instance.
 * Construction happens on first access to INSTANCE, so the application context must be available
 * by then.
 */
package com.welsatra.camera.open.gallery.util;

import com.welsatra.camera.open.gallery.GalleryInitializer;
import com.welsatra.camera.open.gallery.helper.Logger;
import com.seppius.i18n.plurals.PluralResources;

public enum PluralUtil {

    INSTANCE;

    private PluralResources pluralResources;

    private PluralUtil() {
        try {
            pluralResources = new PluralResources(GalleryInitializer.getAppContext().getResources());
        } catch (SecurityException e) {
            Logger.error(e);
        } catch (NoSuchMethodException e) {
            Logger.error(e);
        }
    }

    public String getQuantityString(int id, int quality) {
        // If the constructor caught an exception, pluralResources stays null and both overloads
        // return an empty string; quality is passed on as the quantity.
        if (pluralResources != null) {
            return pluralResources.getQuantityString(id, quality);
        }
        return "";
    }

    public String getQuantityString(int id, int quality, Object... formatArgs) {
        if (pluralResources != null) {
            return pluralResources.getQuantityString(id, quality, formatArgs);
        }
        return "";
    }

}
