/*
 * Five plain constants naming edit feature groups, with no fields or methods.
 */
package com.welsatra.camera.open.edit.model;

public enum EditGroupType
{
    BASIC_FX, BASIC_SBT, BEAUTY, COLLAGE, BEAUTY_ENABLE
}
