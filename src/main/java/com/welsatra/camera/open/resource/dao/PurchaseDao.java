/*
 * Declares storage for purchase records keyed by product id: insert, upserts, bulk status updates,
 * lookups by product or by status and date, and clearing all records.
 */
package com.welsatra.camera.open.resource.dao;

import com.welsatra.camera.open.common.db.table.PurchaseTable;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.PurchaseMetaAndSectionSummaryPair;

import java.util.Map;

public interface PurchaseDao {

    boolean insert(String productId, PurchaseTable.Status status, long date, AbstractSectionDetail detail);

    boolean updateOrInsert(String productId, PurchaseTable.Status status, long date, AbstractSectionDetail detail);

    boolean updateOrInsert(String productId, PurchaseTable.Status status, long date);

    /**
     * condition is a raw where clause; the result is the number of rows changed.
     */
    int update(PurchaseTable.Status status, long date, String condition);

    Map<String, PurchaseMetaAndSectionSummaryPair> getProductIdKeyMap();

    PurchaseMetaAndSectionSummaryPair getByProductId(String productId);

    /**
     * @param date if date is <=0, it will be omitted
     */
    String[] getProductIdsByStatusAndTime(PurchaseTable.Status status, long date);

    void delete();

}
