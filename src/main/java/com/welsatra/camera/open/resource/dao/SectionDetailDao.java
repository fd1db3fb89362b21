/*
 * Base storage for section detail objects of one ResourceType. Each object is kept as a row of
 * section_id, last_modified and the whole object as JSON from a Res2GsonBuilder Gson. The table
 * name comes from the resource type through getTableName, and subclasses supply getList. Writes go
 * through the private insert: when it returns -1, the upsert methods update the row with that
 * section_id instead, while plain inserts only log that the id exists.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.resource.model.AbstractSectionDetail;
import com.welsatra.camera.open.resource.net.Res2GsonBuilder;
import com.welsatra.common.android.image.HandyProfiler;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SectionDetailDao extends BaseDao {

    protected final ResourceType resourceType;

    /**
     * Built once per instance and used by every method except the single-item insertOrUpdate.
     */
    protected final Gson gson;

    public SectionDetailDao(DBLazyLoadable loadable, ResourceType resourceType) {
        super(loadable);
        this.resourceType = resourceType;

        gson = Res2GsonBuilder.build();
    }

    public final void insert(List<? extends AbstractSectionDetail> items) {
        doLazyLoad();

        long id;
        long lastModified;
        String json;
        try {
            // Items are written one by one with no transaction, so an exception ends the loop, is
            // logged, and leaves earlier items stored.
            for (AbstractSectionDetail item : items) {
                id = item.id;
                lastModified = item.updated;
                json = gson.toJson(item);
                long rowId = insert(id, lastModified, json);
                // A -1 row id is taken to mean the section is already present; the item is logged
                // and skipped, not updated.
                if (rowId != -1) {
                    // success
                    continue;
                }

                LOG.info("insert(): " + id + " exists");
            }
        }
        catch (Exception e) {
            LOG.warn(e.getMessage(), e);
        }
    }

    public final void insert(AbstractSectionDetail item) {
        doLazyLoad();

        long id;
        long lastModified;
        String json;
        try {
            id = item.id;
            lastModified = item.updated;
            json = gson.toJson(item);
            long rowId = insert(id, lastModified, json);
            // As in the list version, a -1 result only logs and leaves the stored row unchanged.
            if (rowId != -1) {
                // success
                return;
            }

            LOG.info("insert(): " + id + " exists");
        }
        catch (Exception e) {
            LOG.warn(e.getMessage(), e);
        }
    }

    public final void insertOrUpdate(List<? extends AbstractSectionDetail> items) {
        doLazyLoad();

        long id;
        long lastModified;
        String json;

        // All items share one transaction. endTransaction commits only if setTransactionSuccessful
        // ran, so an exception on any item is printed and rolls back the whole batch.
        getDB().beginTransaction();
        try {
            for (AbstractSectionDetail item : items) {

                id = item.id;
                lastModified = item.updated;
                json = gson.toJson(item);
                long rowId = insert(id, lastModified, json);
                if (rowId != -1) {
                    // success
                    continue;
                }

                // Update path: only last_modified and json change, on the row whose section_id
                // equals the item's id.
                ContentValues values = new ContentValues();
                values.put("last_modified", lastModified);
                values.put("json", json);

                getDB().update(getTableName(),
                        values,
                        "section_id" + "= ?",
                        new String[] {
                            String.valueOf(id)
                        });

            }

            getDB().setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            getDB().endTransaction();
        }
    }

    public final void insertOrUpdate(AbstractSectionDetail item) {
        doLazyLoad();
        // Serializes with a freshly built Gson rather than the field, and runs without a
        // transaction.
        Gson gson = Res2GsonBuilder.build();

        long id = item.id;
        long lastModified = item.updated;
        String json = gson.toJson(item);

        long rowId = insert(id, lastModified, json);
        if (rowId != -1) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("last_modified", lastModified);
        values.put("json", json);

        getDB().update(getTableName(),
                values,
                "section_id" + "= ?",
                new String[] {
                    String.valueOf(id)
                });
    }

    /**
     * Adds one row through insertWithoutWarn and passes back its row id; callers treat -1 as not
     * inserted.
     */
    private long insert(long id, long lastModified, String json) {
        doLazyLoad();
        ContentValues values = new ContentValues();
        values.put("section_id", id);
        values.put("last_modified", lastModified);
        values.put("json", json);

        return insertWithoutWarn(getTableName(), null, values);
    }

    public abstract List<? extends AbstractSectionDetail> getList();

    public final void delete() {
        doLazyLoad();
        getDB().delete(getTableName(), null, null);
    }

    /**
     * Removes only the rows whose section_id equals the given id, matched through a where
     * argument.
     */
    public final void delete(long sectionId) {
        doLazyLoad();
        getDB().delete(getTableName(),
                "section_id" + "= ?",
                new String[] {
                    String.valueOf(sectionId)
                });
    }

    /**
     * Defaults to the resource type's sectionDetailTableName; subclasses may override it.
     */
    protected String getTableName() {
        return resourceType.sectionDetailTableName;
    }

    /**
     * @return K为sectionId,V为其最后一个修改时间(时间戳)
     */
    public Map<Long, Long> getTimestampMap() {
        doLazyLoad();
        HandyProfiler profiler = new HandyProfiler(LOG);

        Map<Long, Long> map = new HashMap<Long, Long>();
        Cursor cursor = null;
        try {
            String[] columns = new String[] {
                    "section_id",
                    "last_modified"
            };
            // Only the two columns are read, so the JSON is not loaded.
            cursor = getDB().query(getTableName(), columns, null, null,
                    null, null, null);

            while (cursor.moveToNext()) {
                Pair<Long, Long> p = populatePair(cursor);
                // If two rows share a section_id, the later one read overwrites the earlier one in
                // the map.
                map.put(p.first, p.second);
            }

        }
        catch (Exception e) {
            // Errors are logged and a partial or empty map is returned.
            LOG.warn(e);
        }
        finally {

            if (cursor != null) {
                cursor.close();
            }
            // Called in finally, so the profiler runs whether or not the query failed.
            profiler.tockWithDebug("SectionMetaDaoImpl.getMap");
        }
        return map;
    }

    private Pair<Long, Long> populatePair(Cursor c) {
        long sectionId = c.getLong(c.getColumnIndex("section_id"));
        long lastModified = c.getLong(c.getColumnIndex("last_modified"));

        return new Pair<Long, Long>(sectionId, lastModified);
    }
}
