/*
 * Keeps one row per sticker id in the sticker table, recording ready status, modified date, read
 * flag and download date. Writes try an insert of the full row first and fall back to updating the
 * same columns. Reads return every row as StickerStatus objects.
 */
package com.welsatra.camera.open.resource.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.welsatra.camera.open.common.db.DBLazyLoadable;
import com.welsatra.common.android.image.HandyProfiler;
import com.elbenix.kale.android.camera.shooting.sticker.StickerStatus;

import java.util.ArrayList;
import java.util.List;

import jp.naver.android.commons.AppConfig;

public class StickerDao extends BaseDao {
    public StickerDao(DBLazyLoadable dbLazyLoadable) {
        super(dbLazyLoadable);
    }

    public void update(StickerStatus stickerStatus) {
        doLazyLoad();
        // A -1 from insert is taken to mean the row could not be added, so the same full set of
        // values is written over the row with this sticker id.
        if (insert(stickerStatus) != -1L) {
            return;
        }

        getDB().update("sticker", build(stickerStatus), "sticker_id" + "= ?", new String[]{String.valueOf(stickerStatus.stickerId)});
    }

    /**
     * Shared by insert and update so both paths write exactly the same columns; the read flag is
     * stored as 1 or 0.
     */
    private ContentValues build(StickerStatus stickerStatus) {
        ContentValues cv = new ContentValues();
        cv.put("sticker_id", stickerStatus.stickerId);
        cv.put("status", stickerStatus.getReadyStatus().value);
        cv.put("modified_date", stickerStatus.modifedDate);
        cv.put("read", stickerStatus.readFlag ? 1 : 0);
        cv.put("downloaded_date", stickerStatus.downloadedDate);
        return cv;
    }

    private long insert(StickerStatus stickerStatus) {
        return insertWithoutWarn("sticker", null, build(stickerStatus));
    }

    public List<StickerStatus> getList() {
        doLazyLoad();

        HandyProfiler profiler = new HandyProfiler(LOG);
        Cursor cursor = null;

        List<StickerStatus> result = new ArrayList<>();
        try {
            cursor = getDB().query("sticker", null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                StickerStatus stickerStatus = new StickerStatus();

                stickerStatus.stickerId = cursor.getLong(cursor.getColumnIndex("sticker_id"));
                stickerStatus.setReadyStatusOnly(StickerStatus.ReadyStatus.fromDbValue(cursor.getInt(cursor.getColumnIndex("status"))));
                stickerStatus.modifedDate = cursor.getLong(cursor.getColumnIndex("modified_date"));
                // Any nonzero stored value counts as read, which matches the 1 or 0 written by
                // build.
                stickerStatus.readFlag = cursor.getInt(cursor.getColumnIndex("read")) != 0;
                stickerStatus.downloadedDate = cursor.getLong(cursor.getColumnIndex("downloaded_date"));

                result.add(stickerStatus);
            }
        } catch (Exception e) {
            LOG.warn(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The timing is logged only in debug builds.
            if (AppConfig.isDebug()) {
                profiler.tockWithDebug("getList");
            }
        }
        return result;
    }

    public void delete() {
        doLazyLoad();

        getDB().delete("sticker", null, null);
    }
}
