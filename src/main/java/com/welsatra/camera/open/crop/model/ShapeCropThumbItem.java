/*
 * Pairs a name string with an integer resource id.
 */
package com.welsatra.camera.open.crop.model;

import com.welsatra.common.android.utils.model.BaseModel;

public class ShapeCropThumbItem extends BaseModel {
    public String name;
    public int resId;

    public ShapeCropThumbItem(String name,int resId) {
        super();

        this.name = name;
        this.resId = resId;
    }
}
