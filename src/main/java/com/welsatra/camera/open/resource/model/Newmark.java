/*
 * Describes one new mark entry by its ID, type and display fields. Type maps a name string to the
 * edit-screen mark type. STAMP and STAMPSHOPCATEGORY both lead to STAMP_SHOP, and the frame pair
 * both lead to FRAME_SHOP.
 */
package com.welsatra.camera.open.resource.model;

import com.welsatra.camera.open.edit.controller.newmark.NewmarkType;
import com.welsatra.common.android.utils.model.BaseModel;

public class Newmark extends BaseModel {

    public enum Type {
        STAMP("STAMP", NewmarkType.STAMP_SHOP),
        FRAME("FRAME", NewmarkType.FRAME_SHOP),
        STAMPSHOPCATEGORY("STAMPSHOPCATEGORY", NewmarkType.STAMP_SHOP),
        FRAMESHOPCATEGORY("FRAMESHOPCATEGORY", NewmarkType.FRAME_SHOP)
        ;

        private final String name;

        private final NewmarkType newmarkType;

        Type(String name, NewmarkType newmarkType) {
            this.name = name;
            this.newmarkType = newmarkType;
        }

        public String getName() {
            return name;
        }

        public NewmarkType getEditNewmarkType() {
            return newmarkType;
        }

        /**
         * Matches the stored name case-sensitively, and an unmatched or null name returns null.
         */
        public static Type findTypeByName(String name) {
            for (Type type : Type.values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    public long id;

    public int rate;

    public String action;

    public Type type;

    public String bgColor;

    public String iconImage;

    public boolean animated;

}
