/*
 * Each entry pairs a ViewType, which chooses the grid item layout, with an icon and a title
 * resource, and values(page) cuts the constants into pages of APP_COUNT.
 */
package com.welsatra.camera.open.home.model;

import com.welsatra.camera.open.R;

/**
 * The entries of the home menu grid, in their order on the page.
 */
public enum HomeMenu {
    CAMERA(ViewType.MENU, R.drawable.home_icon_camera, R.string.home_menu_camera),
    ALBUM(ViewType.MENU, R.drawable.home_icon_album, R.string.home_menu_album),
    COLLAGE(ViewType.MENU, R.drawable.home_icon_collage, R.string.home_menu_collage),
    PAINT(ViewType.MENU, R.drawable.home_icon_paint, R.string.home_menu_paint),
    SHOP(ViewType.SHOP, R.drawable.home_icon_shop, R.string.home_menu_shop),
    CAMPAIGN(ViewType.CAMPAIGN, R.drawable.home_default_btn_icon05, R.string.home_menu_campaign);

    /** Entries on one page of the menu pager. */
    public static final int APP_COUNT = values().length;

    /** The item layouts of the grid; the adapter's view types are their ordinals. */
    public enum ViewType {
        MENU(R.layout.home_menu_item),
        SHOP(R.layout.home_menu_item_shop),
        CAMPAIGN(R.layout.home_menu_item_campaign),
        /**
         * APP uses the same layout as MENU, and no entry here uses APP.
         */
        APP(R.layout.home_menu_item);

        public final int itemLayoutResId;

        ViewType(int itemLayoutResId) {
            this.itemLayoutResId = itemLayoutResId;
        }

        public boolean isCampaign() {
            return this == CAMPAIGN;
        }

        public boolean isApp() {
            return this == APP;
        }
    }

    public final ViewType viewType;
    private final int drawableResId;
    private final int titleResId;

    HomeMenu(ViewType viewType, int drawableResId, int titleResId) {
        this.viewType = viewType;
        this.drawableResId = drawableResId;
        this.titleResId = titleResId;
    }

    /** The entries of a pager page: page p holds entries p * APP_COUNT up to APP_COUNT of them. */
    public static HomeMenu[] values(int page) {
        HomeMenu[] all = values();
        // Both ends are clamped to the array length. Since APP_COUNT equals the six entries, page
        // 0 spans 0 to 6 and returns all of them, while page 1 spans 6 to 6 and returns an empty
        // array rather than throwing.
        int from = Math.min(page * APP_COUNT, all.length);
        int to = Math.min(from + APP_COUNT, all.length);
        HomeMenu[] result = new HomeMenu[to - from];
        System.arraycopy(all, from, result, 0, result.length);
        return result;
    }

    /** The icon is the same for both menu types; the skin styles tint it for SKIN. */
    public int getDrawable(MenuType menuType) {
        return drawableResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
