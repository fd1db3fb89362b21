/*
 * Stores the view id, type, option and guides when constructed, and looks the view up only when
 * apply is given a finder, so one item can be applied to several finders. The single-guide
 * constructor uses Option.DEFAULT. A missing view reaches the ResType as null.
 */
package com.welsatra.camera.open.common.skin;

import android.view.View;

import com.welsatra.camera.open.common.attribute.ViewFindableById;

/**
 * Skin object binding a view id to a ResType and its StyleGuides.
 */
public class ResourceItem {
    int resId;
    StyleGuide[] guides;
    ResType resType;
    Option option;

    public ResourceItem(int resId, ResType resType, StyleGuide styleGuide) {
        this(resId, resType, Option.DEFAULT, styleGuide);
    }

    public ResourceItem(int resId, ResType resType, Option option, StyleGuide... guides) {
        this.resId = resId;
        this.resType = resType;
        this.guides = guides;
        this.option = option;
    }

    public void apply(ViewFindableById findable) {
        View view = findable.findViewById(resId);
        resType.apply(view, option, guides);
    }
}
