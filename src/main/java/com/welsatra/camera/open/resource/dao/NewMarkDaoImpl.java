/*
 * Stores and reads "new mark" records in the newmark table, each a pair of a numeric id and a
 * NewMarkType. Every public method calls doLazyLoad before touching getDB. Batch insert and batch
 * delete each run inside one transaction. getList rebuilds NewMarkInfo objects from rows through
 * populateItem.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.camera.open.common.model.NewMarkType;

import java.util.ArrayList;
import java.util.List;

public class NewMarkDaoImpl extends BaseDao implements NewMarkDao {

    public NewMarkDaoImpl(DBLazyLoadable loadable) {
        super(loadable);
    }

    @Override
    public void insert(List<NewMarkInfo> freshOnes) {
        doLazyLoad();

        // Each row stores the type's value field. endTransaction in finally commits only if
        // setTransactionSuccessful was reached, so an exception on any row rolls back the whole
        // batch.
        try {
            getDB().beginTransaction();
            for (NewMarkInfo info : freshOnes) {
                ContentValues values = new ContentValues();
                values.put("id", info.id);
                values.put("type", info.type.value);

                getDB().insert("newmark", null, values);
            }
            getDB().setTransactionSuccessful();
        }
        finally {
            getDB().endTransaction();
        }
    }

    @Override
    public void delete(List<NewMarkInfo> notNewOnes) {
        doLazyLoad();
        String[] whereArgs;
        try {
            getDB().beginTransaction();
            for (NewMarkInfo info : notNewOnes) {
                // A row is removed only when both id and type match; the type argument is the text
                // from the type's toString().
                whereArgs = new String[] {
                    Long.toString(info.id),
                    info.type.toString()
                };
                getDB()
                     .delete("newmark",
                             "id=? AND type=?",
                             whereArgs);
            }
            getDB().setTransactionSuccessful();
        }
        finally {
            getDB().endTransaction();
        }
    }

    @Override
    public List<NewMarkInfo> getList() {
        doLazyLoad();
        Cursor cursor = null;

        List<NewMarkInfo> array = new ArrayList<NewMarkInfo>();
        try {
            // Null columns and selection read every row, ordered by _id from highest to lowest.
            cursor =
                     getDB().query(
                         "newmark",
                         null,
                         null,
                         null,
                         null,
                         null,
                         "_id desc");

            while (cursor.moveToNext()) {
                array.add(populateItem(cursor));
            }

        }
        catch (Exception e) {
            // Any failure is logged and the rows read so far are returned, so callers get a
            // possibly partial or empty list, never null.
            LOG.warn(e);
        }
        finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Columns are found by name, and the stored type text is turned back into a NewMarkType by
     * getNewMarkTypeFromValue.
     */
    private NewMarkInfo populateItem(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String string = cursor.getString(cursor.getColumnIndex("type"));
        NewMarkType type = NewMarkType.getNewMarkTypeFromValue(string);
        return new NewMarkInfo(id, type);
    }

    @Override
    public void delete() {
        doLazyLoad();
        // A null where clause removes every row in the table.
        getDB().delete("newmark", null, null);
    }

}
