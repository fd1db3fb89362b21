/*
 * Pairs a locale with a display name, and getLocaleType returns the language field. The fixed
 * serialVersionUID keeps serialized instances readable while the fields stay the same.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.common.preference.LocaleType;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;

public class LocaledName extends BaseModel implements Serializable {
    private static final long serialVersionUID = -6327903580944732951L;

    public LocaledName() {
    }

    public LocaledName(LocaleType language, String name) {
        this.language = language;
        this.name = name;
    }

    public LocaleType language;

    public String name;

    public LocaleType getLocaleType() {
        return language;
    }
}
