/*
 * Enumerates the stamp tabs. Each has an index, a category id used for lookup, a view id and the
 * shop group that ShopTabGroupStrategy checks. Each constant is a single instance, so its grid
 * position and reserved error are mutable state seen by every user of the enum. resetGridYPosition
 * and setReservedErrorType change that state. getTabTypeByCategoryId maps a category string back
 * to a constant, falling back to HISTORY or to a given default.
 */
package com.welsatra.camera.open.edit.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.edit.model.ErrorType.ErrorTypeWithException;

public enum StampTabType implements ShopTabType {
    HISTORY(0, "HISTORY", R.id.stamp_history_tab, ShopTabGroupType.GROUP_HISTORY),
    PAID(1, "SHOP", R.id.stamp_paid_tab, ShopTabGroupType.GROUP_SHOP),
    PURCHASED(2, "PURCHASED", R.id.stamp_purchased_tab, ShopTabGroupType.GROUP_SHOP),
    SPONSOR(3, "SPONSOR", R.id.stamp_sponsor_tab, ShopTabGroupType.GROUP_NORMAL),
    KIRAKIRA(4, "KIRAKIRA", R.id.stamp_normal_tab, ShopTabGroupType.GROUP_NORMAL),
    CHARACTER(5, "CHARACTER", R.id.stamp_character_tab, ShopTabGroupType.GROUP_NORMAL),
    ACCESSORY(6, "ACCESSORY", R.id.stamp_face_tab, ShopTabGroupType.GROUP_NORMAL),
    MESSAGE(7, "MESSAGE", R.id.stamp_message_tab, ShopTabGroupType.GROUP_NORMAL),
    ALPHABET(8, "ALPHABET", R.id.stamp_alphabet_tab, ShopTabGroupType.GROUP_NORMAL),
    ;
    public final int tabIdx;
    private final String categoryId;
    public final int viewId;
    public final ShopTabGroupType groupType;
    public int gridIndex;
    public int gridYPosition;
    /**
     * Starts as ErrorType.DEFAULT with no exception, so getReservedErrorType does not return null
     * unless a caller sets null.
     */
    private ErrorTypeWithException reservedError = new ErrorTypeWithException(ErrorType.DEFAULT, null);

    StampTabType(int key, String name, int id, ShopTabGroupType tabGroupType) {
        this.tabIdx = key;
        this.categoryId = name;
        this.viewId = id;
        this.groupType = tabGroupType;
    }

    public static StampTabType getTabTypeByCategoryId(String categoryId) {
        return getTabTypeByCategoryId(categoryId, HISTORY);
    }

    public static StampTabType getTabTypeByCategoryId(String categoryId, StampTabType defaultType) {
        for (StampTabType tabType: StampTabType.values()) {
            // The match ignores case, so "shop" returns PAID. A null categoryId matches no
            // constant and falls through to defaultType.
            if(tabType.categoryId.equalsIgnoreCase(categoryId)) {
                return tabType;
            }
        }


        return defaultType;
    }

    @Override
    public ShopTabGroupType getShopTabGroupType() {
        return groupType;
    }

    @Override
    public ErrorTypeWithException getReservedErrorType() {
        return reservedError;
    }

    @Override
    public void setReservedErrorType(ErrorTypeWithException exception) {
        this.reservedError = exception;
    }

    @Override
    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public int getViewId() {
        return viewId;
    }

    /**
     * Clears both grid fields on all constants in one call, so every tab starts from the top of
     * its grid again.
     */
    public static void resetGridYPosition() {
        StampTabType[] values = StampTabType.values();
        for (StampTabType tabType: values) {
            tabType.gridIndex = 0;
            tabType.gridYPosition = 0;
        }
    }

    public interface StampTabListener {
        void refreshTabs(boolean withServers, boolean resetIndex);
        void selectTab(StampTabType tabType);
    }
}
