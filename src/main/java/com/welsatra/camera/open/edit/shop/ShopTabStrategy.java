/*
 * Declares a shop's tab handling: tab types, tab setup and refresh, the download service
 * lifecycle, and new-mark visibility per tab. The interface itself is marked deprecated.
 */
package com.welsatra.camera.open.edit.shop;

import android.app.Activity;
import android.widget.TabHost;

import com.welsatra.camera.open.common.model.ShopType;
import com.welsatra.camera.open.edit.model.ShopTabType;
import com.welsatra.camera.open.resource.bo.OnLoadListener;
import com.welsatra.camera.open.resource.model.attribute.DownloadableItem;

import java.util.List;

@Deprecated
public interface ShopTabStrategy {

    boolean isRestorableTab(ShopTabType type);

    boolean isEditableTab(ShopTabType type);

    void setCurrentTabType(ShopTabType type);

    ShopTabType getCurrentTabType();

    ShopTabType getDefaultTabType();

    ShopTabType[] getShopTabTypeValues();

    void addChildTabs(TabHost tabs);

    ShopTabType getShopTabType(String menuComponent);

    void initDownloadService();

    void previewClose();

    void finalDownloadService();

    ShopTabType getPrevTabType();

    OnLoadListener getOverViewLoadListener();

    void refreshTabs(boolean focus);

    void refreshTabs(boolean focus, boolean beingRealTime);

    /**
     * This overload takes a delay, while the two overloads above it take a real-time flag; all
     * three take a focus flag.
     */
    void refreshTabs(boolean focus, long delay);

    String getCurrentCategoryId();

    List<? extends DownloadableItem> getAllDownloadableShopList();

    Activity getChildActivity(ShopTabType shopTabType);

    String getTabTag();

    ShopType getShopType();

    int getNewmarkVisibility(ShopTabType shopTabType);

    /**
     * Listener for changes in a tab's new-mark visibility, keyed by both shop type and tab type.
     */
    public interface OnNewmarkVisiblityChanged {
        void onChanged(ShopType shopType, ShopTabType tabType, int visibility);
    }

}
