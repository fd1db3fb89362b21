/*
 * Lists the frame picker's tabs, each with a position, a category id string, a view id, a shop
 * group and two icons, and lets callers find a tab by category id. Each constant also carries
 * mutable state shared across the process. This includes the grid index and y position, which
 * resetGridYPosition sets to zero for all tabs at once. It also includes a reserved error that
 * starts as ErrorType.NO_ERROR and is read and replaced through the ShopTabType methods.
 */
package com.welsatra.camera.open.edit.model;

import com.welsatra.camera.open.R;

public enum FrameTabType implements ShopTabType {
    /**
     * Each tab's FrameMoreImageType carries the same drawable as its categoryWheelResourceId; no
     * tab uses FrameMoreImageType.MORE.
     */
    HISTORY(0, "HISTORY", R.id.frame_history_tab, ShopTabGroupType.GROUP_HISTORY, FrameMoreImageType.HISTORY, R.drawable.frame_scroll_category_icon_history_skin_flat),
    PAID(1, "SHOP", R.id.frame_paid_tab, ShopTabGroupType.GROUP_SHOP, FrameMoreImageType.PAID, R.drawable.frame_scroll_category_icon_shop_skin_flat),
    PURCHASED(2, "PURCHASED", R.id.frame_purchased_tab, ShopTabGroupType.GROUP_SHOP, FrameMoreImageType.MY_LIST, R.drawable.frame_scroll_category_icon_mylist_skin_flat),
    SPONSOR(3, "SPONSOR", R.id.frame_sponsor_tab, ShopTabGroupType.GROUP_NORMAL, FrameMoreImageType.SPONSOR, R.drawable.frame_scroll_category_icon_sponsor_skin_flat),
    SIMPLE(4, "SIMPLE", R.id.frame_normal_tab, ShopTabGroupType.GROUP_NORMAL, FrameMoreImageType.SIMPLE, R.drawable.frame_scroll_category_icon_simple_skin_flat),
    PATTERN(5, "PATTERN", R.id.frame_pattern_tab, ShopTabGroupType.GROUP_NORMAL, FrameMoreImageType.PATTERN, R.drawable.frame_scroll_category_icon_pattern_skin_flat),
    SHAPE(6, "SHAPE", R.id.frame_shape_tab, ShopTabGroupType.GROUP_NORMAL, FrameMoreImageType.SHAPE, R.drawable.frame_scroll_category_icon_shape_skin_flat);

    public final int tabIdx;
    public final int viewId;
    private final ShopTabGroupType groupType;
    private final String categoryId;
    /**
     * This field is not final, so reassigning it changes the value for every user of the constant.
     */
    public FrameMoreImageType moreImage;
    public int categoryWheelResourceId;

    public int gridIndex;
    public int gridYPosition;

    private ErrorType.ErrorTypeWithException reservedError = ErrorType.NO_ERROR;

    private FrameTabType(int tabIdx, String categoryId, int viewId, ShopTabGroupType groupType, FrameMoreImageType moreImage, int categoryWheelResourceId) {
        this.tabIdx = tabIdx;
        this.categoryId = categoryId;
        this.viewId = viewId;
        this.groupType = groupType;
        this.moreImage = moreImage;
        this.categoryWheelResourceId = categoryWheelResourceId;
    }

    /**
     * Returns HISTORY when no category id matches.
     */
    public static FrameTabType getTabTypeByCategoryId(String categoryId) {
        return getTabTypeByCategoryId(categoryId, HISTORY);
    }

    /**
     * Compares ignoring case in declaration order, so "shop" and "SHOP" both return PAID. A null
     * categoryId matches nothing, because equalsIgnoreCase returns false for null, and the given
     * default is returned; that default may itself be null.
     */
    public static FrameTabType getTabTypeByCategoryId(String categoryId, FrameTabType defaultTabType) {
        for (FrameTabType tabType : FrameTabType.values()) {
            if (tabType.categoryId.equalsIgnoreCase(categoryId)) {
                return tabType;
            }
        }

        return defaultTabType;
    }

    public static void resetGridYPosition() {
        for (FrameTabType tabType : FrameTabType.values()) {
            tabType.gridIndex = 0;
            tabType.gridYPosition = 0;
        }
    }

    @Override
    public ShopTabGroupType getShopTabGroupType() {
        return groupType;
    }

    @Override
    public ErrorType.ErrorTypeWithException getReservedErrorType() {
        return reservedError;
    }

    @Override
    public void setReservedErrorType(ErrorType.ErrorTypeWithException reservedError) {
        this.reservedError = reservedError;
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
     * Lower-cases the category id; for example, PURCHASED gives "purchased".
     */
    public String getNstatCode() {
        return getCategoryId().toLowerCase();
    }

    public enum FrameMoreImageType {
        HISTORY(R.drawable.frame_scroll_category_icon_history_skin_flat),
        PAID(R.drawable.frame_scroll_category_icon_shop_skin_flat),
        MY_LIST(R.drawable.frame_scroll_category_icon_mylist_skin_flat),
        MORE(R.drawable.camera_selector_frame_list_go_category_more),
        SPONSOR(R.drawable.frame_scroll_category_icon_sponsor_skin_flat),
        SIMPLE(R.drawable.frame_scroll_category_icon_simple_skin_flat),
        PATTERN(R.drawable.frame_scroll_category_icon_pattern_skin_flat),
        SHAPE(R.drawable.frame_scroll_category_icon_shape_skin_flat),
        ;

        public int resId;

        private FrameMoreImageType(int resId) {
            this.resId = resId;
        }
    }

    public interface FrameTabListener {
        void selectTab(FrameTabType tabType);

        void refreshTabs(boolean pcRefresh, boolean isBackToFrame);
    }
}
