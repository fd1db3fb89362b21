/*
 * Describes a shop title bar as left, center and right items. Each item has a type and a list of
 * entries carrying an icon, text, id, active flag and new-mark flag. Each Icon constant carries
 * its drawable resource id.
 */
package com.welsatra.camera.open.shop;

import com.welsatra.camera.open.R;
import com.welsatra.common.android.utils.model.BaseModel;

import java.util.List;

public class ShopTitleBarModel extends BaseModel {

    public static enum Type {
        NORMAL, TAB
    }

    public static enum Icon {

        MY(R.drawable.shop_top_my),
        SEARCH(R.drawable.shop_top_search),
        ;

        int resId;

        Icon(int resId) {
            this.resId = resId;
        }
    }

    public static class Item extends BaseModel {
        Type type;
        List<Data> data;
    }

    public static class Data extends BaseModel {
        Icon icon;
        String text;
        String id;
        boolean active;
        boolean newmark;
    }

    Item left;
    Item center;
    Item right;
}
