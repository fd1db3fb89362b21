/*
 * Describes a shop tab: its group, its category id, its view id and a settable reserved error. The
 * interface extends Serializable.
 */
package com.welsatra.camera.open.edit.model;

import com.welsatra.camera.open.edit.model.ErrorType.ErrorTypeWithException;

import java.io.Serializable;

public interface ShopTabType extends Serializable {
    ShopTabGroupType getShopTabGroupType();
    void setReservedErrorType(ErrorTypeWithException exception);
    ErrorTypeWithException getReservedErrorType();
    String getCategoryId();
    int getViewId();

    enum ShopTabGroupType {
        GROUP_NORMAL,
        GROUP_HISTORY,
        GROUP_SHOP
    }
}
