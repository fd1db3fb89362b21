/*
 * Records the stamp category, frame category and section that tab views were scrolled to, and can
 * be serialized. The tab-based constructor takes the category ids from the given tabs, leaving an
 * id null when its tab is null. It sets sectionId to NULL_SECTION_ID.
 */
package com.welsatra.camera.open.edit.model;

import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;

public class TabScrollPosition extends BaseModel implements Serializable {
    private static final long serialVersionUID = 3478464594830934471L;
    /**
     * Sentinel sectionId values: -2 stands for ALWAYS_TOP and -1 for no section.
     */
    public static long ALWAYS_TOP = -2;
    public static long NULL_SECTION_ID = -1;

    public String stampCategoryId;
    public String frameCategoryId;
    public long sectionId;

    public TabScrollPosition(ShopTabType defaultStampTab, ShopTabType defaultFrameTab) {
        if (defaultStampTab != null) {
            stampCategoryId = defaultStampTab.getCategoryId();
        }

        if (defaultFrameTab != null) {
            frameCategoryId = defaultFrameTab.getCategoryId();
        }

        sectionId = NULL_SECTION_ID;
    }

    /**
     * Stores the ids as given, with no null substitution.
     */
    public TabScrollPosition(String stampId, String frameId, long sectionId) {
        stampCategoryId = stampId;
        frameCategoryId = frameId;
        this.sectionId = sectionId;
    }
}
