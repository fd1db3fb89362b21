/*
 * Decides which shop tab groups are enabled in each screen mode, and lets that mode travel through
 * an Android Parcel as its ordinal. Each constant holds the groups it allows. DEFAULT, LIVE_MODE
 * and HOME allow every ShopTabGroupType, while EXTERNAL allows only history and normal.
 * isDisabledTab asks isIncluded whether a tab's group is in that list.
 */
package com.welsatra.camera.open.edit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsatra.camera.open.edit.model.ShopTabType.ShopTabGroupType;

public enum ShopTabGroupStrategy implements Parcelable{
    DEFAULT,
    LIVE_MODE,
    HOME,
    EXTERNAL(new ShopTabGroupType[]{ShopTabGroupType.GROUP_HISTORY, ShopTabGroupType.GROUP_NORMAL}), ;
    public static final Parcelable.Creator<ShopTabGroupStrategy> CREATOR = new Parcelable.Creator<ShopTabGroupStrategy>() {
        @Override
        public ShopTabGroupStrategy createFromParcel(Parcel source) {

            // Reads back the ordinal that writeToParcel wrote, so writer and reader must share the
            // same constant order. An out-of-range int throws ArrayIndexOutOfBoundsException.
            return ShopTabGroupStrategy.values()[source.readInt()];
        }

        @Override
        public ShopTabGroupStrategy[] newArray(int size) {
            return new ShopTabGroupStrategy[size];
        }
    };
    private final ShopTabGroupType[] tabGroupTypes;

    ShopTabGroupStrategy() {
        this(ShopTabGroupType.values());
    }

    ShopTabGroupStrategy(ShopTabGroupType[] reserveTabType) {
        tabGroupTypes = reserveTabType;
    }

    public boolean isLiveMode() {
        return this.equals(LIVE_MODE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public boolean isIncluded(ShopTabType tabType) {
        for (ShopTabGroupType type : tabGroupTypes) {
            if (tabType.getShopTabGroupType() == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isDisabledTab(ShopTabType tabType) {
        // A null tab is never reported disabled, and the check keeps isIncluded from reading a
        // null tab. For example, EXTERNAL with a GROUP_SHOP tab returns true, because that group
        // is not in its list.
        if (tabType == null) {
            return false;
        }
        return !isIncluded(tabType);
    }
}
