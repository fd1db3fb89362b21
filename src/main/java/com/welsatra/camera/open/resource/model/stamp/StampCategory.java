/*
 * Holds one stamp category: its id and its section summaries, kept as a raw list set through the
 * constructor or setter and an effective list that populate() builds from it.
 * getSectionSummaries() and getSectionSummary() read only the effective list, so populate() must
 * run after the summaries are set or those calls see an empty list. clone() gives the copy its own
 * list of cloned summaries.
 */
package com.welsatra.camera.open.resource.model.stamp;

import com.welsatra.camera.open.edit.model.ShopTabType;
import com.welsatra.camera.open.edit.model.StampTabType;
import com.welsatra.camera.open.resource.model.attribute.AbleToClone;
import com.welsatra.common.android.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StampCategory extends BaseModel implements Serializable, AbleToClone {
    private static final long serialVersionUID = -6596352039437017975L;

    /**
     * Raw summaries in the order given; populate() sorts this list in place for every tab but the
     * paid one, so it must then be a mutable list.
     */
    private List<StampSectionSummary> sectionSummaries = Collections.emptyList();
    private List<StampSectionSummary> effectiveSectionSummaries = Collections.emptyList();

    public String id;

    public StampCategory() {
    }

    public StampCategory(String id, List<StampSectionSummary> sectionSummaries) {
        this.id = id;
        this.sectionSummaries = sectionSummaries;
    }

    public List<StampSectionSummary> getSectionSummaries() {
        return effectiveSectionSummaries;
    }

    public List<StampSectionSummary> getSectionSummariesWithoutFiltering() {
        return sectionSummaries;
    }

    /**
     * Linear search of the effective list that returns the first summary with a matching id, or
     * null when none matches, including before populate() has run.
     */
    public StampSectionSummary getSectionSummary(long id) {
        for (StampSectionSummary sectionSummary : getSectionSummaries()) {
            if (sectionSummary.id == id) {
                return sectionSummary;
            }
        }

        return null;
    }

    public void setSectionSummaries(List<StampSectionSummary> sectionSummaries) {
        this.sectionSummaries = sectionSummaries;
    }

    @Override
    public Object clone() {
        try {
            final StampCategory stampCategory = (StampCategory) super.clone();
            // Each summary is cloned into a new list, so sorting the copy's list in populate()
            // leaves the original's order unchanged.
            stampCategory.sectionSummaries = new ArrayList<>(sectionSummaries.size());

            for (StampSectionSummary stampSectionSummary : sectionSummaries) {
                StampSectionSummary sectionSummary = stampSectionSummary;
                stampCategory.sectionSummaries.add((StampSectionSummary) sectionSummary.clone());
            }

            return stampCategory;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Sorts the section summaries by section index (except for the paid tab)
     * and rebuilds the list returned by {@link #getSectionSummaries()}.
     */
    public void populate() {
        final StampTabType stampTabType = StampTabType.getTabTypeByCategoryId(id);

        // Paid-tab categories keep the order they were given; every other tab is ordered by
        // sectionIndex.
        if (!StampTabType.PAID.equals(stampTabType)) {
            Collections.sort(sectionSummaries, new Comparator<StampSectionSummary>() {
                @Override
                public int compare(StampSectionSummary section1, StampSectionSummary section2) {
                    final int index1 = section1.getSectionMeta().sectionIndex;
                    final int index2 = section2.getSectionMeta().sectionIndex;
                    // Ascending by sectionIndex: indices 3 and 5 give -1, so 3 comes first;
                    // Collections.sort is stable, so equal indices keep their relative order.
                    return (index1 < index2) ? -1 : ((index1 == index2) ? 0 : 1);
                }
            });
        }

        // A new list on each call means a list a caller got earlier from getSectionSummaries() is
        // not altered by this rebuild.
        effectiveSectionSummaries = new ArrayList<>(16);

        if (ShopTabType.ShopTabGroupType.GROUP_SHOP.equals(stampTabType.getShopTabGroupType())) {
            effectiveSectionSummaries.addAll(sectionSummaries);

        } else {
            for (StampSectionSummary section : sectionSummaries) {
                effectiveSectionSummaries.add(section);
            }

        }
    }

    /**
     * Returns true as soon as any summary has a sectionIndex other than -1; an empty list yields
     * false.
     */
    public boolean isChangedSectionOrder() {
        for (StampSectionSummary summary : sectionSummaries) {
            if (summary.getSectionMeta().sectionIndex != -1) {
                return true;
            }
        }

        return false;
    }
}
