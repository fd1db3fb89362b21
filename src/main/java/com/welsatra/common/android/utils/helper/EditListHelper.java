/*
 * Computes list heights in pixels as the display height minus the fixed bars around the list: the
 * title bar and grid tab for the normal list, and only the title bar for the external shop list.
 * The sizes come from dimension resources, so they follow the device density.
 */
package com.welsatra.common.android.utils.helper;

import android.app.Activity;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.util.DeviceUtils;

public class EditListHelper {

    public static int getComputedListHeight(final Activity activity){
        return DeviceUtils.getDisplayHeight()
                - activity.getResources().getDimensionPixelSize(R.dimen.deco_title_height)
                - activity.getResources().getDimensionPixelSize(R.dimen.grid_tab_height);
    }

    public static int getComputedListHeightForExternalShop(final Activity activity) {
        return DeviceUtils.getDisplayHeight()
                - activity.getResources().getDimensionPixelSize(R.dimen.deco_title_height);
    }

}
