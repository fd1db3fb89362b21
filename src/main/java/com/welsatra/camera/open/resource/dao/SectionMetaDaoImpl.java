/*
 * Stores and reads one row of per-section state for a single resource type, keyed by section id,
 * in the table that the resource type names. The state covers fold state, display index, new-mark
 * read time, download status and validity. Every public method calls doLazyLoad() before it
 * touches getDB(). Most single-field setters first try to insert a whole row built from defaults
 * plus the new value. When that insert returns -1, they update only the changed column of the
 * existing row, so callers never need to check whether the row exists.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.ResourceType;
import com.welsatra.camera.open.common.util.ELog;
import com.welsatra.camera.open.resource.model.DownloadStatus;
import com.welsatra.camera.open.resource.model.SectionMeta;
import com.welsatra.common.android.image.HandyProfiler;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.naver.android.commons.AppConfig;

public class SectionMetaDaoImpl extends BaseDao implements SectionMetaDao {
    /**
     * Picks the table through getTableName(), so two instances with different resource types work
     * on separate tables.
     */
    private ResourceType resourceType;

    public SectionMetaDaoImpl(DBLazyLoadable dbLazyLoadable, ResourceType resourceType) {
        super(dbLazyLoadable);
        this.resourceType = resourceType;
    }

    String getTableName() {
        return resourceType.secionMetaTableName;
    }

    @Override
    public void delete(long sectionId) {
        ELog.d("delete() called with: " + "sectionId = [" + sectionId + "]");
        doLazyLoad();
        // Deletes only the rows whose section_id matches; it is a no-op when there are none.
        getDB().delete(getTableName(), "section_id" + "= ?", new String[]{String.valueOf(sectionId)});
    }

    @Override
    public Map<Long, SectionMeta> getMap() {
        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);
        Map<Long, SectionMeta> result = new HashMap<>();
        Cursor cursor = null;
        try {
            // Rows come back in _id order; if two rows ever share a section_id, the later one
            // replaces the earlier one in the map.
            cursor = getDB().query(getTableName(), null, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                SectionMeta sectionMeta = populateItem(cursor);
                result.put(sectionMeta.getSectionId(), sectionMeta);
            }
            return result;
        } catch (Exception e) {
            LOG.warn(e);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            profiler.tockWithDebug("SectionMetaDaoImpl.getMap");
        }
    }

    /**
     * Reverses the encoding used by insert: booleans are stored as 1 or 0, and dates as epoch
     * milliseconds, so a stored value of 0 becomes the epoch Date.
     */
    private SectionMeta populateItem(Cursor cursor) {
        SectionMeta sectionMeta = new SectionMeta(cursor.getLong(cursor.getColumnIndex("section_id")), resourceType);
        sectionMeta.sectionIndex = cursor.getInt(cursor.getColumnIndex("section_index"));
        sectionMeta.folded = cursor.getInt(cursor.getColumnIndex("folded")) == 1;
        sectionMeta.foldedItemName = cursor.getString(cursor.getColumnIndex("folded_item_name"));
        sectionMeta.lastReadDateOfNewMark = new Date(cursor.getLong(cursor.getColumnIndex("last_read_date_newmark")));
        sectionMeta.setDownloadStatus(DownloadStatus.getDownloadStatusFromValue(cursor.getInt(cursor.getColumnIndex("download_status"))));
        sectionMeta.downloadedDate = new Date(cursor.getLong(cursor.getColumnIndex("downloaded_date")));
        sectionMeta.availableDays = cursor.getInt(cursor.getColumnIndex("available_days"));
        sectionMeta.mustItemValidated = cursor.getInt(cursor.getColumnIndex("serial_validated")) == 1;
        return sectionMeta;
    }

    @Override
    public void update(long sectionId, boolean folded) {
        doLazyLoad();
        // A fresh row gets the given folded flag plus whatever defaults this SectionMeta
        // constructor sets. When the insert returns -1, only the folded column of the existing row
        // is overwritten below.
        if (insert(new SectionMeta(sectionId, resourceType, folded)) != -1L) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("folded", folded ? 1 : 0);
        getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(sectionId)});
    }

    /**
     * Writes every column from the value object and returns insertWithoutWarn's result. Callers
     * treat -1 as the signal to fall back to an update. lastReadDateOfNewMark and downloadedDate
     * must be non-null because getTime() is called on them.
     */
    long insert(SectionMeta sectionMetaVO) {
        doLazyLoad();
        ContentValues cv = new ContentValues();
        cv.put("section_id", sectionMetaVO.getSectionId());
        cv.put("section_index", sectionMetaVO.sectionIndex);
        cv.put("folded", sectionMetaVO.folded ? 1 : 0);
        cv.put("folded_item_name", sectionMetaVO.foldedItemName);
        cv.put("last_read_date_newmark", sectionMetaVO.lastReadDateOfNewMark.getTime());
        cv.put("download_status", sectionMetaVO.getRawDownloadStatus().getValue());
        cv.put("downloaded_date", sectionMetaVO.downloadedDate.getTime());
        cv.put("available_days", sectionMetaVO.availableDays);
        cv.put("serial_validated", sectionMetaVO.mustItemValidated ? 1 : 0);
        return insertWithoutWarn(getTableName(), null, cv);
    }

    @Override
    public void insertOrUpdate(long sectionId, DownloadStatus downloadStatus, Date downloadedDate, int availableDays) throws IOException {
        doLazyLoad();
        if (insert(new SectionMeta(sectionId, resourceType, downloadStatus, downloadedDate, availableDays)) != -1L) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("download_status", downloadStatus.getValue());
        cv.put("downloaded_date", downloadedDate.getTime());
        cv.put("available_days", availableDays);
        // Unlike the other setters, this one checks the affected-row count: anything other than
        // exactly one updated row is reported as an IOException carrying the section id.
        int update = getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(sectionId)});
        if (update != 1) {
            throw new IOException("sectionId=" + sectionId);
        }
    }

    @Override
    public void insertOrUpdate(SectionMeta sectionMeta) {
        doLazyLoad();
        if (insert(sectionMeta) != -1L) {
            return;
        }

        // The update path rewrites only availability, download status, download date and section
        // index. The fold state, folded item name, new-mark date and validation flag of an
        // existing row are left as they were. Download status is read here through
        // getDownloadStatus(), while insert uses getRawDownloadStatus().
        ContentValues cv = new ContentValues();
        cv.put("available_days", sectionMeta.availableDays);
        cv.put("download_status", sectionMeta.getDownloadStatus().getValue());
        cv.put("downloaded_date", sectionMeta.downloadedDate.getTime());
        cv.put("section_index", sectionMeta.sectionIndex);
        getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(sectionMeta.getSectionId())});
    }

    @Override
    public void delete() {
        doLazyLoad();
        getDB().delete(getTableName(), null, null);
    }

    @Override
    public SectionMeta get(long sectionId) {
        doLazyLoad();
        Cursor cursor = null;
        try {
            // Returns null both when no row matches and when the query throws, so a null result
            // does not by itself mean the section is absent.
            cursor = getDB().query(getTableName(), null, "section_id" + "= ?", new String[]{String.valueOf(sectionId)}, null, null, "_id");
            if (!cursor.moveToFirst()) {
                return null;
            }
            SectionMeta sectionMeta = populateItem(cursor);
            if (AppConfig.isDebug()) {
                LOG.debug("SectionMetaDao.get " + sectionMeta);
            }
            return sectionMeta;
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public int getSectionIndex(long sectionId) throws IOException {
        doLazyLoad();
        Cursor cursor = null;
        try {
            cursor = getDB().query(getTableName(), null, "section_id" + "= ?", new String[]{String.valueOf(sectionId)}, null, null, null);
            if (!cursor.moveToFirst()) {
                // A missing row is reported as an IOException, and the catch below rethrows it
                // unchanged, so callers must handle absence themselves.
                throw new IOException();
            }
            int sectionIndex = cursor.getInt(cursor.getColumnIndex("section_index"));

            if (AppConfig.isDebug()) {
                LOG.debug("SectionMetaDao.get " + sectionIndex);
            }
            return sectionIndex;
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public int getMaxSectionIndex() {
        doLazyLoad();
        Cursor cursor = null;
        try {
            // An aggregate query with no WHERE clause; -1 is returned only if the cursor has no
            // row at all.
            cursor = getDB().query(getTableName(), new String[]{"MAX(" + "section_index" + ")"}, null, null, null, null, null);
            if (!cursor.moveToFirst()) {
                return -1;
            }
            return cursor.getInt(0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void increaseSectionIndex() {
        // For example, indexes 0, 1 and -1 become 1, 2 and -1, which makes room for a new section
        // at index 0.
        doLazyLoad();
        // shifts every section index by one, except rows whose index is -1
        String sql = String.format("UPDATE %s SET %s=%s+1 WHERE %s!=-1",
                getTableName(),
                "section_index",
                "section_index",
                "section_index");
        getDB().execSQL(sql);
    }

    @Override
    public void update(long sectionId, Date lastReadDateNewmark) {
        doLazyLoad();
        if (insert(new SectionMeta(sectionId, resourceType, lastReadDateNewmark)) != -1L) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("last_read_date_newmark", lastReadDateNewmark.getTime());
        getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(sectionId)});
    }

    @Override
    public void updateMustItemValidate(long sectionId, boolean mustItemValidated) {
        doLazyLoad();
        SectionMeta sectionMetaVO = new SectionMeta(sectionId, resourceType);
        sectionMetaVO.mustItemValidated = mustItemValidated;
        if (insert(sectionMetaVO) != -1L) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("serial_validated", mustItemValidated ? 1 : 0);
        getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(sectionId)});
    }

    @Override
    public void updateSectionIndex(List<SectionMeta> sectionMetas) {
        doLazyLoad();
        // All inserts and updates in the list run in one transaction. If any statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
        try {
            getDB().beginTransaction();
            ContentValues cv;
            for (SectionMeta ssm : sectionMetas) {
                // Null entries are skipped. An entry whose row does not yet exist is inserted with
                // all its fields, and for existing rows only section_index is changed.
                if (ssm == null) {
                    continue;
                }
                if (insert(ssm) != -1L) {
                    continue;
                }

                cv = new ContentValues();
                cv.put("section_index", ssm.sectionIndex);
                getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(ssm.getSectionId())});
            }
            getDB().setTransactionSuccessful();
        } finally {
            getDB().endTransaction();
        }
    }

    @Override
    public void update(long sectionId, DownloadStatus downloadStatus, Date downloadedDate, int availableDays, int sectionIndex) {
        // No insert fallback and no doLazyLoad() here: if no row has this section id, nothing is
        // written. A null downloadedDate leaves the stored date unchanged.
        ContentValues cv = new ContentValues();
        cv.put("download_status", downloadStatus.getValue());
        if (downloadedDate != null) {
            cv.put("downloaded_date", downloadedDate.getTime());
        }
        cv.put("available_days", availableDays);
        cv.put("section_index", sectionIndex);
        getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(sectionId)});
    }

    @Override
    public void update(long sectionId, String foldedItemName) {
        doLazyLoad();
        if (insert(new SectionMeta(sectionId, resourceType, foldedItemName)) != -1L) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("folded_item_name", foldedItemName);
        getDB().update(getTableName(), cv, "section_id" + "= ?", new String[]{String.valueOf(sectionId)});
    }

    /**
     * Prints every row of the table through DatabaseUtils.dumpCurrentRow, for debugging.
     */
    public void dump() {
        doLazyLoad();
        Cursor cursor = null;
        try {
            cursor = getDB().query(getTableName(), null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                DatabaseUtils.dumpCurrentRow(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
