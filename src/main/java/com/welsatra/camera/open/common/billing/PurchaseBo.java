/*
 * Records purchase states in the purchase table through DBContainer's purchaseDao. New purchases
 * are written as PURCHASED, and restored stamps and frames are inserted as RESTORED. A
 * reconciliation step stamps rows missing from the user's purchase list as ABUSED and returns the
 * ones it just stamped. The first two methods use a DBContainer owned by the caller, while the
 * reconciliation opens and closes its own.
 */
package com.welsatra.camera.open.common.billing;

import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.table.PurchaseTable.Status;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.RestoreContainer;

import java.util.Date;

import jp.naver.android.commons.lang.LogObject;

public class PurchaseBo {
    
    private static final LogObject LOG = BillingFacade.LOG;
    
    public static void insertPurchasedProduct(DBContainer db, String productId, AbstractSectionDetail section) throws Exception {
        boolean result = db.purchaseDao.updateOrInsert(productId, Status.PURCHASED, new Date().getTime(), section);
        LOG.debug("insert purchase product " + productId + " result=" + result);
    }

    /* package */ static void insertRestoredProducts(DBContainer db, RestoreContainer restoreContainer) throws Exception {
        // One timestamp is taken before both loops, so every restored stamp and frame row carries
        // the same time.
        final long currentTime = new Date().getTime();
        // stamps
        for (AbstractSectionDetail detail : restoreContainer.stamps) {
            boolean result = db.purchaseDao.insert(detail.productId, Status.RESTORED, currentTime, detail);
            LOG.debug("insert restored stamp product " + detail.productId + " result=" + result);
        }
        
        // frames
        for (AbstractSectionDetail detail : restoreContainer.frames) {
            boolean result = db.purchaseDao.insert(detail.productId, Status.RESTORED, currentTime, detail);
            LOG.debug("insert restored frame product " + detail.productId + " result=" + result);
        }
    }
    
    // 구매했던 상품리스트에 있는지 확인함. 없는 것은 ABUSED 상태로 변경함.
    // 변경 이후에 ABUSED 상태이며 시간정보가 동일한 것들을 리턴.
    /* package */ static String[] updateAndGetAbusedProducts(String[] userPurchasedProductIdList) throws Exception {
        // The DBContainer opened here is closed in the finally block even when the update or the
        // query throws.
        DBContainer db = new DBContainer();
        try {
            String productIds = makeStringSelection(userPurchasedProductIdList);
            long currentTime = new Date().getTime();
            
            // use not in
            int count = db.purchaseDao.update(Status.ABUSED, currentTime, "product_id NOT IN (" + productIds + ")" + " AND status!=" + Status.ABUSED.getValue());
            LOG.debug("abused products update count=" + count);
            
            String[] abusedProductIds = db.purchaseDao.getProductIdsByStatusAndTime(Status.ABUSED, currentTime);
            LOG.debug("abused products get count=" + abusedProductIds.length);
            
            return abusedProductIds;
        } finally {
            db.close();
        }
    }
    
    private static String makeStringSelection(String[] productIds) {
        if (productIds == null) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        // Produces a comma-separated list of quoted literals; for example {a, b'c} becomes
        // 'a','b''c', and a null element becomes 'null' through String.valueOf.
        for (String productId : productIds) {
            if (sb.length() != 0) {
                sb.append(",");
            }
            sb.append("'");
            // escape quotes so the id stays inside the SQL literal
            sb.append(String.valueOf(productId).replace("'", "''"));
            sb.append("'");
        }
        
        return sb.toString();
    }
}
