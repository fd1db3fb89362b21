/*
 * Lays the sections of a UIType enum end to end so that flat positions can be translated to
 * sections in two layouts. In the tab strip every section counts, while in the pager subclasses
 * count only sections with pages. Subclasses supply each section's size for either layout, and
 * this class sums those sizes in enum order. From those sums it finds a position's type, a
 * section's start and the totals. It moves a position between the two layouts by keeping its
 * offset within the section.
 */
package com.welsatra.camera.open.edit.bottom;

import com.welsatra.camera.open.resource.model.AbstractSectionDetail;

public abstract class IndexModel<T extends Enum<T> & UIType> {
    protected abstract AbstractSectionDetail getTabItem(T type, int position);

    public T getTabType(int position) {
        return getType(false, position);
    }

    public T getPageType(int position) {
        return getType(true, position);
    }

    protected abstract T[] getValues();

    /**
     * The first section whose running total exceeds the position owns it; zero-size sections never
     * match. A position at or past the total throws.
     */
    private T getType(boolean isForPagerItem, int position) {
        int offset = 0;
        for (T frameUIType : getValues()) {
            offset += getTypeSize(isForPagerItem, frameUIType);
            if (position < offset) {
                return frameUIType;
            }
        }
        throw new IllegalArgumentException();
    }

    public int getTabAdjustPosition(int position, T tabType) {
        return position - getStartPosition(false, tabType);
    }

    public int getPagerAdjustPosition(int position, T tabType) {
        return position - getStartPosition(true, tabType);
    }

    protected abstract int getTypeSize(boolean isForPagerItem, T frameUIType);

    public int getStartPosition(boolean isForPagerItem, T tabType) {
        int offset = 0;
        for (T frameUIType : getValues()) {
            // Returns the summed sizes of the sections declared before tabType, which is where
            // tabType's first position falls.
            if (frameUIType.ordinal() >= tabType.ordinal()) {
                return offset;
            }
            offset += getTypeSize(isForPagerItem, frameUIType);
        }
        throw new IllegalArgumentException();
    }

    public int getCount(boolean isForPagerItem) {
        int count = 0;
        for (T frameUIType : getValues()) {
            count += getTypeSize(isForPagerItem, frameUIType);
        }
        return count;
    }

    /**
     * Keeps the offset within the section, assuming the tab and pager sizes match. Example: tab 6
     * in a section starting at tab 5 and pager 1 becomes pager 2.
     */
    public int tabToPagerPosition(T type, int position) {
        return getTabAdjustPosition(position, type) + getStartPosition(true, type);
    }

    public int pagerToTabPosition(T type, int position) {
        return getPagerAdjustPosition(position, type) + getStartPosition(false, type);
    }

    public boolean hasPager(T type) {
        return getTypeSize(true, type) > 0;
    }
}
