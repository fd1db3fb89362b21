/*
 * Holds a single string result and adds nothing to its base model.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.common.android.utils.model.BaseModel;

public class MigrationResult extends BaseModel {

    public String deviceIdMigrationResult;

}
