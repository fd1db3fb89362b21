/*
 * Holds a product event's category, app link, scheme, description, remaining count and mission
 * type, with NULL as a shared instance left at its defaults.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.common.android.utils.model.BaseModel;

public class ProductEvent extends BaseModel {

    public static ProductEvent NULL = new ProductEvent();

    public long categoryId;

    public String appDownloadLink;

    public String appScheme;

    public String appDescription;

    public int remainCount;

    public MissionType missionType;

    public String status;
}
