// Stand-in for an outside plurals library (not served): quantity strings picked by the platform's plural rules.
package com.seppius.i18n.plurals;

import android.content.res.Resources;

public class PluralResources {
    private final Resources resources;

    /** Fails when the resources offer no quantity-string lookup. */
    public PluralResources(Resources resources) throws SecurityException, NoSuchMethodException {
        Resources.class.getMethod("getQuantityString", int.class, int.class);
        this.resources = resources;
    }

    public String getQuantityString(int id, int quantity) {
        return resources.getQuantityString(id, quantity);
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return resources.getQuantityString(id, quantity, formatArgs);
    }
}
