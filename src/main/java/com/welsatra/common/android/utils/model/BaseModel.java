/*
 * Gives every subclass a toString produced by HandyToStringBuilder from the instance.
 */
package com.welsatra.common.android.utils.model;

import com.welsatra.common.android.utils.util.HandyToStringBuilder;

public abstract class BaseModel {

    @Override
    public String toString() {
        return HandyToStringBuilder.toString(this);
    }
}
