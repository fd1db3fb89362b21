/*
 * Lists settings that can carry a new mark, each with a type id and a version code exposed through
 * VersionAwareType.
 */
package com.welsatra.camera.open.common.model;

import com.welsatra.camera.open.common.attribute.VersionAwareType;

public enum SettingTypeForNewmark implements VersionAwareType {
    SHARE_ENABLE(1, 88);

    public final int id;
    public final int versionCode;



    SettingTypeForNewmark(int id, int versionCode) {
        this.id = id;
        this.versionCode = versionCode;

    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public int getTypeId() {
        return this.id;
    }


}
