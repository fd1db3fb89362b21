/*
 * Persists purchase records in the purchase table, one per product id, with a status value, a date
 * and an optional section summary stored as Gson JSON. The upsert methods first update by
 * product_id and insert only when no row matched, so date is written only for new rows. Readers
 * rebuild PurchaseMeta and PurchasedSectionSummary pairs from each row; summary JSON that fails to
 * parse leaves the summary null. Each method calls doLazyLoad before using getDB.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.db.table.PurchaseTable.Status;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.model.PurchaseMeta;
import com.welsatra.camera.open.resource.model.PurchaseMetaAndSectionSummaryPair;
import com.welsatra.camera.open.resource.model.PurchasedSectionSummary;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PurchaseDaoImpl extends BaseDao implements PurchaseDao {

    public PurchaseDaoImpl(DBLazyLoadable loadable) {
        super(loadable);
    }

    @Override
    public boolean insert(String productId,
            Status status,
            long date,
            AbstractSectionDetail detail) {
        doLazyLoad();

        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("status", status.getValue());
        values.put("date", date);

        // The detail is wrapped in a PurchasedSectionSummary and stored as JSON text in
        // section_summary, which the readers parse back with Gson.
        Gson gson = new Gson();
        String sectionSummaryJson = gson.toJson(new PurchasedSectionSummary(detail));
        values.put("section_summary", sectionSummaryJson);

        // SQLite's insert returns -1 on failure, which becomes false.
        long rlt = getDB().insert("purchase", null, values);
        return rlt != -1;
    }

    @Override
    public boolean updateOrInsert(String productId,
            Status status,
            long date,
            AbstractSectionDetail detail) {
        PurchasedSectionSummary purchasedSectionSummary = null;

        // A null detail leaves the summary null, so the private overload omits section_summary and
        // an existing row keeps its stored summary.
        if (detail != null) {
            purchasedSectionSummary = new PurchasedSectionSummary(detail);
        }
        return updateOrInsert(productId, status, date, purchasedSectionSummary);
    }

    @Override
    public boolean updateOrInsert(String productId, Status status, long date) {
        doLazyLoad();
        // date is not among the update values, so an existing row keeps its old date; only a newly
        // inserted row receives it.
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("status", status.getValue());
        //有数据更新返回1，没有返回0
        int rlt = getDB().update("purchase", values,
                "product_id= ?", new String[] {
                            String.valueOf(productId)
                        });

        //没有就插入数据
        if (rlt > 0) {
            return true;
        }
        // Reached only when no row matched product_id; date is added just for this insert.
        values.put("date", date);
        rlt = (getDB().insert("purchase", null, values) != -1) ? 1 : 0;
        return rlt > 0;
    }

    /**
     * Shared upsert for the detail overload. It sets status, and section_summary when a summary is
     * given, on every row matching product_id, then falls back to inserting with date added.
     */
    private boolean updateOrInsert(String productId,
            Status status,
            long date,
            PurchasedSectionSummary purchasedSectionSummary) {
        doLazyLoad();
        ContentValues values = new ContentValues();
        values.put("product_id", productId);
        values.put("status", status.getValue());
        if (purchasedSectionSummary != null) {
            Gson gson = new Gson();
            String sectionSummaryJson = gson.toJson(purchasedSectionSummary);
            values.put("section_summary", sectionSummaryJson);
        }

        int rlt = getDB().update("purchase", values,
                "product_id= ?", new String[] {
                            String.valueOf(productId)
                        });

        // update returns the number of matching rows, so any value above 0 means at least one row
        // existed and no insert is needed.
        if (rlt > 0) {
            return true;
        }
        values.put("date", date);
        rlt = (getDB().insert("purchase", null, values) != -1) ? 1 : 0;
        return rlt > 0;
    }

    @Override
    public int update(Status status, long date, String condition) {
        doLazyLoad();
        ContentValues values = new ContentValues();
        values.put("status", status.getValue());
        values.put("date", date);
        return getDB().update("purchase", values, condition, null);
    }

    @Override
    public Map<String, PurchaseMetaAndSectionSummaryPair> getProductIdKeyMap() {
        doLazyLoad();

        Map<String, PurchaseMetaAndSectionSummaryPair> map =
                                                             new HashMap<String, PurchaseMetaAndSectionSummaryPair>();
        Cursor cursor = null;

        try {
            //获取所有购买过的数据
            cursor = getDB().query("purchase", null, null, null, null, null, null);

            // A null cursor returns the empty map.
            if (cursor == null) {
                return map;
            }

            // Entries are keyed by product_id; if several rows share one id, the last row read
            // replaces the earlier ones.
            while (cursor.moveToNext()) {
                String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                Status status = Status.forValue(cursor.getInt(cursor
                        .getColumnIndex("status")));
                long date = cursor.getLong(cursor.getColumnIndex("date"));

                String purchasedSectionSummaryJson = cursor.getString(cursor
                        .getColumnIndex("section_summary"));
                PurchasedSectionSummary purchasedSectionSummary = null;

                if (purchasedSectionSummaryJson != null) {
                    // Unparseable summary JSON is logged and the row is still added, with a null
                    // summary.
                    try {
                        Gson gson = new Gson();
                        purchasedSectionSummary = gson.fromJson(purchasedSectionSummaryJson,
                                PurchasedSectionSummary.class);
                    } catch (Exception e) {
                        LOG.warn(e);
                    }
                }

                PurchaseMeta purchase = new PurchaseMeta(productId, status, date);
                map.put(productId, new PurchaseMetaAndSectionSummaryPair(
                        purchase,
                        purchasedSectionSummary));
            }
        } catch (Exception e) {
            // An error mid-loop is logged and the entries gathered so far are returned.
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return map;
    }

    @Override
    public PurchaseMetaAndSectionSummaryPair getByProductId(String productId) {
        // A null product id returns null before the database is loaded.
        if (productId == null) {
            return null;
        }

        doLazyLoad();

        Cursor c = null;
        try {
            // With this order, moveToFirst picks the lowest _id among the matching rows.
            String sortOrder = "_id"; //按默认顺序排列
            c = getDB().query("purchase", null, "product_id"
                    + "= ?", new String[] {
                        productId
                    },
                    null, null, sortOrder);

            if (c.moveToFirst()) {
                Status status = Status
                        .forValue(c.getInt(c.getColumnIndex("status")));
                long date = c.getLong(c.getColumnIndex("date"));

                String purchasedSectionSummaryJson = c.getString(c
                        .getColumnIndex("section_summary"));
                PurchasedSectionSummary purchasedSectionSummary = null;

                if (purchasedSectionSummaryJson != null) {
                    try {
                        Gson gson = new Gson();
                        purchasedSectionSummary = gson.fromJson(purchasedSectionSummaryJson,
                                PurchasedSectionSummary.class);
                    } catch (Exception e) {
                        LOG.warn(e);
                    }
                }

                PurchaseMeta purchase = new PurchaseMeta(productId, status, date);
                return new PurchaseMetaAndSectionSummaryPair(purchase, purchasedSectionSummary);

            }
            // No matching row gives null. So does any exception, through the catch and the return
            // after finally.
            return null;

        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }

    @Override
    public String[] getProductIdsByStatusAndTime(Status status, long date) {
        doLazyLoad();

        Cursor cursor = null;
        try {
            // The selection is built by concatenating numbers, so no where arguments are used. If
            // status's value were 2 and date 1000, the selection would be status=2 AND date=1000;
            // with date 0 it is just status=2.
            String selection = "status" + "=" + status.getValue();

            if (date > 0) {
                selection += " AND " + "date" + "=" + date;
            }
            //获取所有相应状态的数据，获取productId
            cursor = getDB().query("purchase", null,
                    selection,
                    null, null, null, null);

            if (cursor == null) {
                return new String[] {};
            }

            // Cursor positions 0 to count-1 index the array in cursor order.
            String[] ids = new String[cursor.getCount()];
            while (cursor.moveToNext()) {
                String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                ids[cursor.getPosition()] = productId;
            }
            return ids;

        } catch (Exception e) {
            // On an exception the method returns null, unlike the empty array returned for a null
            // cursor.
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    @Override
    public void delete() {
        doLazyLoad();
        // Clears every purchase row.
        getDB().delete("purchase", null, null);
    }

}
