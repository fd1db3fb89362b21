/*
 * Holds one popup entry's fixed action, title and icon, plus two mutable flags that start false
 * until the popup sets them.
 */
package com.welsatra.camera.open.gallery.view;

import android.graphics.drawable.Drawable;

import com.welsatra.camera.open.gallery.enums.SortType;

/**
 * One entry of the QuickAction popup: its sort action, title, icon, whether it is the current
 * choice, and whether choosing it keeps the popup open (sticky).
 */
public class ActionItem {
    private final SortType actionId;
    private final String title;
    private final Drawable icon;
    private boolean selected;
    private boolean sticky;

    /**
     * The title and icon are stored exactly as given; selected and sticky keep their default of
     * false.
     */
    public ActionItem(SortType actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public SortType getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }
}
