/*
 * Comparator that sorts section summaries by the purchase date in their purchase metadata, newest
 * first.
 */
package com.welsatra.camera.open.resource.bo;

import com.welsatra.camera.open.resource.model.AbstractSectionSummary;
import com.welsatra.camera.open.resource.model.PurchaseMeta;

import java.util.Comparator;

public class PurchasedSectionComparator implements Comparator<AbstractSectionSummary> {
    @Override
    public int compare(AbstractSectionSummary s1, AbstractSectionSummary s2) {
        PurchaseMeta m1 = s1.getPurchaseMeta();
        PurchaseMeta m2 = s2.getPurchaseMeta();
        // The arguments are swapped so that later dates sort first, and a pair where either side
        // lacks metadata compares as equal.
        return (m1 == null || m2 == null) ? 0 : m2.purchaseDate.compareTo(m1.purchaseDate);
    }
}
